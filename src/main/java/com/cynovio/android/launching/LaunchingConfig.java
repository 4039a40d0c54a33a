package com.cynovio.android.launching;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로젝트 등록 유무 및 설정정보.
 */
public class LaunchingConfig {
    /**
     * This map always holds exactly the legacy and feature entries once construction finishes. The
     * null checks in the getters never trigger for objects built by this class.
     */
    private Map<String, LaunchingPolicy> policies;
    /**
     * legacy 정책을 위한 키.
     */
    private static final String LEGACY_KEY = "legacy";

    private static final String FEATURE_KEY = "feature";

    private final boolean optionalPolicyEnabled;
    /**
     * 서버 응답으로 전달 받은 오류 보고 설정 정보.
     */
    private final JSONObject json;

    /**
     * 서버 응답으로 전달 받은 오류 보고 설정 정보에 대한 생성자.
     *
     * @param jsonObject 응답으로 전달 받은 JSON 형태의 설정 정보
     * @throws JSONException 서버 설정정보를 가져오는 도중 필요한 설정 정보를 가져오지 못한 경우 발생
     */
    public LaunchingConfig(@NonNull JSONObject jsonObject) throws JSONException {
        this.policies = new HashMap<>();
        this.json = jsonObject;
        // Missing "settings" or "ToastCore" objects throw JSONException, so a config cannot exist
        // without them. The individual policies, however, are optional.
        JSONObject settings = this.json.getJSONObject("settings");
        // 기본 설정값 가져오기.
        JSONObject toastCoreSettings = settings.getJSONObject("ToastCore");

        // 정책별 설정값 로드
        LaunchingPolicy legacyPolicy = parsePolicy(toastCoreSettings, LEGACY_KEY);
        LaunchingPolicy featurePolicy = parsePolicy(toastCoreSettings, FEATURE_KEY);

        this.policies.put(LEGACY_KEY, legacyPolicy);
        this.policies.put(FEATURE_KEY, featurePolicy);

        // A missing or non-boolean value defaults to false.
        this.optionalPolicyEnabled = toastCoreSettings.optBoolean("enableOptionalPolicy", false);
    }

    /**
     * JSONObject 로 부터 LaunchingConfig 객체 변환 생성자.
     *
     * @param stringJSONObject String 형태의 JSON 형태 설정 정보
     * @throws JSONException JSONObject 를 생성하지 못할 경우와 필요한 설정값을 가져오지 못할 경우
     */
    public LaunchingConfig(@NonNull String stringJSONObject) throws JSONException {
        // The string form is used to restore the JSON cached in preferences. It must therefore
        // accept exactly what getJson().toString() produced.
        this(new JSONObject(stringJSONObject));
    }

    public boolean isLegacyEnabled() {
        LaunchingPolicy policy = this.policies.get(LEGACY_KEY);
        return policy != null && policy.isEnabled();
    }

    public boolean isFeatureEnabled() {
        LaunchingPolicy policy = this.policies.get(FEATURE_KEY);
        return policy != null && policy.isEnabled();
    }

    /**
     * legacy 정책의 제외 필드 목록을 반환한다.
     *
     * @return 만들지 않도록 설정한 항목 중 필드 데이터 목록
     */
    @Nullable
    public List<String> getLegacyExcludeFields() {
        LaunchingPolicy policy = this.policies.get(LEGACY_KEY);
        return policy != null ? policy.getExcludeFields() : null;
    }

    /**
     * legacy 정책의 제외 그룹 목록을 반환한다.
     *
     * @return 만들지 않도록 설정한 항목 중 Group 데이터 목록
     */
    @Nullable
    public List<String> getLegacyExcludeGroups() {
        LaunchingPolicy policy = this.policies.get(LEGACY_KEY);
        return policy != null ? policy.getExcludeGroups() : null;
    }

    /**
     * legacy 정책의 제외 타입 목록을 반환한다.
     *
     * @return 만들지 않도록 설정한 항목 중 타입 데이터 목록
     */
    @Nullable
    public List<String> getLegacyExcludeTypes() {
        LaunchingPolicy policy = this.policies.get(LEGACY_KEY);
        return policy != null ? policy.getExcludeTypes() : null;
    }

