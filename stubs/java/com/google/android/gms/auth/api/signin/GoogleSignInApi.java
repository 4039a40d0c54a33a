// Stand-in for Google Sign-In (not served here): the sign-in screen is a host, and its answer comes back as an Intent carrying the account id.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    /** Action of the Intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extra of the answer Intent: the signed-in account's id; absent when the user canceled. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.EXTRA_ACCOUNT_ID";

    private static final int SIGN_IN_CANCELLED = 12501;

    /** The account of the last sign-in, until sign-out. */
    private static String signedInAccountId;

    public GoogleSignInApi() {
    }

    /** For the host playing the sign-in screen: the answer Intent; a null id makes a canceled answer. */
    public static Intent resultIntent(String accountId) {
        Intent data = new Intent();
        if (accountId != null && !accountId.isEmpty()) {
            data.putExtra(EXTRA_ACCOUNT_ID, accountId);
        }
        return data;
    }

    /**
     * Ignores the client.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Null when there is no answer Intent; otherwise a success with the account, or a canceled failure. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String accountId = data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (accountId == null || accountId.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in canceled"));
        }
        signedInAccountId = accountId;
        return new GoogleSignInResult(new GoogleSignInAccount(accountId), new Status(CommonStatusCodes.SUCCESS));
    }

    /** The id of the signed-in account, or null when signed out. */
    public static String getSignedInAccountId() {
        return signedInAccountId;
    }

    /**
     * Ignores the client and always succeeds, whereas Play services needs the client connected.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    signedInAccountId = null;
                    callback.onResult(new Status(CommonStatusCodes.SUCCESS));
                });
            }
        };
    }
}
