package com.cynovio.android.push.nncia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 사용자 아이디와 태그 아이디 집합
 */
public class UserTagSet {
    private static final String TAG = "nncij";
    private final @NonNull
    String userId;
    private final @Nullable
    Set<String> tagIds;

    /**
     * The set is stored as passed, so changes the caller makes to it afterwards show in this
     * object.
     */
    public UserTagSet(@NonNull String userId, @Nullable Set<String> tagIds) {
        this.userId = userId;
        this.tagIds = tagIds;
    }

    /**
     * 앱 사용자 아이디
     *
     * @return userId
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 앱 사용자에 추가한 태그 아이디 집합
     *
     * @return tagIds
     */
    @Nullable
    public Set<String> getTagIds() {
        return tagIds;
    }

    /**
     * Json 객체로 변환한다.
     *
     * @return JSONObject
     */
    @Nullable
    public JSONObject toTagIdsJsonObject() {
        // A null set yields null, while an empty set yields {"tagIds": []}. Callers can therefore
        // tell "no tags given" apart from "clear all tags".
        if (tagIds == null) {
            return null;
        }

        try {
            // The order of the ids follows the iteration order of the Set, so it is not guaranteed
            // to stay the same.
            JSONArray jsonArray = new JSONArray(tagIds);
            return new JSONObject()
                    .put("tagIds", jsonArray);
        } catch (JSONException e) {
            // The failure is logged and null is returned, the same result as for a null set.
            PushLog.e(TAG, "fail to convert json object", e);
        }
        return null;
    }

    /**
     * Json 구조의 String 을 반환한다.
     *
     * @return String Json String
     */
    @Override
    @NonNull
    public String toString() {
        try {
            // A null tagIds makes put remove the key, so the output then has only userId.
            return new JSONObject()
                    .put("userId", userId)
                    .put("tagIds", tagIds)
                    .toString(2);
        } catch (JSONException e) {
            // Falls back to the default Object string, so toString never throws.
            return super.toString();
        }
    }
}
