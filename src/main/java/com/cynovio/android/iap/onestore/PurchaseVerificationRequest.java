package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 예약 요청 내역.
 */
class PurchaseVerificationRequest extends PurchasePayload {
    /**
     * These are the JSON field names of the encoded payload. Renaming them would stop older
     * payloads from parsing.
     */
    private static final String KEY_HASH = "uk";
    private static final String KEY_PAYLOAD = "ps";

    @NonNull
    private final String userIdHash;
    @NonNull
    private final String payload;

    /**
     * 결제 예약 요청 내역 생성자.
     */
    PurchaseVerificationRequest(@NonNull String userId, @NonNull String productId,
            @NonNull String payload, @NonNull String hashSalt) throws NoSuchAlgorithmException {
        super(productId);

        // Only the hash of the user ID plus salt is kept, not the ID itself. matchesUser must be
        // given the same salt to succeed.
        this.userIdHash = hashUser(userId, hashSalt);
        this.payload = payload;
    }

    PurchaseVerificationRequest(@NonNull JSONObject json) throws JSONException {
        super(json);

        // getString throws JSONException when either field is missing.
        this.userIdHash = json.getString(KEY_HASH);
        this.payload = json.getString(KEY_PAYLOAD);
    }

    /**
     * Base64 로 인코딩된 JSON 문자열에서 {@link PurchaseVerificationRequest}를 생성한다.
     *
     * @param jsonText Base64 로 인코딩된 JSON 포맷의 문자열
     */
    PurchaseVerificationRequest(@NonNull String jsonText) throws JSONException {
        // Expects Base64 without line wrapping. Base64 errors from decode are not JSONException,
        // so they reach the caller as a different exception.
        this(new JSONObject(new String(Base64.decode(jsonText, Base64.NO_WRAP))));
    }

    /**
     * 결제 예약 요청 시 페이로드에 추가한 hash값이 사용자 정보와 일치하는지 여부를 반환한다.
     *
     * @param userId   사용자 ID
     * @param hashSalt 해시 솔트
     * @return 결제 예약 요청 시 페이로드에 추가한 hash값이 사용자 정보와 일치하는 경우 {@code true}
     */
    boolean matchesUser(@NonNull String userId, @NonNull String hashSalt) throws NoSuchAlgorithmException {
        // Recomputes the hash with the given salt and compares exact strings; a different salt
        // yields false even for the same user.
        String hash = hashUser(userId, hashSalt);
        return this.userIdHash.equals(hash);
    }

    /**
     * 결제 예약 시 기록한 페이로드 정보를 반환한다.
     *
     * @return 결제 예약 시 기록한 페이로드 정보.
     */
    @NonNull
    public String getPayload() {
        return payload;
    }

    /**
     * 사용자 정보를 해시화한다.
     *
     * @param userId   사용자 ID
     * @param hashSalt 해시 솔트
     * @return 사용자 정보 해시
     */
    @NonNull
    private String hashUser(@NonNull String userId, @NonNull String hashSalt)
            throws NoSuchAlgorithmException {
        // The salt is appended directly to the user ID before hashing, with no separator.
        return HashAlgorithm.md5().hash(userId + hashSalt).toString();
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        // Both fields are non-null, so putOpt always writes them.
        return super.toJson()
                .putOpt(KEY_HASH, userIdHash)
                .putOpt(KEY_PAYLOAD, payload);
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toPrettyJsonString();
    }
}
