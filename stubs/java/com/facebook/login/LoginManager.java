// Stand-in for the Facebook SDK's login (not served here): signs in with an id it makes, answering later on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Random;

public class LoginManager {

    private static LoginManager instance;
    private static boolean nextLoginCanceled;
    private final Random random = new Random();
    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the next login ends in onCancel instead of onSuccess; default off. */
    public static synchronized void setNextLoginCanceled(boolean canceled) {
        nextLoginCanceled = canceled;
    }

    /** The login dialog is not shown; the callback registered when the answer comes is called. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final boolean canceled;
        synchronized (LoginManager.class) {
            canceled = nextLoginCanceled;
            nextLoginCanceled = false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> current = callback;
            if (canceled) {
                if (current != null) {
                    current.onCancel();
                }
                return;
            }
            if (Profile.getCurrentProfile() == null) {
                Profile.setCurrentProfile(new Profile(String.valueOf(random.nextLong() & Long.MAX_VALUE)));
            }
            if (current != null) {
                current.onSuccess(new LoginResult());
            }
        });
    }

    /**
     * The callbackManager is ignored here; the SDK delivers the login result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> facebookCallback) {
        callback = facebookCallback;
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
