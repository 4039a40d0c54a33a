package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import org.json.JSONObject;

/**
 * Media information included in Rich Mesasge
 */
public class MediaInfo implements Parcelable {
    private static final String TAG = MediaInfo.class.getSimpleName();

    private static final String KEY_MEDIA_TYPE = "mediaType";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_EXPANDABLE = "expandable";

    /**
     * The media type
     */
    public enum MediaType {
        /**
         * Unknown type
         */
        UNKNOWN,

        /**
         * Image
         */
        IMAGE;

        private static final String TAG = MediaType.class.getSimpleName();

        /**
         * Converts from string to MediaType.
         *
         * @param type the type string
         * @return the {@link MediaType}
         */
        public static @NonNull
        MediaType from(@Nullable String type) {
            // A null or empty type becomes UNKNOWN instead of throwing, and the error is logged.
            if (TextUtils.isEmpty(type)) {
                PushLog.e(TAG, "richMessage.media.mediaType cannot null or empty.");
                return UNKNOWN;
            }
            try {
                // The match is exact and case-sensitive. "IMAGE" maps to IMAGE, while "image" or
                // any other value gives UNKNOWN.
                return MediaType.valueOf(type);
            } catch (IllegalArgumentException e) {
                PushLog.e(TAG, "richMessage.media.mediaType=" + type + " is not supported.", e);
            }
            return UNKNOWN;
        }
    }

    /**
     * Kind of media
     */
    private @NonNull
    MediaType mediaType;

    /**
     * Media link URL
     */
    private @Nullable
    String source;

    /**
     * Extensible media
     */
    private boolean expandable;

    /**
     * @param mediaType  Kind of media
     * @param source     Media link URL
     * @param expandable Media extensibility status.
     */
    public MediaInfo(@NonNull MediaType mediaType, @Nullable String source, boolean expandable) {
        // No checks are made here. Only from(JSONObject) rejects UNKNOWN and an empty source.
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * Returns the media type
     *
     * @return the {@link MediaType}
     */
    public @NonNull
    MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Sets media type
     *
     * @param mediaType Kind of media
     */
    public void setMediaType(@NonNull MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Returns the media information
     *
     * @return the media information
     */
    public @Nullable
    String getSource() {
        return source;
    }

    /**
     * Sets source
     *
     * @param source Media link URL
     */
    public void setSource(@Nullable String source) {
        this.source = source;
    }

    /**
     * Checks media extensibility.
     *
     * @return <code>true</code> if the media extensible state {@link #expandable},
     * <code>false</code> otherwise.
     */
    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Sets media extensibility status.
     *
     * @param expandable Extensibility status of media {@link #expandable}
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    @Override
    public @NonNull
    String toString() {
        return "MediaInfo{" +
                "mediaType='" + mediaType.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    /**
     * Creates media information {@link MediaInfo} using data of JSONObect format.
     *
     * @param media JSONObject
     * @return returns {@link MediaInfo} in case the data is valid, otherwise returns null.
     */
    public static @Nullable
    MediaInfo from(@Nullable JSONObject media) {
        if (media == null) {
            return null;
        }

        // UNKNOWN is rejected, so from(JSONObject) only yields IMAGE media.
        MediaType type = MediaType.from(media.optString(KEY_MEDIA_TYPE));
        if (type == MediaType.UNKNOWN) {
            PushLog.e(TAG, "media.mediaType is unknown");
            return null;
        }

        // The source is required. A missing key comes back as "" and is rejected with null.
        String source = media.optString(KEY_SOURCE);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "media.source is invalid : " + source);
            return null;
        }

        // optBoolean gives false when the key is absent, so media is not expandable by default.
        MediaInfo mediaInfo = new MediaInfo(type, source,
                media.optBoolean(KEY_EXPANDABLE)
        );
        return mediaInfo;
    }

    protected MediaInfo(Parcel in) {
        // The read order is type, source, flag. Unlike ButtonInfo, valueOf is used directly here,
        // so a name that is not a constant throws instead of becoming UNKNOWN.
        mediaType = MediaType.valueOf(in.readString());
        source = in.readString();
        expandable = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mediaType.name());
        out.writeString(source);
        // The flag is stored as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(expandable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

}
