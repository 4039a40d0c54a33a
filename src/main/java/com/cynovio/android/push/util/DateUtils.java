package com.cynovio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 날짜 관련 유틸리티
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * iso8601 형식의 {@param text}를 {@link Date}로 변환합니다.
     *
     * @param text iso8601 형식의 date 문자열
     * @return iso8601 형식의 {@param text}를 {@link Date}로 변환한 객체, 변환할 수 없으면 {@code null}
     */
    @Nullable
    public static Date dateFromIso8601String(@NonNull String text) {
        DateFormat format;
        // A trailing "Z" is matched as a literal, so the format's zone is set to UTC for that case.
        if (text.endsWith("Z")) {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getDefault());
        }

        try {
            // A 29-char offset form such as "2020-01-01T12:00:00.000+09:00" has its colon at index
            // 26; dropping it gives "+0900", which the ZZZ pattern parses.
            if (text.length() == 29 && text.substring(26, 27).equals(":")) {
                text = text.substring(0, 26) + text.substring(27);
            }
            return format.parse(text);
        } catch (ParseException ignore) {
        }
        return null;
    }

    /**
     * {@link Date}를 iso8601 형식과 유사한 문자열로 변환합니다.
     *
     * @param date {@link Date} 객체
     * @return iso8601 형식의 문자열로 변환된 {@param date}
     */
    @NonNull
    public static String toStringFromUtcTime(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        String sDate = format.format(date);
        // Inserts a colon into the offset, e.g. "+0900" becomes "+09:00", so the output matches
        // what dateFromIso8601String accepts.
        return sDate.substring(0, 26) + ":" + sDate.substring(26);
    }
}
