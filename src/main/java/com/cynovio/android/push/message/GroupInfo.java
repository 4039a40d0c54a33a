package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Group information included in Rich Mesasge
 */
public class GroupInfo implements Parcelable {
    private static final String TAG = GroupInfo.class.getSimpleName();

    private static final String KEY_KEY = "key";
    private static final String KEY_DESCRIPTION = "description";

    /**
     * Unique identifier of Grouping
     */
    private @Nullable
    String key;

    /**
     * Use for grouping
     */
    private @Nullable
    String description;

    /**
     * @param key         Unique identifier from Grouping
     * @param description Use for grouping
     */
    public GroupInfo(@NonNull String key, @NonNull String description) {
        // No checks are made here. Only from(JSONObject) enforces a non-empty key.
        this.key = key;
        this.description = description;
    }

    /**
     * Returns group key
     *
     * @return the key information
     */
    public @Nullable
    String getKey() {
        return key;
    }

    /**
     * Sets group key
     *
     * @param key Unique identifier from Grouping
     */
    public void setKey(@Nullable String key) {
        this.key = key;
    }

    /**
     * Returns group description
     *
     * @return the group description
     */
    public @Nullable
    String getDescription() {
        return description;
    }

    /**
     * Sets the group description
     *
     * @param description Use for grouping
     */
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Override
    public @NonNull
    String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Creates group information {@link GroupInfo} using data of JSONObect format.
     *
     * @param group JSONObject
     * @return returns {@link GroupInfo} in case the data is valid, otherwise returns null.
     */
    public static @Nullable
    GroupInfo from(@Nullable JSONObject group) {
        if (group == null) {
            return null;
        }

        // The key is required. A missing key comes back as "" from optString and is rejected with
        // null.
        String key = group.optString(KEY_KEY);
        if (TextUtils.isEmpty(key)) {
            PushLog.e(TAG, "group.key is invalid : " + key);
            return null;
        }

        // The description is optional. When it is absent the group is still built, with an empty
        // description instead of null.
        String description = group.optString(KEY_DESCRIPTION);
        if (description == null) {
            description = "";
        }

        GroupInfo groupInfo = new GroupInfo(key, description);
        return groupInfo;
    }

    /**
     * The read order must match writeToParcel: key, then description.
     */
    protected GroupInfo(Parcel in) {
        key = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

}
