/*
 * Shows two-button confirmation dialogs for callers that may be on a background thread, posting
 * the work to the activity's UI thread.
 */
package com.cynovio.android.iap.onestore.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Dialogs shown over the caller's activity.
 */
public class DialogHelper {
    /**
     * Shows a confirm dialog with two buttons on the UI thread; may be called from any thread.
     */
    public static void showConfirmDialog(@NonNull final Activity activity,
                                         @NonNull final String title,
                                         @NonNull final String message,
                                         @NonNull final String positiveText,
                                         @NonNull final DialogInterface.OnClickListener positiveListener,
                                         @NonNull final String negativeText,
                                         @NonNull final DialogInterface.OnClickListener negativeListener,
                                         final boolean cancelable) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it, so the dialog may appear after this method has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The builder and dialog are created inside the Runnable because views must be
                // built on the UI thread; with cancelable false, the back key and outside taps do
                // not dismiss the dialog, leaving only the two buttons.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveText, positiveListener)
                        .setNegativeButton(negativeText, negativeListener)
                        .setCancelable(cancelable)
                        .show();
            }
        });
    }
}