    /**
     * feature 정책의 제외 필드 목록을 반환한다.
     *
     * @return 만들지 않도록 설정한 항목 중 필드 데이터 목록
     */
    @Nullable
    public List<String> getFeatureExcludeFields() {
        LaunchingPolicy policy = this.policies.get(FEATURE_KEY);
        return policy != null ? policy.getExcludeFields() : null;
    }

    /**
     * feature 정책의 제외 그룹 목록을 반환한다.
     *
     * @return 만들지 않도록 설정한 항목 중 Group 데이터 목록
     */
    @Nullable
    public List<String> getFeatureExcludeGroups() {
        LaunchingPolicy policy = this.policies.get(FEATURE_KEY);
        return policy != null ? policy.getExcludeGroups() : null;
    }

    /**
     * feature 정책의 제외 타입 목록을 반환한다.
     *
     * @return 만들지 않도록 설정한 항목 중 타입 데이터 목록
     */
    @Nullable
    public List<String> getFeatureExcludeTypes() {
        LaunchingPolicy policy = this.policies.get(FEATURE_KEY);
        return policy != null ? policy.getExcludeTypes() : null;
    }

    /**
     * 서버로 부터 응답 받은 optional-policy 데이터 활성화 여부를 반환 받기 위한 메소드.
     *
     * @return optional policy 활성화 여부.
     */
    public boolean isOptionalPolicyEnabled() {
        return optionalPolicyEnabled;
    }

    /**
     * 응답 데이터를 생성한 JSONObject 를 반환 받기 위한 메소드.<br/>
     *
     * @return 서버 응답으로 부터 설정 정보가 저장된 JSONObject
     */
    public JSONObject getJson() {
        // This is the same object received from the server, and it is serialized into the
        // preference cache. Changing it affects what gets cached.
        return json;
    }

    /**
     * 설정 정책 데이터 생성을 위한 메소드.
     *
     * @param jsonObject 규칙을 설정하기 위해 필요한 JSON 정보
     * @param policyName 정책명
     * @return  {@link LaunchingPolicy} Launching 정책
     */
    private LaunchingPolicy parsePolicy(@NonNull JSONObject jsonObject, @NonNull String policyName) {
        // A missing or non-object policy entry gives a disabled policy with empty lists instead of
        // an error.
        JSONObject basicPolicy = jsonObject.optJSONObject(policyName);
        LaunchingPolicy policy = new LaunchingPolicy(policyName);
        if (basicPolicy != null) {
            JSONArray excludeTypes = basicPolicy.optJSONArray("excludeTypes");
            if (excludeTypes != null) {
                for (int i = 0; i < excludeTypes.length(); i++) {
                    try {
                        // getString converts non-string elements, for example 5 becomes "5". Only
                        // JSON null entries and empty strings are skipped below.
                        String type = excludeTypes.getString(i);
                        if (!TextUtils.isEmpty(type)) {
                            policy.addExcludeType(type);
                        }
                    } catch (JSONException e) {
                        // One bad element is skipped without dropping the remaining elements of
                        // the array.
                        e.printStackTrace();
                    }
                }
            }

            JSONArray excludeGroups = basicPolicy.optJSONArray("excludeGroups");
            if (excludeGroups != null) {
                for (int i = 0; i < excludeGroups.length(); i++) {
                    try {
                        String group = excludeGroups.getString(i);
                        if (!TextUtils.isEmpty(group)) {
                            policy.addExcludeGroup(group);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONArray excludeFields = basicPolicy.optJSONArray("excludeFields");
            if (excludeFields != null) {
                for (int i = 0; i < excludeFields.length(); i++) {
                    try {
                        String field = excludeFields.getString(i);
                        if (!TextUtils.isEmpty(field)) {
                            policy.addExcludeField(field);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The enable flag is set last and defaults to false, so a policy object without
            // "enable" stays disabled even when it has exclusion lists.
            policy.setEnabled(basicPolicy.optBoolean("enable", false));
        }

        return policy;
    }
}
