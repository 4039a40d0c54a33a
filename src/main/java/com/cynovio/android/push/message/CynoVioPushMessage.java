package com.cynovio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.util.ToStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an object of the push message.
 * <p>
 * For custom keys, you can access the 'extras' map via the {@link CynoVioPushMessage#getExtras()} method.
 */
public class CynoVioPushMessage implements Parcelable {
    /**
     * The intent extras key for body.
     */
    public static final String EXTRA_BODY_KEY = "body";

    /**
     * The intent extras key for title.
     */
    public static final String EXTRA_TITLE_KEY = "title";

    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_BADGE = "badge";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_CLICK_ACTION = "clickAction";
    private static final String KEY_STYLE = "style";
    private static final String KEY_RICH_MESSAGE = "richMessage";
    private static final String KEY_MESSAGE_DELIVERY_RECEIPT = "messageDeliveryReceipt";
    private static final String KEY_MESSAGE_DELIVERY_RECEIPT_DATA = "messageDeliveryReceiptData";

    /**
     * Uniquely identify a push message.
     */
    private final @NonNull
    String messageId;

    /**
     * A registration type of message, e.g. FCM.
     */
    private final @NonNull
    String pushType;

    /**
     * Title string of the message.
     */
    private @Nullable
    CharSequence title;

    /**
     * Body string of the message.
     */
    private @Nullable
    CharSequence body;

    /**
     * Badge number of the message.
     */
    private int badgeNumber;

    /**
     * Sound of the message.
     */
    private @Nullable
    String sound;

    /**
     * Click action string of the message.
     */
    private @Nullable
    String clickAction;

    /**
     * Whether to analyze or not
     */
    private boolean analyticsEnabled;

    /**
     * Message delivery receipt data string.
     */
    private final @Nullable
    String receiptData;

    /**
     * The style info
     */
    private @Nullable
    StyleInfo style;

    /**
     * The rich message
     */
    private @Nullable
    RichMessage richMessage;

    /**
     * Custom extra data for the message.
     */
    private final @NonNull
    Map<String, String> extras;


    /**
     * Class constructor.
     *
     * @param context  The context.
     * @param pushType Push type
     * @param title    Title string of the message
     * @param body     Body string of the message
     * @param extras   Custom data for the message
     */
    public CynoVioPushMessage(@NonNull Context context, @NonNull String pushType, @Nullable CharSequence title, @Nullable CharSequence body, @NonNull Map<String, String> extras) {
        this.pushType = pushType;
        // The caller's map is kept as given, so later changes to it show through getExtras.
        this.extras = extras;
        // An absent messageId becomes "" so the field stays non-null.
        this.messageId = this.extras.containsKey(KEY_MESSAGE_ID) ? this.extras.get(KEY_MESSAGE_ID) : "";
        // An absent badge gives 0. A present value must parse as an int, "3" giving 3. An empty or
        // non-numeric value is ignored and also gives 0.
        try {
            this.badgeNumber = this.extras.containsKey(KEY_BADGE) ? Integer.parseInt(this.extras.get(KEY_BADGE)) : 0;
        } catch (NumberFormatException ignore) {
            this.badgeNumber = 0;
        }
        this.sound = this.extras.get(KEY_SOUND);
        this.clickAction = this.extras.get(KEY_CLICK_ACTION);
        // parseBoolean is true only for "true" in any case. An absent key (null) gives false.
        this.analyticsEnabled = Boolean.parseBoolean(this.extras.get(KEY_MESSAGE_DELIVERY_RECEIPT));
        this.receiptData = this.extras.get(KEY_MESSAGE_DELIVERY_RECEIPT_DATA);
        // The style must be parsed before title and body, because useHtml below depends on it.
        // Malformed JSON is ignored and leaves style null.
        if (this.extras.containsKey(KEY_STYLE)) {
            try {
                this.style = StyleInfo.from(new JSONObject(this.extras.get(KEY_STYLE)));
            } catch (JSONException ignore) {
            }
        }
        // Malformed rich message JSON is ignored and leaves richMessage null.
        if (this.extras.containsKey(KEY_RICH_MESSAGE)) {
            try {
                this.richMessage = RichMessage.from(new JSONObject(this.extras.get(KEY_RICH_MESSAGE)));
            } catch (JSONException ignore) {
            }
        }

        // Without an HTML style, the title and body are reduced to plain Strings, dropping any
        // spans passed in.
        boolean useHtml = this.style != null && this.style.isUseHtml();
        if (title != null) {
            this.title = useHtml ? HtmlCompat.fromHtmlString(title.toString()) : title.toString();
        }
        if (body != null) {
            this.body = useHtml ? HtmlCompat.fromHtmlString(body.toString()) : body.toString();
        }

        // This is reported only when all three are null. An empty-string title or body counts as
        // present and suppresses the report.
        if (this.title == null && this.body == null && this.richMessage == null) {
            reportEmptyMessage(context, extras);
        }
    }

    /**
     * Gets message ID.
     *
     * @return Message ID.
     */
    public @NonNull
    String getMessageId() {
        return messageId;
    }

    /**
     * Returns the push type of the message.
     *
     * @return Push type type.
     */
    public @NonNull
    String getPushType() {
        return pushType;
    }

    /**
     * Gets the title from message.
     *
     * @return The message title.
     */
    public @Nullable
    CharSequence getTitle() {
        return title;
    }

    /**
     * Sets the title to message.
     *
     * @param title The message title.
     */
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
    }

    /**
     * Gets the body from message.
     *
     * @return The message body.
     */
    public @Nullable
    CharSequence getBody() {
        return body;
    }

    /**
     * Sets the body to message.
     *
     * @param body The message body.
     */
    public void setBody(@Nullable CharSequence body) {
        this.body = body;
    }

    /**
     * Gets the badge count from message.
     *
     * @return The badge count.
     */
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * Sets the badge count to message.
     *
     * @param badgeNumber The message badge count.
     */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    /**
     * Gets the sound from message.
     *
     * @return The sound.
     */
    public @Nullable
    String getSound() {
        return sound;
    }

    /**
     * Sets the sound to message.
     *
     * @param sound The sound.
     */
    public void setSound(@Nullable String sound) {
        this.sound = sound;
    }

    /**
     * Gets the click action from message.
     *
     * @return The click action.
     */
    public @Nullable
    String getClickAction() {
        return clickAction;
    }

    /**
     * Sets the click action to message.
     *
     * @param clickAction The click action.
     */
    public void setClickAction(@Nullable String clickAction) {
        this.clickAction = clickAction;
    }

    /**
     * Gets whether to analyze or not
     *
     * @return <code>true</code> analysis is possible, <code>false</code> analysis is not possible
     */
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Gets message delivery receipt data from message.
     *
     * @return The message delivery receipt data.
     */
    public @Nullable
    String getReceiptData() {
        return receiptData;
    }

    /**
     * Gets the style from message.
     *
     * @return The style info.
     */
    public @Nullable
    StyleInfo getStyle() {
        return style;
    }

    /**
     * Gets the rich message.
     *
     * @return The rich message.
     */
    public @Nullable
    RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * Gets the custom data
     *
     * @return customData Map
     */
    public @NonNull
    Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Sends every extra to the audit log as one JSON object. An entry whose put fails is skipped
     * rather than aborting the report.
     */
    private void reportEmptyMessage(@NonNull Context context, @NonNull final Map<String, String> extras) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                Object nestedString = ToStringUtils.nestedToString(entry.getValue());
                jsonObject.put(entry.getKey(), nestedString);
            } catch (JSONException ignore) {
            }
        }
        Map<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("receivedData", ToStringUtils.toString(jsonObject));

        PushAuditLogger.logError(context, "NOTIFICATION", "Receive empty title, empty body, and empty rich message", extraInfo, null);
    }

    @Override
    public @NonNull
    String toString() {
        // Gives indented JSON with an indent of 2. If building it fails, Object's default string
        // is used.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put(KEY_MESSAGE_ID, messageId)
                    .put("pushType", pushType)
                    .put(EXTRA_TITLE_KEY, title)
                    .put(EXTRA_BODY_KEY, body)
                    .put("badgeNumber", badgeNumber)
                    .put("sound", sound)
                    .put("clickAction", clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData)
                    .put(KEY_STYLE, style)
                    .put("richMessage", richMessage)
                    .put("extras", extras);
            return jsonObject.toString(2);
        } catch (JSONException ignore) {
        }

        return super.toString();
    }

    /**
     * The read order must match writeToParcel field for field. A null messageId becomes "" and a
     * null pushType becomes "FCM", so both stay non-null.
     */
    protected CynoVioPushMessage(Parcel in) {
        String messageIdTemp = in.readString();
        messageId = messageIdTemp == null ? "" : messageIdTemp;

        String pushTypeTemp = in.readString();
        pushType = pushTypeTemp == null ? "FCM" : pushTypeTemp;

        // Title and body go through TextUtils rather than readString, so styled text from HTML
        // parsing is not flattened to a String.
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        badgeNumber = in.readInt();
        sound = in.readString();
        clickAction = in.readString();
        analyticsEnabled = in.readInt() == 1;
        receiptData = in.readString();
        style = in.readParcelable(StyleInfo.class.getClassLoader());
        richMessage = in.readParcelable(RichMessage.class.getClassLoader());
        // A fresh HashMap is always used here, whatever map type was passed to the public
        // constructor.
        extras = new HashMap<String, String>();
        in.readMap(extras, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // This field order is the format that the Parcel constructor reads back.
        out.writeString(messageId);
        out.writeString(pushType);
        TextUtils.writeToParcel(title, out, flags);
        TextUtils.writeToParcel(body, out, flags);
        out.writeInt(badgeNumber);
        out.writeString(sound);
        out.writeString(clickAction);
        out.writeInt(analyticsEnabled ? 1 : 0);
        out.writeString(receiptData);
        // writeParcelable also accepts null, and readParcelable then returns null, so an absent
        // style or rich message survives the round trip.
        out.writeParcelable(style, flags);
        out.writeParcelable(richMessage, flags);
        out.writeMap(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CynoVioPushMessage> CREATOR = new Creator<CynoVioPushMessage>() {
        @Override
        public CynoVioPushMessage createFromParcel(Parcel in) {
            return new CynoVioPushMessage(in);
        }

        @Override
        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}
