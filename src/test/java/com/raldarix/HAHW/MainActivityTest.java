/*
 * Drives MainActivity through the NDK bridge: setUp builds a fresh activity, waits until it has a
 * device id, saves what start-up sent to the native side and to the cafe, then clears both logs so
 * each test sees only its own traffic. Tests call handlers by name with call, then read replies
 * through sent or awaitMessage, or inspect Robolectric shadows and the SDK classes' recorded
 * state. The servers object is static and started once, so registrations and payments carry over
 * between tests, as do static lists such as unlocked achievements. Tests run in name order, and
 * tearDown settles the main looper before destroying the activity.
 */
package com.raldarix.HAHW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.PlayStore;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.CynoVioIap;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.naver.glink.android.sdk.Glink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Servers;

/**
 * The game's jobs, each started as the native game starts it: a handler called by name through the NDK
 * bridge, or an event only a host raises. The game keeps static state for the life of its process, as
 * these tests do; the start-up test comes first because start-up runs once per process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainActivityTest {
    /**
     * Null until the first setUp; later setUps reuse it, so Host.startServers and its product
     * setup run once per class.
     */
    private static Servers servers;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Messages sent while setUp waited for start-up, kept for the start-up test before the log is
     * cleared.
     */
    private List<String> startupMessages;
    private List<String> startupCafeCalls;

    @Before
    public void setUp() throws Exception {
        if (servers == null) {
            servers = Host.startServers();
        }
        // Content providers are created again before each activity build, so the activity finds
        // them as it would at process start.
        Host.startProviders();
        // Clearing before the build keeps an earlier test's leftovers out of the start-up capture.
        AndroidNDKHelper.clearMessages();
        Glink.clearCalls();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // m_DeviceId reads "false" until start-up has set a device id; the start-up test expects
        // setInitialData in the capture, so capturing before this wait could miss it.
        Host.runUntil(() -> !activity.m_DeviceId.equals("false"));
        startupMessages = sent();
        startupCafeCalls = Glink.getCalls();
        // Cleared again so assertions in the test bodies count only what happens after start-up.
        AndroidNDKHelper.clearMessages();
        Glink.clearCalls();
    }

    @After
    public void tearDown() throws Exception {
        // Lets the game's background work end, as the process would go on running it.
        Host.settle();
        // The activity is wound down only after settling, so this test's late work runs against a
        // live activity before the next test builds its own.
        controller.pause().stop().destroy();
    }

    /**
     * Injects a named handler call with its JSON text as the native game would; tests that assert
     * straight after a call rely on that handler finishing on the calling thread.
     */
    private static void call(String handler, String json) {
        AndroidNDKHelper.receiveCppMessage(handler, json);
    }

    /**
     * Each message renders as its name, then a space and its JSON when it has any, e.g.
     * "setUnityAdsUnavailable" or "onResume {"":""}"; the list is a new copy, so later sends do
     * not change it.
     */
    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (AndroidNDKHelper.Message message : AndroidNDKHelper.getMessages()) {
            sent.add(message.toString());
        }
        return sent;
    }

    /** Waits for the next message of that name and returns its JSON. */
    private static JSONObject awaitMessage(String name) throws Exception {
        // Requiring the exact name or the name plus a space keeps a wait for requestPurchaseItem
        // from matching requestPurchaseItemFail.
        Host.runUntil(() -> sent().stream().anyMatch(m -> m.equals(name) || m.startsWith(name + " ")));
        // Takes the first message with that name, then clears the whole log, so other messages
        // received so far are dropped and the next wait starts from nothing.
        for (AndroidNDKHelper.Message message : AndroidNDKHelper.getMessages()) {
            if (message.name.equals(name)) {
                AndroidNDKHelper.clearMessages();
                // A message sent without JSON gives null; the failed-purchase check in test g
                // expects exactly that.
                return message.json == null ? null : new JSONObject(message.json);
            }
        }
        throw new AssertionError();
    }

    /**
     * Pops the next activity started for a result and asserts its request code; these tests use
     * 9001 for Google sign-in, 9002 for app settings and 10 for achievements.
     */
    private Intent nextStartedForResult(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void a_startUpSignsInAnonymouslyAndSendsInitialData() throws Exception {
        // The device id is the anonymous Firebase user's uid with a "U" prefix, and setInitialData
        // carries it with the app version.
        String deviceId = "U" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        JSONObject initial = new JSONObject().put("device_id", deviceId).put("app_version", "1.0.0");
        // Start-up sends exactly these three messages in this order: onResume, the ads-unavailable
        // notice, then the initial data.
        assertEquals(List.of("onResume {\"\":\"\"}", "setUnityAdsUnavailable", "setInitialData " + initial),
                startupMessages);
        assertTrue(CynoVioIap.isInitialized());
        // The cafe SDK is initialised first and then given the game user id, which is the same
        // device id.
        assertEquals(List.of("init NAVER_CLIENT_ID 0", "syncGameUserId " + deviceId), startupCafeCalls);

        // The two calls together yield just one setInitialData, identical to the one sent at
        // start-up.
        call("startInitProcess", "{}");
        call("getInitialData", "{}");
        // A condition that already holds skips runUntil's loop, so this only idles the main looper
        // once to flush posted work.
        Host.runUntil(() -> true);
        assertEquals(List.of("setInitialData " + initial), sent());

        AndroidNDKHelper.clearMessages();
        // A pause and a resume each send their event with the JSON {"":""}.
        controller.pause().resume();
        assertEquals(List.of("onPause {\"\":\"\"}", "onResume {\"\":\"\"}"), sent());
    }

    @Test
    public void b_storagePermissionGrantedIsReported() throws Exception {
        // Type 82 selects the storage permission and 81 the accounts one, as the requested
        // permission names confirm.
        call("requestPermissions", "{\"type\":82}");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant comes before the result callback, so any recheck inside the callback
        // also sees storage as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(82, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        call("checkPermissions", "{\"type\":82}");

        // Request, grant result and check together produce three storage reports and nothing else.
        assertEquals(List.of("setExternalStorageStatePermission", "setExternalStorageStatePermission",
                "setExternalStorageStatePermission"), sent());
    }

    @Test
    public void c_accountsPermissionDeniedThenGrantedInSettings() throws Exception {
        // Storage stays granted from the test before, as on the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("requestPermissions", "{\"type\":81}");
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(81, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        call("checkPermissions", "{\"type\":81}");
        // After a denial, the native side gets the settings-screen prompt and then the plain
        // prompt, in that order.
        assertEquals(List.of("popupPermissionSettingAlarm_Account", "popupPermissionAlarm_Account"), sent());

        AndroidNDKHelper.clearMessages();
        // goApplicationSetting opens this app's details screen in system settings for a result
        // under request code 9002.
        call("goApplicationSetting", "{\"type\":81}");
        Intent settings = nextStartedForResult(9002);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.raldarix.HAHW"), settings.getData());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The settings screen returns no result, so the return comes as RESULT_CANCELED with no
        // data; the activity then reports accounts and the still-granted storage.
        activity.onActivityResult(9002, Activity.RESULT_CANCELED, null);

        assertEquals(List.of("setGetAccountStatePermission", "setExternalStorageStatePermission"), sent());

        // Accounts granted while storage is denied: storage is not reported as granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidNDKHelper.clearMessages();
        activity.onRequestPermissionsResult(81, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // With storage denied, the accounts grant is reported twice and no storage report follows.
        assertEquals(List.of("setGetAccountStatePermission", "setGetAccountStatePermission"), sent());
        // Grants storage back so the state leaving this test matches what it set on entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void d_googleSignInAnswersWithTheAccountOrNo() throws Exception {
        call("loginGoogle", "{}");
        // loginGoogle starts the sign-in intent under request code 9001, which the test answers
        // through onActivityResult.
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, nextStartedForResult(9001).getAction());
        activity.onActivityResult(9001, Activity.RESULT_OK, GoogleSignInApi.resultIntent("1234"));
        // The account id "1234" comes back as user id "G1234", and the sign-in client keeps the
        // account.
        assertEquals("G1234", awaitMessage("setLoginUserId").getString("user_id"));
        assertEquals("1234", GoogleSignInApi.getSignedInAccountId());

        call("loginGoogle", "{}");
        // A null account id in the result intent stands for a cancelled sign-in, answered as user
        // id "NO".
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, GoogleSignInApi.resultIntent(null));
        assertEquals("NO", awaitMessage("setLoginUserId").getString("user_id"));

        call("logoutGoogle", "{}");
        // Logout sends nothing to the native side, so the wait is on the signed-in account
        // clearing instead.
        Host.runUntil(() -> GoogleSignInApi.getSignedInAccountId() == null);
        assertTrue(sent().isEmpty());
    }

    @Test
    public void e_facebookAndAppleSignInAnswerWithTheAccountOrNo() throws Exception {
        call("loginFacebook", "{}");
        JSONObject facebook = awaitMessage("setLoginUserId");
        // Facebook user ids are the profile id with an "F" prefix.
        assertEquals("F" + Profile.getCurrentProfile().getId(), facebook.getString("user_id"));
        call("logoutFacebook", "{}");
        // Checked straight after the call, so logout clears the profile synchronously.
        assertNull(Profile.getCurrentProfile());

        // Makes the next Facebook login end as cancelled, which the game reports as "NO".
        LoginManager.setNextLoginCanceled(true);
        call("loginFacebook", "{}");
        assertEquals("NO", awaitMessage("setLoginUserId").getString("user_id"));

        call("loginApple", "{}");
        JSONObject apple = awaitMessage("setLoginUserId");
        // Apple sign-in goes through FirebaseAuth; its user id is "A" plus the current Firebase
        // user's uid.
        assertEquals("A" + FirebaseAuth.getInstance().getCurrentUser().getUid(), apple.getString("user_id"));

        FirebaseAuth.setNextSignInCanceled(true);
        call("loginApple", "{}");
        assertEquals("NO", awaitMessage("setLoginUserId").getString("user_id"));
    }

    @Test
    public void f_userIdsReachIapFirebaseAndTheCafe() throws Exception {
        // setIAPId feeds the purchase SDK's user id, while setRegisterUserId feeds Firebase
        // Analytics and the cafe; each is checked with no wait, so both act synchronously.
        call("setIAPId", "{\"iap_id\":\"player-7\"}");
        call("setRegisterUserId", "{\"user_id\":\"member-7\"}");

        assertEquals("player-7", CynoVioSdk.getUserId());
        assertEquals("member-7", FirebaseAnalytics.getInstance(activity).getUserId());
        assertEquals(List.of("syncGameUserId member-7"), Glink.getCalls());
    }

    @Test
    public void g_purchaseFailsUnpaidSucceedsPaidAndStaysIncomplete() throws Exception {
        // Set here as well so this test does not depend on test f's call.
        call("setIAPId", "{\"iap_id\":\"player-7\"}");
        call("requestInAppPurchase", "{\"item\":\"gem_100\"}");
        // Before setNextPurchasePaid, the purchase fails and requestPurchaseItemFail carries no
        // JSON.
        assertNull(awaitMessage("requestPurchaseItemFail"));

        PlayStore.setNextPurchasePaid(true);
        call("requestInAppPurchase", "{\"item\":\"gem_100\"}");
        JSONObject bought = awaitMessage("requestPurchaseItem");
        assertEquals("1000", bought.getString("productSeq"));
        assertEquals("USD", bought.getString("currency"));
        // 1.2 is the 1_200_000 that Host.startServers gives gem_100, divided by a million.
        assertEquals(1.2, bought.getDouble("price"), 0.0001);
        assertEquals("IAP_APP_KEY", bought.getString("app_key"));
        // The purchase server has verified this payment by the time the reply reaches the native
        // side.
        assertEquals("VERIFY_COMPLETED", servers.purchases().getPaymentStatus(bought.getString("paymentSeq")));

        // Incomplete purchases still list the paid one, matched by its paymentSeq and accessToken.
        call("requestIncompletePurchase", "{}");
        JSONObject incomplete = awaitMessage("requestIncompletePurchaseItems");
        assertEquals(bought.getString("paymentSeq"), incomplete.getString("paymentSeq"));
        assertEquals(bought.getString("accessToken"), incomplete.getString("accessToken"));
    }

    @Test
    public void h_rewardedVideoCompletesOrAnswersNoWhenNoAdIsReady() throws Exception {
        // The ad SDK reports an ad ready, answered as param "true".
        call("isUnityAdsAvailable", "{}");
        assertEquals("true", awaitMessage("setUnityAdsAvailable").getString("param"));

        // Of two back-to-back shows, one answers NO at once because no ad is ready, and a YES
        // arrives only once the looper runs.
        call("showUnityAds", "{}");
        call("showUnityAds", "{}");
        assertEquals(List.of("videoCompleted {\"reward\":\"NO\"}"), sent());
        // Cleared so awaitMessage finds the later YES, not the NO already logged under the same
        // name.
        AndroidNDKHelper.clearMessages();
        assertEquals("YES", awaitMessage("videoCompleted").getString("reward"));
    }

    @Test
    public void i_achievementsScreenAndUnlockOfMappedKeysOnly() throws Exception {
        call("showAchievements", "{}");
        // Idles the looper once so any posted start of the achievements screen has run before it
        // is popped.
        Host.runUntil(() -> true);
        // The achievements screen opens under request code 10, and showing it leaves the games
        // helper signed in.
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, nextStartedForResult(10).getAction());
        assertTrue(activity.getGameHelper().isSignedIn());

        // The unlocked list is static and grows across tests, so only entries added after this
        // point are compared.
        int before = Games.Achievements.getUnlocked().size();
        call("unlockAchievement", "{\"achievement\":\"stageUp_1500\"}");
        call("unlockAchievement", "{\"achievement\":\"stageUp_7\"}");
        List<String> unlocked = Games.Achievements.getUnlocked();
        // Only a key with a mapped achievement unlocks: stageUp_1500 becomes
        // ACHIEVEMENT_STAGEUP_1500 and stageUp_7 adds nothing.
        assertEquals(List.of("ACHIEVEMENT_STAGEUP_1500"), unlocked.subList(before, unlocked.size()));
    }

    @Test
    public void j_cafeMenuScreenshotAndRecording() throws Exception {
        call("showNaverCafe", "{}");
        assertTrue(Glink.widgetScreenshotClick());
        assertTrue(Glink.widgetRecordFinished("file:///sdcard/record.mp4"));

        List<String> calls = Glink.getCalls();
        // Calls come in order: menu start, screenshot write, then video write with the recording
        // URI passed through unchanged.
        assertEquals("startMenu 1", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("startImageWrite file:"));
        assertEquals("startVideoWrite file:///sdcard/record.mp4", calls.get(2));
        // Cutting the "startImageWrite " prefix leaves the screenshot's file URI; the file must
        // sit directly in the app's files directory.
        File png = new File(Uri.parse(calls.get(1).substring("startImageWrite ".length())).getPath());
        assertEquals(activity.getFilesDir(), png.getParentFile());
        try (InputStream in = new FileInputStream(png)) {
            // The first two bytes show the screenshot was written as a PNG image.
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
    }

    @Test
    public void k_utilitiesAndFieldOnlyHandlers() throws Exception {
        call("showToastMessage", "{\"message\":\"Hello\"}");
        call("openBrowser", "{\"url\":\"https://example.com/news\"}");
        call("copyToClipboard", "{\"content\":\"COUPON-1\"}");

        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The browser is opened with a VIEW intent on the exact URL given.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("COUPON-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cleared so the counts below reflect only this test's handler calls.
        FirebaseCrashlytics.getInstance().clearRecordedExceptions();
        call("sendIgawCommerceInfo", "{\"order_id\":\"1\",\"product_id\":\"gem_100\",\"currency\":\"USD\","
                + "\"price\":1.2,\"category\":\"gem\",\"product_name\":\"Gems\"}");
        // A complete commerce call records no exception.
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().isEmpty());
        call("igawSubRetention", "{\"Activities\":\"stage\"}");
        // igawSubRetention records exactly one exception, and none of these handlers replies to
        // the native side.
        assertEquals(1, FirebaseCrashlytics.getInstance().getRecordedExceptions().size());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void l_pushMessagePostsANotificationAndRunsTheWorker() throws Exception {
        // The service is built and called directly, in place of the platform delivering a push.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The title and msg data keys become the notification's title and text.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Hi", "msg", "New stage"), null));
        service.onNewToken("token-1");

        Context context = RuntimeEnvironment.getApplication();
        List<Notification> notifications = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Hi", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New stage", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Work tagged with MyWorker's class name must reach SUCCEEDED.
        Host.runUntil(() -> workStates(context).contains(WorkInfo.State.SUCCEEDED));
        // onNewToken logs the new token under the MyFirebaseMsgService tag.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: token-1")));

        // A message without data is posted with no text. Each notification gets a random id of 0 to 99, so
        // this one may take the first one's place.
        service.onMessageReceived(new RemoteMessage("sender", Map.of(), "Notice only"));
        // Matched by a null text rather than by count, since the new notification may replace the
        // first.
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream()
                .anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT) == null));
        // After both messages, exactly one MyWorker job exists.
        assertEquals(1, workStates(context).size());
    }

    /**
     * Reads the states of work tagged with MyWorker's class name; checked exceptions from the
     * blocking get become an AssertionError, so the BooleanSupplier lambda passed to runUntil can
     * call this.
     */
    private static List<WorkInfo.State> workStates(Context context) {
        List<WorkInfo.State> states = new ArrayList<>();
        try {
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get()) {
                states.add(info.getState());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return states;
    }
}
