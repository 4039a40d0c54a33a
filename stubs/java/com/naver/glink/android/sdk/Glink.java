// Stand-in for the Naver cafe SDK (not served here): keeps what it is asked to do; the cafe widget is a host that raises its events through widgetScreenshotClick/widgetRecordFinished.
package com.naver.glink.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Glink {

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnClickAppSchemeBannerListener {
        void onClickAppSchemeBanner(String appScheme);
    }

    public interface OnJoinedListener {
        void onJoined();
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int menuId, int imageCount, int videoCount);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int articleId);
    }

    public interface OnVotedListener {
        void onVoted(int articleId);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    private static final List<String> calls = new ArrayList<>();
    private static boolean useScreenshot;
    private static boolean useVideoRecord;
    /**
     * Only the screenshot and record listeners are ever called here; the others are kept but never
     * raised.
     */
    private static OnSdkStartedListener sdkStartedListener;
    private static OnSdkStoppedListener sdkStoppedListener;
    private static OnClickAppSchemeBannerListener appSchemeBannerListener;
    private static OnJoinedListener joinedListener;
    private static OnPostedArticleListener postedArticleListener;
    private static OnPostedCommentListener postedCommentListener;
    private static OnVotedListener votedListener;
    private static OnWidgetScreenshotClickListener screenshotClickListener;
    private static OnRecordFinishListener recordFinishListener;

    private Glink() {
    }

    /**
     * Only records the call, leaving out the secret; no cafe is loaded here.
     */
    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        record("init " + clientId + " " + cafeId);
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    /**
     * Opens nothing here; the call is only recorded, as for the other start methods.
     */
    public static void startMenu(Activity activity, int tabIndex) {
        record("startMenu " + tabIndex);
    }

    public static void startImageWrite(Activity activity, String imageUri) {
        record("startImageWrite " + imageUri);
    }

    public static void startVideoWrite(Activity activity, String videoUri) {
        record("startVideoWrite " + videoUri);
    }

    public static void syncGameUserId(Activity activity, String gameUserId) {
        record("syncGameUserId " + gameUserId);
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        sdkStartedListener = listener;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        sdkStoppedListener = listener;
    }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener listener) {
        appSchemeBannerListener = listener;
    }

    public static void setOnJoinedListener(OnJoinedListener listener) {
        joinedListener = listener;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        postedArticleListener = listener;
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
        postedCommentListener = listener;
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        votedListener = listener;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotClickListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordFinishListener = listener;
    }

    /**
     * For the host playing the widget: the user taps the screenshot button. Returns false (and
     * does nothing) when screenshots are not enabled or no listener is set. Call on the main thread.
     */
    public static boolean widgetScreenshotClick() {
        OnWidgetScreenshotClickListener listener = screenshotClickListener;
        if (!useScreenshot || listener == null) {
            return false;
        }
        listener.onScreenshotClick();
        return true;
    }

    /**
     * For the host playing the widget: a recording has stopped and was saved at uri. Returns false
     * (and does nothing) when recording is not enabled or no listener is set. Call on the main thread.
     */
    public static boolean widgetRecordFinished(String uri) {
        OnRecordFinishListener listener = recordFinishListener;
        if (!useVideoRecord || listener == null) {
            return false;
        }
        listener.onRecordFinished(uri);
        return true;
    }

    /** Test hook: the calls received so far, each "method argument", oldest first. */
    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Test hook. */
    public static void clearCalls() {
        synchronized (calls) {
            calls.clear();
        }
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
