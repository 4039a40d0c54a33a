/*
 * Holds the optional parts of a rich push notification: a group, a large icon, media and a list of
 * buttons, each handled by its own info type. An instance comes either from from(JSONObject),
 * which reads each part only when its key is present, or from a Parcel written by writeToParcel.
 * The parcel constructor must read the fields in the same order that writeToParcel writes them.
 * Any of the four parts may be null after JSON parsing or after a setter call.
 */
package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push 메세지 중 Rich push message 를 표현 하는 클래스.
 */
public class RichMessage implements Parcelable {
    @Nullable
    private GroupInfo group;
    @Nullable
    private LargeIconInfo largeIcon;
    @Nullable
    private MediaInfo media;
    @Nullable
    private List<ButtonInfo> buttons;

    /**
     * Stores the arguments as given. The button list is kept by reference, so later changes to it
     * by the caller show up in this message.
     */
    public RichMessage(@Nullable GroupInfo group, @Nullable LargeIconInfo largeIcon,
                       @Nullable MediaInfo media, @Nullable List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * 메세지 그룹화 정보를 반환한다.
     *
     * @return 메세지 그룹화 정보
     */
    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    /**
     * 메세지 그룹화 정보를 설정한다.
     *
     * @param group 메세지 그룹화 정보
     */
    public void setGroup(@Nullable GroupInfo group) {
        this.group = group;
    }

    /**
     * 메세지 큰 이미지 정보를 반환한다.
     *
     * @return 메세지 큰 이미지 정보
     */
    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    /**
     * 메세지 큰 이미지 정보를 설정한다.
     *
     * @param largeIcon 메세지 큰 이미지 정보
     */
    public void setLargeIcon(@Nullable LargeIconInfo largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * 메세지 미디어 정보를 반환한다.
     *
     * @return 메세지 미디어 정보
     */
    @Nullable
    public MediaInfo getMedia() {
        return media;
    }

    /**
     * 메세지 미디어 정보를 설정한다.
     *
     * @param media 메세지 미디어 정보
     */
    public void setMedia(@Nullable MediaInfo media) {
        this.media = media;
    }

    /**
     * 메세지 버튼 정보를 반환한다.
     *
     * @return 메세지 버튼 정보
     */
    @Nullable
    public List<ButtonInfo> getButtons() {
        // Returns the stored list itself, not a copy.
        return buttons;
    }

    /**
     * 메세지 버튼 정보를 설정한다.
     *
     * @param buttons 메세지 버튼 정보
     */
    public void setButtons(@Nullable List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    @Override
    @NonNull
    public String toString() {
        // Each part contributes through its own toString, and a missing part prints as null.
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    @Nullable
    public static RichMessage from(@Nullable JSONObject jsonObject) {
        // A null input gives null rather than a message with every part empty.
        if (jsonObject == null) {
            return null;
        }

        GroupInfo group = null;
        // If the key is present but its value is not an object, optJSONObject returns null, and
        // that null is what gets handed to GroupInfo.from.
        if (jsonObject.has(KEY_GROUP)) {
            JSONObject groupJson = jsonObject.optJSONObject(KEY_GROUP);
            group = GroupInfo.from(groupJson);
        }

        LargeIconInfo largeIcon = null;
        if (jsonObject.has(KEY_LARGE_ICON)) {
            JSONObject largeIconJson = jsonObject.optJSONObject(KEY_LARGE_ICON);
            largeIcon = LargeIconInfo.from(largeIconJson);
        }

        MediaInfo media = null;
        if (jsonObject.has(KEY_MEDIA)) {
            JSONObject mediaJson = jsonObject.optJSONObject(KEY_MEDIA);
            media = MediaInfo.from(mediaJson);
        }

        List<ButtonInfo> buttons = null;
        // Unlike the other parts, a present buttons key always produces a non-null list. If the
        // value is not an array, the loop runs zero times and the list stays empty. Entries for
        // which ButtonInfo.from returns null are dropped: three entries with one null result give
        // two buttons.
        if (jsonObject.has(KEY_BUTTONS)) {
            JSONArray buttonsArray = jsonObject.optJSONArray(KEY_BUTTONS);
            buttons = new ArrayList<>();
            for (int idx = 0; buttonsArray != null && idx < buttonsArray.length(); idx++) {
                ButtonInfo button = ButtonInfo.from(buttonsArray.optJSONObject(idx));
                if (button != null) {
                    buttons.add(button);
                }
            }
        }

        return new RichMessage(group, largeIcon, media, buttons);
    }

    /**
     * Reads in the same order that writeToParcel writes: group, largeIcon, media, then the typed
     * button list. buttons is always a new list here, so a message parceled with null buttons
     * comes back with a non-null list.
     */
    protected RichMessage(Parcel in) {
        group = in.readParcelable(GroupInfo.class.getClassLoader());
        largeIcon = in.readParcelable(LargeIconInfo.class.getClassLoader());
        media = in.readParcelable(MediaInfo.class.getClassLoader());
        buttons = new ArrayList<ButtonInfo>();
        in.readTypedList(buttons, ButtonInfo.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(largeIcon, flags);
        dest.writeParcelable(media, flags);
        // Must stay last, so that it matches the readTypedList call in the parcel constructor.
        dest.writeTypedList(buttons);
    }


    /**
     * Parcelable requires this CREATOR; both methods simply delegate to the parcel constructor or
     * to a plain array allocation.
     */
    public static final Creator<RichMessage> CREATOR = new Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel in) {
            return new RichMessage(in);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };

    /**
     * The JSON keys that from looks up, one for each part of the message.
     */
    private static final String KEY_GROUP = "group";
    private static final String KEY_LARGE_ICON = "largeIcon";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_BUTTONS = "buttons";
}
