/*
 * Hosts the store login flow: it starts the login intent passed in its extra, and when that
 * returns it broadcasts the result code locally and finishes itself.
 */
package com.cynovio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;

/**
 * Runs the store's login screen and sends its result to {@link PurchaseClientHelper} as a local
 * broadcast.
 */
public class ProxyLoginActivity extends Activity {
    private static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent loginIntent = getIntent().getParcelableExtra(ResponseHelper.LOGIN_INTENT_EXTRA);
        startActivityForResult(loginIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent response = new Intent("proxy_one_store_login_activity_response_intent_action");
        // The code comes from the returned intent through ResponseHelper; neither resultCode nor
        // requestCode is consulted.
        response.putExtra("response_code_key", ResponseHelper.getResultFromIntent(data).getCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(response);
        finish();
    }
}
