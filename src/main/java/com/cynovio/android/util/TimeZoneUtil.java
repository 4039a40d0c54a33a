/*
 * Returns the ID of the default time zone seen by a new Calendar on each call, such as
 * "Asia/Seoul".
 */
package com.cynovio.android.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 시간대 관련 유틸리티 클래스이다.
 */
public final class TimeZoneUtil {
    private TimeZoneUtil() {
    }

    private static TimeZone getTimeZone() {
        return Calendar.getInstance().getTimeZone();
    }

    public static String getId() {
        return getTimeZone().getID();
    }
}
