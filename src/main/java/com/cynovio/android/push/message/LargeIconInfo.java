package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Image URL of the large icon
 */
public class LargeIconInfo implements Parcelable {
    private static final String TAG = LargeIconInfo.class.getSimpleName();

    private static final String KEY_SOURCE = "source";

    /**
     * Image link
     */
    private @Nullable
    String source;

    /**
     * @param source the image link
     */
    public LargeIconInfo(@Nullable String source) {
        // Null is accepted here. Only from(JSONObject) requires a non-empty source.
        this.source = source;
    }

    /**
     * Returns source
     *
     * @return the source information
     */
    public @Nullable
    String getSource() {
        return source;
    }

    /**
     * Sets source
     *
     * @param source The link image
     */
    public void setSource(@Nullable String source) {
        this.source = source;
    }

    @Override
    public @NonNull
    String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    /**
     * Creates information {@link LargeIconInfo} using data of JSONObect format.
     *
     * @param largeIcon JSONObject
     * @return returns {@link LargeIconInfo} in case the data is valid, otherwise returns null.
     */
    public static @Nullable
    LargeIconInfo from(@Nullable JSONObject largeIcon) {
        if (largeIcon == null) {
            return null;
        }

        // The source is required. A missing key comes back as "" from optString and is rejected
        // with null.
        String source = largeIcon.optString(KEY_SOURCE);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "largeIcon.source is invalid : " + source);
            return null;
        }

        LargeIconInfo largeIconInfo = new LargeIconInfo(source);

        return largeIconInfo;
    }

    protected LargeIconInfo(Parcel in) {
        // A single string that must stay in step with writeToParcel.
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LargeIconInfo> CREATOR = new Creator<LargeIconInfo>() {
        @Override
        public LargeIconInfo createFromParcel(Parcel in) {
            return new LargeIconInfo(in);
        }

        @Override
        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };

}
