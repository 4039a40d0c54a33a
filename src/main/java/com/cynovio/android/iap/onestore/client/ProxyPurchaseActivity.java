/*
 * Hosts the store payment flow: it starts the purchase intent passed in its extra, and on return
 * broadcasts the result code plus the raw purchase data and signature strings under its own keys,
 * then finishes. The broadcast action and keys must match what the receiving side listens for.
 */
package com.cynovio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;

/**
 * Runs the store's payment screen and sends its result, with the purchase data and signature, to
 * {@link PurchaseClientHelper} as a local broadcast.
 */
public class ProxyPurchaseActivity extends Activity {
    private static final int REQUEST_CODE = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent purchaseIntent = getIntent().getParcelableExtra(ResponseHelper.PURCHASE_INTENT_EXTRA);
        startActivityForResult(purchaseIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent response = new Intent("proxy_one_store_purchase_activity_response_intent_action");
        response.putExtra("response_code_key", ResponseHelper.getResultFromIntent(data).getCode());
        // Without a returned intent only the result code is sent, so the receiver has to treat the
        // purchase data and signature extras as possibly absent.
        if (data != null) {
            response.putExtra("response_purchase_data_key", data.getStringExtra("purchaseData"));
            response.putExtra("response_purchase_signature_key", data.getStringExtra("purchaseSignature"));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(response);
        finish();
    }
}
