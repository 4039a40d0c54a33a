package com.raldarix.HAHW;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.android.billingclient.api.PlayStore;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.iap.mobill.MobillConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Servers;

/**
 * Plays the hosts' part for the launcher and the tests: the device's at process start (the manifest's
 * content providers, the main looper) and the servers'.
 */
public final class Host {
    private Host() {
    }

    /**
     * Creates every content provider that the manifest declares, as Android does before the first activity.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // Each provider is registered under its manifest authority, so resolvers find it by
            // that name.
            Robolectric.setupContentProvider(
                    (Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * Starts the server stand-in and points the SDK's settings at it. The purchase server knows this app
     * under its app key, on Google Play, with one consumable product, which the store also sells.
     */
    public static Servers startServers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Servers servers = Servers.start();
        // Both SDK clients send to Servers from here on.
        MobillConfig.setForcedUrl(servers.getUrl());
        HttpClient.setForcedUrl(servers.getUrl());
        // The key comes from the app's own string resource, so Servers and the app agree on it.
        String appKey = context.getString(R.string.toast_app_id);
        servers.purchases().registerApp(appKey, context.getPackageName(), "GG");
        servers.purchases().registerProduct(appKey, "gem_100", "CONSUMABLE");
        // Clears store products from any earlier setup before adding this one.
        PlayStore.reset();
        // The price is in millionths: 1_200_000 is read back as 1.2 USD.
        PlayStore.addProduct("gem_100", "inapp", 1_200_000, "USD", "100 gems");
        return servers;
    }

    /**
     * Runs the main looper, as the device does, until the condition holds; fails after 10 s.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time; the looper's clock moves on its own, 10 ms per pass.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the condition.");
            }
            // Runs what falls due in the next 10 ms of looper time; the sleep gives worker threads
            // real time to post.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Runs whatever is due now even when the condition held on entry, so runUntil(() -> true)
        // only drains the main looper.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts, as the device does, the next activity that an activity started (running the main looper until one
     * is), then in turn the ones that it starts; an activity that finishes hands its result back to
     * {@code caller} if it was started for one. Returns the started activity.
     */
    public static Activity startNextActivity(Activity caller) throws Exception {
        runUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        // Taking the start off the queue lets the next call see the following one.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The intent must name its component; an implicit intent fails here.
        Class<? extends Activity> type =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // Depth first: an activity this one started runs, and hands back its result, before this
        // one's finish is checked.
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            startNextActivity(activity);
        }
        // Plain starts carry request code -1 and get no result; a result goes back only if the
        // activity finished during setup.
        if (activity.isFinishing() && started.requestCode >= 0) {
            shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        return activity;
    }

    /**
     * Runs the main looper for half a second, as the device does, so that work in flight can end.
     */
    public static void settle() throws InterruptedException {
        // 50 passes of 10 ms: 500 ms of looper time and at least 250 ms of real sleep.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Runs the task on a worker thread, as the SDK's blocking calls require, and returns its result.
     */
    public static <T> T onWorkerThread(Callable<T> task) throws Exception {
        // A fresh thread per call, so the task never runs on the test or main-looper thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Waits at most 20 s; a failure of the task comes back wrapped in ExecutionException.
            return executor.submit(task).get(20, TimeUnit.SECONDS);
        } finally {
            // Lets the thread end; a task still running after a timeout is not interrupted.
            executor.shutdown();
        }
    }
}
