package com.raldarix.HAHW;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.Games;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.naver.glink.android.sdk.Glink;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.Servers;

/**
 * The start: runs the game's Java side as the device and the native game would. Reads lines from standard
 * input and prints what the Java side sends back ({@code <-}) and what the stand-ins did ({@code ~}).
 * <pre>
 * handlerName {json}            a native call to NDKHandler, e.g. requestInAppPurchase {"item":"gem_100"}
 * !google ACCOUNT_ID | cancel   the Google sign-in screen answers
 * !permission 81|82 grant|deny  the permission dialog answers (81 accounts, 82 storage)
 * !settings 81|82 grant|deny    the user comes back from the app's settings screen
 * !push {"title":"..","msg":".."}  a push message with that data reaches MyFirebaseMessagingService
 * !token TOKEN                  the push token is renewed
 * !screenshot | !record URI     the cafe widget's screenshot or record-finished click
 * </pre>
 * Robolectric runs only inside a JUnit runner, so {@link #main} starts this class through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private MainActivity activity;
    private Servers servers;
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();

    public static void main(String[] args) {
        // Exits 0 only when run finished without a failure.
        System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Servers start and the SDK URLs are set before any provider or activity is created.
        servers = Host.startServers();
        // The launching console's configuration for the manifest's project: indicators on.
        servers.launching().registerConfiguration("PROJECT_ID",
                new JSONObject("{settings: {ToastCore: {feature: {enable: true}}}}"));
        // Providers come before the first activity, as on the device.
        Host.startProviders();
        // The listener is set before the activity is built, so start-up messages are printed too.
        AndroidNDKHelper.setListener(message -> System.out.println("<- " + message));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets start-up finish and prints what it did before the first prompt.
        settle();
        System.out.println("Ready. Type handlerName {json}, or a !host event; end with EOF.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("-> " + line);
            // A runtime failure on one line is printed and the next line is read; a checked
            // exception, such as a JSONException from bad !push JSON, ends the run.
            try {
                deliver(line);
            } catch (RuntimeException e) {
                System.out.println("!! " + e);
            }
            // Runs after every line, failed or not, so late replies are printed.
            settle();
        }
        servers.stop();
    }

    private void deliver(String line) throws Exception {
        // At most two parts, so JSON with spaces stays whole in arg; a bare name gets an empty
        // arg.
        String[] parts = line.split("\\s+", 2);
        String name = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        switch (name) {
            case "!google":
                // 9001 is the request code the Google sign-in screen is started with. Both answers
                // come back as RESULT_OK; "cancel" differs only by a null account.
                activity.onActivityResult(9001, Activity.RESULT_OK,
                        GoogleSignInApi.resultIntent(arg.equals("cancel") ? null : arg));
                break;
            case "!permission": {
                String[] a = arg.split("\\s+");
                int code = Integer.parseInt(a[0]);
                // The permission state is set before the callback, so a check made inside it sees
                // the answer. A missing answer word throws and is printed as !!.
                boolean grant = setPermission(code, a[1]);
                activity.onRequestPermissionsResult(code, new String[]{permission(code)},
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                break;
            }
            case "!settings": {
                String[] a = arg.split("\\s+");
                setPermission(Integer.parseInt(a[0]), a[1]);
                // 9002 is the settings screen's request code, and that screen gives
                // RESULT_CANCELED back.
                activity.onActivityResult(9002, Activity.RESULT_CANCELED, null);
                break;
            }
            case "!push": {
                Map<String, String> data = new HashMap<>();
                // An empty argument sends a message with no data.
                JSONObject json = new JSONObject(arg.isEmpty() ? "{}" : arg);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                }
                // A new service instance is created for every event.
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                        .onMessageReceived(new RemoteMessage("launcher", data, null));
                break;
            }
            case "!token":
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(arg);
                break;
            case "!screenshot":
                Glink.widgetScreenshotClick();
                break;
            case "!record":
                Glink.widgetRecordFinished(arg);
                break;
            default:
                // Any other first word is taken as a handler name; arg is passed as given,
                // possibly empty.
                AndroidNDKHelper.receiveCppMessage(name, arg);
                break;
        }
    }

    private static String permission(int code) {
        // Any code other than 81 means storage.
        return code == 81 ? Manifest.permission.GET_ACCOUNTS : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    private static boolean setPermission(int code, String answer) {
        // Any answer other than "grant" denies.
        boolean grant = answer.equals("grant");
        Application application = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(application).grantPermissions(permission(code));
        } else {
            shadowOf(application).denyPermissions(permission(code));
        }
        return grant;
    }

    /** Runs the main looper for a while, as the device would, printing what the stand-ins did. */
    private void settle() throws Exception {
        // 100 passes of 10 ms: one second of looper time, with a report after each pass.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            report();
        }
    }

    private void report() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each intent is taken off the queue, so every start prints once.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("~ activity started: " + intent.getAction() + " " + intent.getDataString());
        }
        printNew("cafe", Glink.getCalls());
        printNew("server", servers.getRequests());
        printNew("achievement unlocked", Games.Achievements.getUnlocked());
        printNew("recorded", FirebaseCrashlytics.getInstance().getRecordedExceptions());
        List<String> store = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayStore")) {
            store.add(item.msg);
        }
        printNew("store", store);
        // Only the latest toast's text is printed, however many appeared since the last look.
        if (count("toast", ShadowToast.shownToastCount()) < ShadowToast.shownToastCount()) {
            System.out.println("~ toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> notifications = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            notifications.add(n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        printNew("notification", notifications);
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is shown; an empty clipboard prints nothing.
        if (clip != null) {
            printChanged("clipboard", String.valueOf(clip.getItemAt(0).getText()));
        }
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get();
        for (WorkInfo info : work) {
            // Keyed by work id, so each state change of each MyWorker entry prints once.
            printChanged("work " + info.getId(), "MyWorker " + info.getState());
        }
    }

    /** Prints the items that were added to a list since the last look. */
    private void printNew(String label, List<?> items) {
        // Starts at the size seen last time; the first look prints everything.
        for (int i = count(label, items.size()); i < items.size(); i++) {
            System.out.println("~ " + label + ": " + items.get(i));
        }
    }

    /** Prints a value when it changed since the last look. */
    private void printChanged(String label, String value) {
        // put returns the previous value, null on the first look, which therefore always prints.
        if (!value.equals(values.put(label, value))) {
            System.out.println("~ " + label + ": " + value);
        }
    }

    /** The size seen before under this label; records the new one. */
    private int count(String label, int now) {
        Integer before = counts.put(label, now);
        // Clamped to the current size: after a list shrinks, nothing prints for that look and the
        // smaller size becomes the new baseline.
        return before == null ? 0 : Math.min(before, now);
    }
}
