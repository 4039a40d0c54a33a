package com.cynovio.android.launching;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Launching API 정책 클래스.
 */
class LaunchingPolicy {
    /**
     * 오류코드를 만들 대상을 구분하기 위한 정책명.
     */
    private final String name;
    /**
     * 설정정책에 따른 오류코드를 생성하지 않는 오류코드 타입 목록.
     */
    private final List<String> excludeTypes;
    /**
     * 설정정책에 따른 오류코드를 생성하지 않는 오류코드 그룹 목록.
     */
    private final List<String> excludeGroups;
    /**
     * 설정정책에 따른 오류코드를 생성하지 않는 오류코드 필드 목록.
     */
    private final List<String> excludeFields;
    /**
     * 설정정책에 따른 사용 여부.
     */
    private boolean enabled;

    /**
     * 생성자.
     *
     * @param name 정책구분을 위한 이름.
     */
    LaunchingPolicy(@NonNull String name) {
        // A new policy starts disabled with empty lists. It is only enabled when the config
        // explicitly has "enable": true.
        this.name = name;
        this.excludeTypes = new ArrayList<>();
        this.excludeGroups = new ArrayList<>();
        this.excludeFields = new ArrayList<>();
        this.enabled = false;
    }

    /**
     * 정책명을 반환한다.
     *
     * @return 정책명.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * 제외하고자 한다면 리턴되는 객체에 데이터를 추가가 가능하다.
     *
     * @return 오류코드 중 제외할 type 목록
     */
    @NonNull
    public List<String> getExcludeTypes() {
        // This returns the live list and not a copy, so changes made by callers affect this policy
        // directly.
        return excludeTypes;
    }

    /**
     * 제외할 오류코드 타입 정보를 추가한다.
     *
     * @param type 제외할 타입
     */
    public void addExcludeType(@NonNull String type) {
        this.excludeTypes.add(type);
    }

    /**
     * 제외하고자 한다면 리턴되는 객체에 데이터를 추가가 가능하다.
     *
     * @return 오류코드 중 제외할 group 목록
     */
    @NonNull
    public List<String> getExcludeGroups() {
        return excludeGroups;
    }

    /**
     * 제외할 오류코드 그룹 정보를 추가한다.
     *
     * @param group 제외할 그룹값
     */
    public void addExcludeGroup(@NonNull String group) {
        this.excludeGroups.add(group);
    }

    /**
     * 제외하고자 한다면 리턴되는 객체에 데이터를 추가가 가능하다.
     *
     * @return 오류코드 중 제외할 field 목록
     */
    @NonNull
    public List<String> getExcludeFields() {
        return excludeFields;
    }

    /**
     * 제외할 오류코드 필드 정보를 추가한다.
     *
     * @param field 제외할 필드값
     */
    public void addExcludeField(@NonNull String field) {
        this.excludeFields.add(field);
    }

    /**
     * 해당 정책 사용 여부.
     *
     * @return 설정정책 사용 여부
     */
    public boolean isEnabled() {
        // false unless setEnabled(true) was called. LaunchingConfig sets it from the "enable" key.
        return enabled;
    }

    /**
     * 해당 설정 정책의 사용 여부를 설정한다.
     *
     * @param enabled 설정정책 사용 여부
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
