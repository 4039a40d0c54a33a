package com.cynovio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.util.TextUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics event class.
 */
public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * Keep this value fixed. Changing it makes events serialized under the current value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    private final static String TAG = "AnalyticsEvent";

    /**
     * The application key.
     */
    @Nullable
    private final String mAppKey;

    /**
     * The service zone.
     */
    @Nullable
    private final String mServiceZone;

    /**
     * The push type.
     */
    @Nullable
    private final String mPushType;

    /**
     * The analytics event type.
     */
    @Nullable
    private final String mEventType;

    /**
     * The delivery receipt data.
     */
    @Nullable
    private final String mReceiptData;

    /**
     * The date and time when the event occurred.
     */
    @NonNull
    private final String mDate;

    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // The enum's name is stored so every field is a plain String for both Parcel and
        // Serializable. A null zone stays null, and isValid then rejects the event.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;
        // A null or empty date falls back to the current UTC time when the event is built. This
        // keeps mDate non-null, as getDate promises.
        mDate = TextUtil.isEmpty(builder.date) ? DateUtils.toStringFromUtcTime(new Date()) : builder.date;
    }

    /**
     * A constructor to create instance from Parcel.
     *
     * @param p The data of the receiving parcel.
     */
    protected AnalyticsEvent(Parcel p) {
        // The read order must match writeToParcel exactly: app key, zone, push type, event type,
        // receipt data, date. All fields are Strings, so a mismatch silently swaps values instead
        // of failing.
        mAppKey = p.readString();
        mServiceZone = p.readString();
        mPushType = p.readString();
        mEventType = p.readString();
        mReceiptData = p.readString();

        String date = p.readString();
        // Same fallback as the builder. A parcel without a date gets the time of unparceling, not
        // the time of the event.
        mDate = TextUtil.isEmpty(date) ? DateUtils.toStringFromUtcTime(new Date()) : date;
    }

    /**
     * When implementing the Parcelable interface, it is required to add a Parcelable.Creator object called CREATOR.
     * The CREATOR object is a factory to create from the parcel specified in the Parcelable.
     * What you specify when implementing Parcelable.Creator is part of the public API.
     * This object must be bound to a field called CREATOR;
     * Actually, the Java reflection API is used to access this value.
     */
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR = new Parcelable.Creator<AnalyticsEvent>() {
        /**
         * Create AnalyticsEvent from {@link Parcel}.
         * @param p Parcel
         * @return AnalyticsEvent
         */
        @Override
        public AnalyticsEvent createFromParcel(Parcel p) {
            return new AnalyticsEvent(p);
        }

        /**
         * Returns an array of AnalyticsEvent objects of the desired size.
         * @param size Array size
         * @return Array of AnalyticsEvent objects
         */
        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    /**
     * Returns an application key.
     *
     * @return Nullable application key. If it is null, it has not been initialized.
     */
    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Returns the name of service zone.
     *
     * @return Nullable Service zone name {@link com.cynovio.android.ServiceZone}.
     */
    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * Returns the push type.
     *
     * @return Nullable Push type. FCM or ADM.
     */
    @Nullable
    public String getPushType() {
        return mPushType;
    }

    /**
     * Returns the event type.
     *
     * @return Nullable Event type. OPENED or RECEIVED.
     */
    @Nullable
    public String getEventType() {
        return mEventType;
    }

    /**
     * Returns the receipt data.
     *
     * @return Nullable Receipt data.
     */
    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }

    /**
     * Returns the date and time when the event occurred.
     *
     * @return The date and time when the event occurred.
     */
    @NonNull
    public String getDate() {
        return mDate;
    }

    /**
     * Returns whether the event is valid.
     *
     * @return True if the event is valid.
     */
    public boolean isValid() {
        // Checks stop at the first failure, so only one reason is logged per invalid event. App
        // key and zone are null when the preferences held none and no setter supplied them.
        if (mAppKey == null || mServiceZone == null) {
            PushLog.e(TAG, "CynoVioPush has never been initialized.");
            return false;
        }
        if (!isSupportEventType()) {
            PushLog.e(TAG, "\"" + mEventType + "\" is an unknown event type.");
            return false;
        }
        if (!isSupportPushType()) {
            PushLog.e(TAG, "Push type \"" + mPushType + "\" does not support analytics.");
            return false;
        }
        // Receipt data is required here even though toRequestBody would accept null.
        if (mReceiptData == null) {
            PushLog.e(TAG, "Cannot find receipt data.");
            return false;
        }
        return true;
    }

    /**
     * Returns whether this event type is supported.
     *
     * @return True if this event type is supported.
     */
    public boolean isSupportEventType() {
        // The match is exact and case-sensitive, so "opened" is rejected. EventType is checked
        // only at source level, so any string can arrive here at runtime.
        return mEventType != null
                && (mEventType.equals(EventType.OPENED)
                || mEventType.equals(EventType.RECEIVED));
    }

    /**
     * Returns whether this push type is supported.
     *
     * @return True if this push type is supported.
     */
    public boolean isSupportPushType() {
        // Only "FCM" and "ADM" in this exact case are accepted. Any other push type, or null,
        // excludes the event from analytics.
        return mPushType != null
                && (mPushType.equals("FCM")
                || mPushType.equals("ADM"));
    }

    /**
     * Returns the event as the type for HTTP REST API request.
     *
     * @return The event packaged to body type for HTTP REST API request.
     * @throws JSONException An exception may occur
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        // The body carries only the event type, the date and the receipt. App key, zone and push
        // type are not included.
        JSONObject json = new JSONObject()
                .put("event", mEventType)
                .put("eventDateTime", mDate);
        if (mReceiptData != null) {
            // The receipt is nested as a JSON object, not as a string. A value that does not parse
            // as a JSON object throws JSONException here.
            json.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }
        return json.toString();
    }

    /**
     * Returns value of current object of AnalyticsEvent as characters.
     *
     * @return {@link String}
     */
    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }

    /**
     * Writes the data of the parcelable to parcel.
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The write order must match the read order in the Parcel constructor.
        p.writeString(mAppKey);
        p.writeString(mServiceZone);
        p.writeString(mPushType);
        p.writeString(mEventType);
        p.writeString(mReceiptData);
        p.writeString(mDate);
    }

    /**
     * Describes the class's marshaled representation.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * The builder class for analytics events.
     */
    public static class Builder {
        /**
         * The application key information.
         */
        @Nullable
        private String appKey;

        /**
         * The service zone.
         */
        @Nullable
        private ServiceZone serviceZone;

        /**
         * The event type. OPENED or RECEIVED
         */
        @NonNull
        private final String eventType;

        /**
         * The push type.
         */
        @Nullable
        private String pushType;

        /**
         * The delivery receipt data.
         */
        @Nullable
        private String receiptData;

        /**
         * The date and time when the event occurred, in Coordinated Universal Time (UTC).
         */
        @Nullable
        private String date;

        /**
         * Creates {@link Builder} with required information.
         *
         * @param context   Application context
         * @param eventType Event type. OPENED or RECEIVED
         */
        public Builder(@NonNull Context context, @NonNull String eventType) {
            // App key and zone default to the stored preferences. Later calls to setAppKey or
            // setServiceZone replace them, even with null.
            PushPreferences preferences = PushPreferences.getPreferences(context);

            this.appKey = preferences.getAppKey();
            this.serviceZone = preferences.getServiceZone();
            this.eventType = eventType;
        }

        /**
         * Sets the application key.
         *
         * @param appKey Application key
         * @return Builder
         */
        public Builder setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone Service zone
         * @return Builder
         */
        public Builder setServiceZone(@Nullable ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets push type and receipt data.
         *
         * @param pushMessage The push message
         * @return The builder
         */
        public Builder setPushMessage(@NonNull CynoVioPushMessage pushMessage) {
            // Both push type and receipt data are overwritten. Call setPushType or setReceiptData
            // after this to override either one.
            pushType = pushMessage.getPushType();
            receiptData = pushMessage.getReceiptData();
            return this;
        }

        /**
         * Sets push type.
         *
         * @param pushType Push type. FCM or ADM.
         * @return The builder
         */
        public Builder setPushType(@Nullable String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * Sets receipt data.
         *
         * @param receiptData Receipt data
         * @return The builder
         */
        public Builder setReceiptData(@Nullable String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * Sets the date and time when the event occurred, in Coordinated Universal Time (UTC).
         * If it is empty, the current time is used.
         *
         * @param date The date and time when the event occurred.
         * @return The builder
         */
        public Builder setDate(@Nullable String date) {
            this.date = date;
            return this;
        }

        /**
         * Create an {@link AnalyticsEvent} with this builder.
         *
         * @return the analytics event.
         */
        @NonNull
        public AnalyticsEvent build() {
            // Nothing is validated here. sendEvent calls isValid and drops events that fail.
            return new AnalyticsEvent(this);
        }
    }
}
