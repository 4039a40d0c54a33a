/*
 * Hosts a single purchase in its own activity. onCreate shows a progress bar and initializes NEIAP
 * with this activity and a callback; if that succeeds, it starts the purchase of the item passed
 * in the intent. The intent's callbackId extra identifies the caller's callback in
 * CallbackManager. PurchaseCallback forwards the result there on the UI thread, hides the progress
 * bar and closes the activity. Lifecycle events and activity results are forwarded to NEIAP.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.InAppPurchases;

public class IAPActivity extends Activity {

    private final PurchaseCallback purchaseCallback = new PurchaseCallback();

    /**
     * Holds only an id rather than the caller's callback, so the real callback is looked up in
     * CallbackManager each time a result arrives.
     */
    private class PurchaseCallback implements INECallback {
        private int callbackId;

        @Override
        public void onCallback(final INEResult result, final Object callbackData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("PurchaseCallback onCallback = %s", result);
                    CallbackManager.getCallback(callbackId).onCallback(result, callbackData);
                    setProgressBarStatus(false);
                    finish();
                }
            });
        }

        void setCallbackId(int callbackId) {
            this.callbackId = callbackId;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.com_pridalio_iap_main);

        setProgressBarStatus(true);

        if (initializeLibraries()) {
            purchaseProcess();
        }
    }

    /**
     * Returns false when NEIAP.initialize fails, which leaves the activity showing only its
     * progress bar. On success the report service is started once, using the server, port and
     * project id from InAppConfiguration and the SDK version, and is given the configuration info
     * as its user id.
     */
    private boolean initializeLibraries() {
        // A missing callbackId extra yields id 0, which is then looked up like any other id.
        purchaseCallback.setCallbackId(getIntent().getIntExtra("callbackId", 0));

        boolean result = false;
        if (NEIAP.initialize(this, purchaseCallback)) {
            if (!NeloService.isInit()) {
                NeloService.init(
                        this.getApplication(),
                        InAppConfiguration.NELO_REPORT_SERVER,
                        InAppConfiguration.NELO_REPORT_SERVER_PORT,
                        InAppConfiguration.NELO_PROJECT_ID,
                        InAppPurchases.getSdkVersion()
                );

                NeloService.setUserId(InAppConfigurationManager.getInstance().getConfigurationInfo());
            }

            result = true;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // 구매 진행 중에는 백버튼 입력을 무시한다.
    }

    private void notifyUserCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int callbackId = getIntent().getIntExtra("callbackId", 0);
                CallbackManager.getCallback(callbackId).onCallback(
                    new InAppResult(InAppExceptionType.USER_CANCEL.getErrorCode(), InAppExceptionType.USER_CANCEL.getMessage()),
                    null
                );

                Logger.i("User canceled.");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to NEIAP unchanged, after the platform's own handling.
        NEIAP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        NEIAP.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        NEIAP.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NEIAP.onDestroy();
    }

    private void purchaseProcess() {
        INEItem targetItem = (INEItem) getIntent().getSerializableExtra("item");
        // Sets the same id again that initializeLibraries already read from the same extra.
        purchaseCallback.setCallbackId(getIntent().getIntExtra("callbackId", 0));

        NEIAP.purchase(this, targetItem, purchaseCallback);
    }

    private void setProgressBarStatus(boolean visibility) {
        View progressbar = findViewById(R.id.com_pridalio_iap_main_progress_bar);
        // The layout must contain this progress bar id, or findViewById returns null.
        progressbar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

}
