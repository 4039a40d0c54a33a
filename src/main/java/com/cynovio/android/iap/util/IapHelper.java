/*
 * Static helpers shared by the store integrations: a country code with fallbacks, a
 * micros-to-price conversion, and case-insensitive checks of a product's type string.
 */
package com.cynovio.android.iap.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;

/**
 * 인앱결제 공통 도우미.
 */
public class IapHelper {
    private IapHelper() {
    }

    /**
     * SIM 국가 코드, 없으면 Locale 국가 코드, 둘 다 없으면 "ZZ"를 반환한다.
     */
    @NonNull
    public static String getCountryCode(@NonNull Context context) {
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        // An empty SIM country falls back to the locale country; if that is empty too, the
        // fallback below is returned.
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        return TextUtil.isEmpty(countryCode) ? "ZZ" : countryCode;
    }

    /**
     * 마이크로 단위 가격을 가격으로 변환한다. 예: 1_200_000 -> 1.2
     */
    public static float priceFloatValueOfMicros(long priceAmountMicros) {
        // Float division keeps fractions, e.g. 990_000 gives 0.99; a float holds about seven
        // significant digits, so very large micro amounts lose precision.
        return priceAmountMicros / 1_000_000f;
    }

    /**
     * Matching ignores case, so "consumable" also counts; a null type yields false because
     * equalsIgnoreCase is called on the literal.
     */
    public static boolean isConsumable(@NonNull IapProduct product) {
        return "CONSUMABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isAutoRenewable(@NonNull IapProduct product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isConsumableAutoRenewable(@NonNull IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }
}
