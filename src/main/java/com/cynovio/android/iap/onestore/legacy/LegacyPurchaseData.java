package com.cynovio.android.iap.onestore.legacy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.security.HashAlgorithm;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 원스토어 구매 정보의 구조이다.
 *
 */
public class LegacyPurchaseData {

    private static final String PAYMENT_SEQ_KEY = "p";
    private static final String PURCHASE_ID_KEY = "pS";
    private static final String USER_ID_KEY = "uId";

    private final String encodedPurchaseId;
    private final String encodedPaymentSeq;
    private final String userIdHash;

    /**
     * All three keys are required; a missing key makes getString throw JSONException, so no
     * instance exists with an absent field.
     */
    private LegacyPurchaseData(@NonNull JSONObject json) throws JSONException {
        encodedPurchaseId = json.getString(PURCHASE_ID_KEY);
        encodedPaymentSeq = json.getString(PAYMENT_SEQ_KEY);
        userIdHash = json.getString(USER_ID_KEY);
    }

    /**
     * 원스토어 구매 정보의 PurchaseData 필드의 원문으로부터 생성자를 생성한다.
     *
     * @param purchaseData 원스토어 구매 정보의 PurchaseData 필드 원문.
     */
    public LegacyPurchaseData(@NonNull String purchaseData) throws JSONException {
        this(new JSONObject(purchaseData));
    }

    /**
     * 디코딩된 구매 ID.
     *
     * @return 디코딩된 구매 ID.
     */
    @Nullable
    public String getPurchaseId() {
        // Returns null when the stored value is not valid hex; for example "1f" yields "31".
        return hexToDecimal(encodedPurchaseId);
    }

    /**
     * 디코딩된 요청 트랜잭션 ID.
     *
     * @return 디코딩된 요청 트랜잭션 ID.
     */
    @Nullable
    public String getPaymentSeq() {
        return hexToDecimal(encodedPaymentSeq);
    }

    /**
     * 사용자 ID가 일치하는지를 검사한다.
     *
     * @param userId 사용자 ID.
     * @return 사용자 ID가 일치하는 경우 true, 일치하지 않는 경우 false.
     */
    public boolean matchesUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        String uId = userIdHash;
        // An empty stored hash never matches any user ID, so the hash is not computed.
        if (TextUtils.isEmpty(uId)) {
            return false;
        } else {
            HashAlgorithm algorithm = HashAlgorithm.md5();
            // Compared ignoring case, so a stored hash in upper- or lower-case hex matches the
            // same input.
            return uId.equalsIgnoreCase(algorithm.hash(userId).toString());
        }
    }

    @Nullable
    private static String hexToDecimal(@NonNull String hexString) {
        try {
            // Radix 16 with BigInteger keeps values longer than a long; a leading '-' is accepted
            // and gives a negative decimal.
            BigInteger value = new BigInteger(hexString, 16);
            return value.toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }
}
