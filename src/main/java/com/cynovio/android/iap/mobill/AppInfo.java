package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that wraps a response JSON string.
 */
class AppInfo {

    /**
     * 앱 시퀀스.
     */
    private static final String KEY_APP_SEQ = "appSeq";

    /**
     * 앱 아이디.
     */
    private static final String KEY_APP_ID = "appId";

    /**
     * 인앱 서비스 사용 여부.
     */
    private static final String KEY_APP_USING_STATUS = "appUsingStatus";

    @NonNull
    private final String jsonText;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * Constructor.
     *
     * @param jsonObject A response JSON object.
     */
    AppInfo(@NonNull JSONObject jsonObject) {
        // jsonText is a snapshot taken here, while jsonObject is the caller's instance and is not
        // copied. Later changes to it show in the getters but not in toString().
        this.jsonText = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * Constructor.
     *
     * @param jsonText A response JSON string.
     * @throws JSONException Throws {@link JSONException} when this object has a specific problem reading JSON.
     */
    AppInfo(@NonNull String jsonText) throws JSONException {
        this(new JSONObject(jsonText));
    }

    /**
     * Return an app sequence.
     *
     * @return An app sequence.
     */
    long getAppSeq() {
        // isNull is true for a missing key and for JSON null, and both give 0. optLong also gives
        // 0 for a value it cannot convert.
        if (jsonObject.isNull(KEY_APP_SEQ)) {
            return 0;
        }

        return jsonObject.optLong(KEY_APP_SEQ, 0);
    }

    /**
     * Return an App ID.
     *
     * @return An App ID.
     */
    @Nullable
    String getAppId() {
        // Without this check, optString would return a JSON null as the text "null".
        if (jsonObject.isNull(KEY_APP_ID)) {
            return null;
        }

        return jsonObject.optString(KEY_APP_ID, null);
    }

    /**
     * Return the status that indicates whether the app uses Mobill.
     *
     * @return {@code true} if the app uses Mobill, {@code false} otherwise.
     */
    boolean isAppInUse() {
        String usingStatus = null;
        if (!jsonObject.isNull(KEY_APP_USING_STATUS)) {
            usingStatus = jsonObject.optString(KEY_APP_USING_STATUS, null);
        }
        // "USE" in any letter case counts as in use. A missing value, null or any other text gives
        // false.
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    /**
     * Return the product details list from a response JSON object.
     *
     * @return The product details list.
     * @throws JSONException Throw {@link JSONException} when this object has a specific problem reading JSON.
     */
    @NonNull
    List<MobillProductDetails> getProductDetailsList() throws JSONException {
        // productList is required, and its absence throws JSONException. An empty array gives an
        // empty list.
        JSONArray items = jsonObject.getJSONArray("productList");

        List<MobillProductDetails> list = new ArrayList<>();
        for (int i = 0; i < items.length(); ++i) {
            JSONObject item = items.getJSONObject(i);
            if (item != null) {
                list.add(new MobillProductDetails(item));
            }
        }

        return list;
    }

    @NonNull
    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + jsonText;
    }
}
