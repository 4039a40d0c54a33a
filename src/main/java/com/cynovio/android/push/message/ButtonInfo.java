package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;

import org.json.JSONObject;

/**
 * The button information includes type, name, link and hint.
 */
public class ButtonInfo implements Parcelable {
    private static final String TAG = ButtonInfo.class.getSimpleName();

    private static final String KEY_BUTTON_TYPE = "buttonType";
    private static final String KEY_NAME = "name";
    private static final String KEY_LINK = "link";
    private static final String KEY_HINT = "hint";

    /**
     * Button type.
     */
    public enum ButtonType {

        /**
         * Unknown button type.
         */
        UNKNOWN,

        /**
         * A button providing a reply input.
         */
        REPLY,

        /**
         * A button that opens the app.
         */
        OPEN_APP,

        /**
         * A button that opens the url.
         */
        OPEN_URL,

        /**
         * A button to clear this.
         */
        DISMISS;

        private static final String TAG = ButtonType.class.getSimpleName();

        /**
         * Converts from string to ButtonType.
         *
         * @param type the button type string
         * @return the {@link ButtonType}
         */
        @NonNull
        public static ButtonType from(@Nullable String type) {
            // A null or empty type becomes UNKNOWN instead of throwing, so callers need only one
            // check. The error is logged here.
            if (TextUtils.isEmpty(type)) {
                PushLog.e(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
                return UNKNOWN;
            }
            try {
                // valueOf matches the constant name exactly, case included. "REPLY" maps to REPLY,
                // while "reply" is logged and ends as UNKNOWN.
                return ButtonType.valueOf(type);
            } catch (IllegalArgumentException e) {
                PushLog.e(TAG, "Invalid richMessage.buttons.buttonType=" + type, e);
            }
            return UNKNOWN;
        }
    }

    /**
     * Kind of button
     */
    private @NonNull
    ButtonType buttonType;

    /**
     * Name of the button
     */
    private @Nullable
    String name;

    /**
     * The button link
     */
    private @Nullable
    String link;

    /**
     * The information that is assigned to the button
     */
    private @Nullable
    String hint;

    /**
     * @param buttonType The button type
     * @param name       Name of the button
     * @param link       The button link
     * @param hint       The information that is assigned to the button
     */
    public ButtonInfo(@NonNull ButtonType buttonType, @NonNull String name, @Nullable String link, @Nullable String hint) {
        // No checks are made here. Only from(JSONObject) enforces a known type and a non-empty
        // name.
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    /**
     * Returns the button type.
     *
     * @return the {@link ButtonType}
     */
    public @NonNull
    ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Sets button type
     *
     * @param buttonType The button type
     */
    public void setButtonType(@NonNull ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * Returns the button name.
     *
     * @return the button name
     */
    public @Nullable
    String getName() {
        return name;
    }

    /**
     * Sets the button name
     *
     * @param name Name of the button
     */
    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns the button link.
     *
     * @return the button link
     */
    public @Nullable
    String getLink() {
        return link;
    }

    /**
     * Sets the button link
     *
     * @param link The button link
     */
    public void setLink(@Nullable String link) {
        this.link = link;
    }

    /**
     * Returns the button hint
     *
     * @return the button hint
     */
    public @Nullable
    String getHint() {
        return hint;
    }

    /**
     * Sets the button hint
     *
     * @param hint The information that is assigned to the button
     */
    public void setHint(@Nullable String hint) {
        this.hint = hint;
    }

    @Override
    public @NonNull
    String toString() {
        return "ButtonInfo{" +
                "buttonType=" + buttonType.name() +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    /**
     * Creates button information {@link ButtonInfo} using data of JSONObect format.
     *
     * @param button JSONObject
     * @return returns {@link ButtonInfo} in case the data is valid, otherwise returns null.
     */
    public static @Nullable
    ButtonInfo from(@Nullable JSONObject button) {
        if (button == null) {
            return null;
        }

        // optString gives "" for a missing key, so an absent buttonType reaches the empty branch
        // of ButtonType.from. It is then logged both there and here.
        ButtonType type = ButtonType.from(button.optString(KEY_BUTTON_TYPE));
        if (type == ButtonType.UNKNOWN) {
            PushLog.e(TAG, "button.buttonType is unknown");
            return null;
        }

        String name = button.optString(KEY_NAME);
        // The name must be non-empty. Link and hint are optional and are passed on as optString
        // returns them.
        if (TextUtils.isEmpty(name)) {
            PushLog.e(TAG, "button.name is invalid : " + name);
            return null;
        }

        ButtonInfo buttonInfo = new ButtonInfo(type, name,
                button.optString(KEY_LINK),
                button.optString(KEY_HINT)
        );
        return buttonInfo;
    }


    protected ButtonInfo(Parcel in) {
        // The read order must match writeToParcel exactly: type, name, link, hint. The type goes
        // through ButtonType.from, so an unrecognised name becomes UNKNOWN rather than throwing.
        buttonType = ButtonType.from(in.readString());
        name = in.readString();
        link = in.readString();
        hint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type is stored by constant name so the reading constructor can map it back.
        out.writeString(buttonType.name());
        out.writeString(name);
        out.writeString(link);
        out.writeString(hint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel in) {
            return new ButtonInfo(in);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };

}
