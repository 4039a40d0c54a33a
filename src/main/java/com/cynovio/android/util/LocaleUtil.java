/*
 * Reads the language and country of the JVM's current default locale on each call, for example
 * "ko" and "KR" for Korean in Korea.
 */
package com.cynovio.android.util;

import java.util.Locale;

/**
 * Platform 로케일 관련 유틸리티 클래스이다.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    private static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static String getLanguage() {
        return getDefaultLocale().getLanguage();
    }

    public static String getCountry() {
        return getDefaultLocale().getCountry();
    }
}
