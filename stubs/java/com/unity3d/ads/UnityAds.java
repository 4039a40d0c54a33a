// Stand-in for the Unity Ads 3.x SDK (not served here): the "rewardedVideo" placement becomes ready after initialize, and a shown ad plays to the end, after which the next ad loads; callbacks come later on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR
    }

    private static final String PLACEMENT = "rewardedVideo";

    private static volatile IUnityAdsListener listener;
    private static volatile boolean initialized;
    private static volatile boolean ready;

    private UnityAds() {
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    /**
     * Ignored here, unlike Unity Ads, which turns on its debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * The game ID and test mode are ignored in this stub, unlike Unity Ads.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        if (adsListener != null) {
            listener = adsListener;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        post(UnityAds::load);
    }

    private static void load() {
        ready = true;
        IUnityAdsListener current = listener;
        if (current != null) {
            current.onUnityAdsReady(PLACEMENT);
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity, final String placementId) {
        if (!ready || !PLACEMENT.equals(placementId)) {
            final UnityAdsError error = initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED;
            post(() -> {
                IUnityAdsListener current = listener;
                if (current != null) {
                    current.onUnityAdsError(error, "Placement " + placementId + " is not ready");
                }
            });
            return;
        }
        // The shown ad is used up; the next one is loaded once it has played.
        ready = false;
        post(() -> {
            IUnityAdsListener current = listener;
            if (current != null) {
                current.onUnityAdsStart(placementId);
                current.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            load();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
