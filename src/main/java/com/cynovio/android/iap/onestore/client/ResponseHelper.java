/*
 * Maps ONE store response intents and bundles to OneStoreResult values and builds OneStorePurchase
 * objects from purchase data and signature strings; PurchaseClientHelper's purchase receiver
 * relies on parsePurchase, and its two intent-extra keys carry login and purchase intents to the
 * proxy activities.
 */
package com.cynovio.android.iap.onestore.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

import org.json.JSONException;

/**
 * Intent response handler utility for ONE store purchase response intents.
 */
public class ResponseHelper {
    private static final String RESPONSE_CODE_KEY = "responseCode";
    static final String LOGIN_INTENT_EXTRA = "loginIntent";
    static final String PURCHASE_INTENT_EXTRA = "purchaseIntent";

    @NonNull
    static OneStoreResult getResultFromIntent(@Nullable Intent intent) {
        if (intent == null) {
            return OneStoreResult.RESULT_ERROR;
        }

        Bundle bundle = intent.getExtras();
        return getResultFromBundle(bundle);
    }

    @NonNull
    static OneStoreResult getResultFromBundle(@Nullable Bundle bundle) {
        if (bundle == null) {
            return OneStoreResult.RESULT_ERROR;
        }

        Object value = bundle.get(RESPONSE_CODE_KEY);
        // A bundle without a response code counts as success, while a null intent or bundle counts
        // as error.
        if (value == null) {
            return OneStoreResult.RESULT_OK;
        }

        // Only an Integer is read as a code; a String value such as "0" gives RESULT_ERROR.
        if (value instanceof Integer) {
            return OneStoreResult.fromCode((int) value);
        } else {
            return OneStoreResult.RESULT_ERROR;
        }
    }

    @Nullable
    static OneStorePurchase parsePurchase(@Nullable String purchaseData, @Nullable String dataSignature) {
        OneStorePurchase purchase = null;
        // A missing data or signature string, or JSON that fails to parse, yields null, so the
        // purchase listener then receives a null purchase.
        if (purchaseData != null && dataSignature != null) {
            try {
                purchase = new OneStorePurchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return purchase;
    }
}
