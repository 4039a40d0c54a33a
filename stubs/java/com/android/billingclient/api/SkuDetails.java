// Stands in for Google Play Billing (the library only talks to the Play Store app, absent here); answers unpaid unless a test sets the next purchase paid.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/** One catalogue entry of {@link PlayStore}, as the store answers a product query. */
public final class SkuDetails {
    private final String sku;
    final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode, String title) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /** The catalogue has no separate description: the title. */
    public String getDescription() {
        // The description is the title here, while the library's SkuDetails gives the product's
        // own description.
        return title;
    }

    /** The price formatted for display, e.g. "$0.99" (currency symbol, grouping, the currency's own decimals). */
    public String getPrice() {
        double amount = priceAmountMicros / 1_000_000.0;
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            Currency currency = Currency.getInstance(priceCurrencyCode);
            format.setCurrency(currency);
            int digits = Math.max(0, currency.getDefaultFractionDigits());
            format.setMinimumFractionDigits(digits);
            format.setMaximumFractionDigits(digits);
            return format.format(amount);
        } catch (IllegalArgumentException | NullPointerException e) {
            return priceCurrencyCode + " " + amount;
        }
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** "P1M" for subscriptions, empty for in-app products. */
    public String getSubscriptionPeriod() {
        // Fixed at "P1M" here; the library gives the period set for the subscription.
        return BillingClient.SkuType.SUBS.equals(type) ? "P1M" : "";
    }

    /** No free trials in the catalogue: empty. */
    public String getFreeTrialPeriod() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + type + ", " + priceAmountMicros + " " + priceCurrencyCode + ")";
    }
}
