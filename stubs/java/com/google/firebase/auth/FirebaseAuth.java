// Stand-in for the Firebase Auth SDK (not served here): signs in with an account id it makes, completing later on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static boolean nextSignInCanceled;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Test hook: the next sign-in (of either kind) fails as canceled by the user; default off. */
    public static synchronized void setNextSignInCanceled(boolean canceled) {
        nextSignInCanceled = canceled;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps an anonymous user already signed in; otherwise makes a new one. */
    public Task<AuthResult> signInAnonymously() {
        return signIn(true);
    }

    /** The provider's sign-in screen is not shown: the account is signed in with a made id. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signIn(false);
    }

    private Task<AuthResult> signIn(final boolean anonymous) {
        final boolean canceled;
        synchronized (FirebaseAuth.class) {
            canceled = nextSignInCanceled;
            nextSignInCanceled = false;
        }
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canceled) {
                source.setException(new FirebaseException("The sign-in was canceled by the user."));
                return;
            }
            FirebaseUser user = currentUser;
            // Each provider sign-in makes a new uid here, whereas Firebase gives one account the
            // same uid each time.
            if (!anonymous || user == null || !user.anonymous) {
                user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), anonymous);
                currentUser = user;
            }
            source.setResult(new AuthResult(user));
        });
        return source.getTask();
    }
}
