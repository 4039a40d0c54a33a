package com.pridalio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.util.TextUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics Event for Toast Push.
 * <p>
 * {@link AnalyticsEvent}를 이용하여 Push에 대한 이벤트를 기록할 수 있습니다.
 *
 * @see EventType
 */
@Deprecated
public class AnalyticsEvent implements Parcelable, Serializable {
    /**
     * Events are stored with Java serialization and read back by AnalyticsEventMigrator. This
     * value and the serialized fields must stay as they are, or ObjectInputStream fails with
     * InvalidClassException on every stored entry.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    /**
     * {@link Parcelable} 구현을 위한 {@code Creator}.
     */
    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel parcel) {
            // Fields are read in the exact order writeToParcel writes them: appKey, serviceZone,
            // pushType, eventType, receiptData, date. Reordering either side silently swaps
            // values.
            String appKey = parcel.readString();
            String serviceZone = parcel.readString();
            String pushType = parcel.readString();
            String eventType = parcel.readString();
            String receiptData = parcel.readString();
            String date = parcel.readString();

            // Goes through the string constructor, so a missing date becomes the time of
            // unparcelling.
            return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, date);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };
    /**
     * TAG.
     *
     * @hide
     */
    private static final String TAG = AnalyticsEvent.class.getSimpleName();
    /**
     * 푸시의 이벤트 타입.
     *
     * @see EventType
     */
    @Nullable
    private final String mEventType;
    /**
     * 푸시 메시지를 발송한 서비스존의 이름.
     *
     * @see ServiceZone
     */
    @Nullable
    private final String mServiceZone;
    /**
     * 메시지를 발송한 App Key.
     */
    @Nullable
    private final String mAppKey;
    /**
     * 푸시의 종류.
     */
    @Nullable
    private final String mPushType;
    /**
     * 메시지의 수신 기록을 추적해야 하는 단말이 수신 확인에 대한 정보.
     */
    @Nullable
    private final String mReceiptData;
    /**
     * 이벤트가 실행된 시간.
     */
    @NonNull
    private final String mDate;

    /**
     * 자신의 {@link Builder} 객체를 이용하여 {@link AnalyticsEvent}의 객체를 생성한다.
     *
     * @param builder Builder
     */
    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // Only the enum name is kept, so the field stays a plain String for Parcel and
        // Serializable. CompatMapper turns it back with ServiceZone.valueOf. No zone stays null,
        // which isValid rejects.
        mServiceZone = builder.serviceZone != null ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;
        // Without an explicit date the event is stamped at build time, not when it is sent.
        mDate = DateUtils.toStringFromUtcTime(builder.date != null ? builder.date : new Date());
    }

    /**
     * {@link Parcel}에서 읽은 값으로 객체를 복원할 때 이용됩니다.
     * <p>
     * 시간이 비어 있으면 현재 시간을 사용한다.
     */
    private AnalyticsEvent(@Nullable String appKey, @Nullable String serviceZone, @Nullable String pushType, @Nullable String eventType, @Nullable String receiptData, @Nullable String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;
        // A null or empty date is replaced by the current UTC time, which keeps mDate non-null as
        // annotated.
        mDate = TextUtil.isEmpty(date) ? DateUtils.toStringFromUtcTime(new Date()) : date;
    }

    /**
     * 메시지를 발송한 App Key를 반환한다.
     *
     * @return 메시지를 발송한 App Key
     */
    @Nullable
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 메시지를 발송한 서비스존의 이름을 반환한다.
     *
     * @return 서비스존의 이름
     * @see ServiceZone
     */
    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * 전송한 푸시의 종류를 반환한다.
     *
     * @return 전송한 푸시의 종류
     */
    @Nullable
    public String getPushType() {
        return mPushType;
    }

    /**
     * 이벤트의 타입을 반환한다.
     *
     * @return 이벤트의 타입
     * @see EventType
     */
    @Nullable
    public String getEventType() {
        return mEventType;
    }

    /**
     * 메시지의 수신 기록을 추적해야 하는 단말이 수신 확인에 대한 정보를 반환한다.
     *
     * @return 메시지의 수신 기록을 추적해야 하는 단말이 수신 확인에 대한 정보
     */
    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }

    /**
     * 이벤트가 실행된 시간을 반환한다.
     *
     * @return 이벤트가 실행된 시간
     */
    @NonNull
    public String getDate() {
        return mDate;
    }

    /**
     * 해당 객체가 유효한 값으로 이루어져 있는지 검사한다.
     *
     * @return 유효성 검사 성공 여부
     */
    public boolean isValid() {
        // Checks run in this order, and only the first failure is logged. The Builder normally
        // fills app key and zone from PushPreferences, so null here means no values were stored
        // there.
        if (mAppKey == null || mServiceZone == null) {
            PushLog.e(TAG, "ToastPush has never been initialized.");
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

        if (mReceiptData == null) {
            PushLog.e(TAG, "Cannot find receipt data.");
            return false;
        }

        return true;
    }

    /**
     * {@link #mEventType}이 지원하는 {@code EventType}에 해당하는지 검사한다.
     *
     * @return 이벤트 타입이 OPENED 또는 RECEIVED인지 여부
     */
    public boolean isSupportEventType() {
        // Exact, case-sensitive match, so "opened" is not accepted.
        return mEventType != null && (mEventType.equals(EventType.OPENED) || mEventType.equals(EventType.RECEIVED));
    }

    /**
     * {@link #mPushType}이 분석을 지원하는 푸시 종류인지 검사한다.
     *
     * @return 전송 채널의 종류가 ADM 또는 FCM인지 검사
     */
    public boolean isSupportPushType() {
        // Only the literal strings "FCM" and "ADM" pass, compared case-sensitively.
        return mPushType != null && (mPushType.equals("FCM") || mPushType.equals("ADM"));
    }

    /**
     * 이벤트를 요청 본문으로 쓰일 JSON 문자열로 변환한다.
     *
     * @return JSON 형태의 요청 본문
     * @throws JSONException JSON 파싱에 실패할 경우 예외 발생
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        // With org.json, putting a null value removes the key, so a null event type is left out of
        // the body rather than sent as null.
        JSONObject eventObject = new JSONObject()
            .put("event", mEventType)
            .put("eventDateTime", mDate);

        if (mReceiptData != null) {
            // Receipt data must be JSON object text, because it is nested as an object. Anything
            // else makes this method throw JSONException.
            eventObject.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        }

        return eventObject.toString();
    }

    /**
     * 객체의 {@code String} 형태의 데이터를 반환한다.
     *
     * @return 해당 객체를 {@code String}으로 변환한 객체
     */
    @Override
    @NonNull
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the read order in CREATOR.
        parcel.writeString(mAppKey);
        parcel.writeString(mServiceZone);
        parcel.writeString(mPushType);
        parcel.writeString(mEventType);
        parcel.writeString(mReceiptData);
        parcel.writeString(mDate);
    }

    /**
     * {@link AnalyticsEvent}의 Builder 클래스.
     */
    public static class Builder {
        /**
         * 푸시 메시지를 발송한 서비스존.
         *
         * @see ServiceZone
         */
        @Nullable
        private ServiceZone serviceZone;
        /**
         * 메시지를 발송한 App Key.
         */
        @Nullable
        private String appKey;
        /**
         * 푸시의 타입.
         */
        @Nullable
        private String pushType;
        /**
         * 푸시의 이벤트 타입.
         *
         * @see EventType
         */
        @NonNull
        private final String eventType;
        /**
         * 메시지의 수신 기록을 추적해야 하는 단말이 수신 확인에 대한 정보.
         */
        @Nullable
        private String receiptData;
        /**
         * 이벤트가 실행된 시간.
         */
        @Nullable
        private Date date;

        /**
         * 빌더 객체를 생성한다.
         *
         * @param context 컨텍스트
         * @param eventType  {@link EventType}
         */
        public Builder(@NonNull Context context, @NonNull String eventType) {
            // App key and service zone default to the stored preferences, and the setters override
            // them. Push type, receipt data and date start as null.
            final PushPreferences preferences = PushPreferences.getPreferences(context);

            this.appKey = preferences.getAppKey();
            this.serviceZone = preferences.getServiceZone();
            this.eventType = eventType;
        }

        /**
         * 메시지를 발송한 App Key를 설정한다.
         *
         * @param appKey App Key
         * @return 빌더 객체
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 메시지를 발송한 서비스존을 설정한다.
         *
         * @param serviceZone {@link ServiceZone}
         * @return 빌더 객체
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }


        /**
         * 전송한 푸시의 종류를 설정한다.
         *
         * @param pushType 푸시의 종류
         * @return 빌더 객체
         */
        public Builder setPushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * 메시지의 수신 기록을 추적해야 하는 단말이 수신 확인에 대한 데이터를 설정한다.
         *
         * @param receiptData 수신 확인에 대한 데이터
         * @return 빌더 객체
         */
        public Builder setReceiptData(@Nullable String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        /**
         * 이벤트가 실행된 시간을 설정한다.
         *
         * @param date 이벤트가 실행된 시간
         * @return 빌더 객체
         */
        public Builder setDate(@Nullable Date date) {
            this.date = date;
            return this;
        }

        /**
         * 빌더를 이용해 객체를 생성한다.
         *
         * @return 빌더를 이용해 생성된 객체
         */
        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }
    }
}
