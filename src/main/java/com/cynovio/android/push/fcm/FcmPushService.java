/*
 * Reports its push type and asks Firebase Messaging for the current registration token, turning
 * the task outcome into a PushResult and token for the caller's callback.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.RequestTokenCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging as the push provider.
 */
public class FcmPushService {
    /**
     * Returned by getPushType, which the push instance uses as the key when it reads the stored
     * token and agreement.
     */
    private static final String PUSH_TYPE = "FCM";

    @NonNull
    public String getPushType() {
        return PUSH_TYPE;
    }

    /**
     * Gets the FCM token; the callback runs on the main thread. A failure is code 101.
     */
    public void requestToken(@NonNull Context context, @NonNull final RequestTokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On success the callback gets a success result and the token from getResult; on
                // failure it gets code 101 with a null token, so callers must check isFailure
                // before using the token.
                if (task.isSuccessful()) {
                    callback.onReceive(PushResult.newSuccess(), task.getResult());
                } else {
                    callback.onReceive(new PushResult(101, "Failed to get a FCM token",
                            task.getException()), null);
                }
            }
        });
    }
}
