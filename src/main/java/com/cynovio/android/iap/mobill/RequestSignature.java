package com.cynovio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.crypto.Hmac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A utility class that generates HMAC-SHA256 signature of {@link MobillRequestGet} and {@link MobillRequestPost}.
 */
class RequestSignature {

    /**
     * Sign for a GET request.
     *
     * @param request A request message for the verification.
     * @param time A time.
     * @return signature.
     * @throws NoSuchAlgorithmException Throws {@link NoSuchAlgorithmException} if no algorithm supports the signature used in the project.
     * @throws InvalidKeyException Throw {@link InvalidKeyException} if the specified signature key is invalid.
     */
    @NonNull
    static String sign(@NonNull MobillRequestGet request, long time) throws NoSuchAlgorithmException, InvalidKeyException {
        return sign(request.getUrl().toString(), request.getSecretKey(), time);
    }

    /**
     * Sign for a POST request.
     *
     * @param request A request message for the verification.
     * @param time A time.
     * @return signature.
     * @throws NoSuchAlgorithmException Throws {@link NoSuchAlgorithmException} if no algorithm supports the signature used in the project.
     * @throws InvalidKeyException Throw {@link InvalidKeyException} if the specified signature key is invalid.
     */
    @NonNull
    static String sign(@NonNull MobillRequestPost request, long time) throws NoSuchAlgorithmException, InvalidKeyException {
        // The signed text is the URL string followed directly by the body, with no separator. A
        // null body is appended as the text "null".
        return sign(request.getUrl() + request.getBody(), request.getAppKey(), time);
    }

    @NonNull
    @VisibleForTesting
    static String sign(@NonNull String data, @NonNull String signKey, long time) throws InvalidKeyException, NoSuchAlgorithmException {
        // The HMAC key is derived from the secret and the time, so the same data signed at a
        // different millisecond gives a different signature.
        final String timeKey = buildTimeKey(signKey, time);

        return sign(data, timeKey);
    }

    @NonNull
    @VisibleForTesting
    static String sign(@NonNull String data, @NonNull String timeKey) throws InvalidKeyException, NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, which is UTF-8 on Android, for both the
        // data and the key.
        final byte[] sign = Hmac.hmacSha256(data.getBytes(), timeKey.getBytes());

        // NO_WRAP keeps the Base64 result on one line, with no trailing newline.
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }

    @NonNull
    @VisibleForTesting
    static String buildTimeKey(@NonNull String secretKey, long time) {
        Calendar cal = getUtcCalendar(time);
        // The parentheses add hour, minute and second as numbers before concatenation. Example:
        // secret "abc" at time 1000 (00:00:01 UTC) gives "abc" + "1000" + "1" = "abc10001".
        String timeKey = secretKey + time + (cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));

        // For the same example the offset is -1, so the key is rotated left to "bc10001a". An
        // offset of 0 leaves the key unchanged.
        int timeOffset = timeOffset(time);

        if (timeOffset < 0) {
            return rotateLeft(timeKey, Math.abs(timeOffset));
        } else {
            return rotateRight(timeKey, Math.abs(timeOffset));
        }
    }

    /**
     * Shift the string to the left cyclically.
     *
     * @param str A source string.
     * @param distance An offset.
     * @return shifted string.
     */
    @NonNull
    @VisibleForTesting
    static String rotateLeft(String str, int distance) {
        // An empty str throws ArithmeticException here, and distance must not be negative.
        int offset = distance % str.length();
        return str.substring(offset) + str.substring(0, offset);
    }

    /**
     * Shift the string to the right cyclically.
     *
     * @param str A source string.
     * @param distance An offset.
     * @return shifted string.
     */
    @NonNull
    @VisibleForTesting
    static String rotateRight(String str, int distance) {
        int offset = distance % str.length();
        // Rotating right by n is the same as rotating left by length - n. For example, "abcd"
        // rotated right by 1 gives "dabc".
        offset = str.length() - offset;
        return str.substring(offset) + str.substring(0, offset);
    }

    /**
     * Get a time offset.
     *
     * @param time A user specified time.
     * @return time offset.
     */
    static int timeOffset(long time) {
        Calendar cal = getUtcCalendar(time);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        // The sign is negative only when the minute is less than the second. The size is |day -
        // hour|, which runs from 0 to 31. At 00:00:01 on the 1st the result is -1.
        int direction = cal.get(Calendar.MINUTE) - cal.get(Calendar.SECOND) < 0 ? -1 : +1;
        return direction * Math.abs(dayOfMonth - hourOfDay);
    }

    private static Calendar getUtcCalendar(long time) {
        // Using UTC keeps the fields independent of the device time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
