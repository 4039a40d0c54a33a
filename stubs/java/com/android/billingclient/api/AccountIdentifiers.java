// Stands in for Google Play Billing (the library only talks to the Play Store app, absent here); answers unpaid unless a test sets the next purchase paid.
package com.android.billingclient.api;

/** The obfuscated ids that a purchase flow was given; read back from the purchase JSON. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
