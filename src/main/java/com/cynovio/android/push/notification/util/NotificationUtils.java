/*
 * Static helpers shared by the notification code: random ids and request codes, the application
 * name and icon, and the intent run when the notification body is tapped. They also cover resource
 * lookup by file-like name, URL opening, URL view intents, and mapping old priority constants to
 * channel importance. None keep state; each call reads only its arguments and the Context.
 */
package com.cynovio.android.push.notification.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

public final class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();

    private NotificationUtils() {
    }

    /**
     * 새로운 notification identifier 생성
     *
     * @return Notification id
     */
    public static int createNewId() {
        // Masking off the sign bit keeps the id non-negative, so a draw of -5 becomes 2147483643;
        // the range is 0 to Integer.MAX_VALUE.
        return new SecureRandom().nextInt() & Integer.MAX_VALUE;
    }

    /**
     * Application 이름을 반환한다.
     *
     * @param context Context
     * @return Application name
     */
    @NonNull
    public static String getApplicationName(@NonNull Context context) {
        // loadLabel gives the manifest label, or the package name when no label is set.
        return context.getApplicationInfo()
                .loadLabel(context.getPackageManager())
                .toString();
    }

    /**
     * Application 의 default icon 을 반환한다.
     *
     * @param context Context
     * @return Application icon resource id
     */
    @DrawableRes
    public static int getApplicationIcon(@NonNull Context context) {
        try {
            // Icon 0 means the application element sets no icon. That case and any lookup failure
            // both return 0, so callers must treat 0 as no icon.
            ApplicationInfo appliInfos = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appliInfos.icon > 0) {
                return appliInfos.icon;
            }
        } catch (Exception e) {
            PushLog.e(TAG, "getDefaultSmallIcon," +
                    "fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }

    /**
     * push application 정보를 포함시킨 PendingIntent 를 생성한다.
     *
     * @param context PUSH 가 작동되는 context 로 application 구성에서 유효한 context 여야 한다.
     * @param message PUSH 메시지 정보
     * @return Application 을 실행시키기 위한 PendingIntent
     */
    @NonNull
    public static PendingIntent getApplicationContentIntent(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        Intent launchIntent;
        int flags;
        // On API 31 and above a tap opens the click-action link or the app, carrying the message
        // for analytics, with an immutable PendingIntent; older versions just launch the app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            launchIntent = buildClickIntent(context, message);
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            launchIntent = getLaunchIntentForPackage(context);
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A new random request code on each call keeps the PendingIntents of different
        // notifications separate, so FLAG_UPDATE_CURRENT cannot swap one notification's extras for
        // another's.
        return PendingIntent.getActivity(context, createNewId(), launchIntent, flags);
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static Intent buildClickIntent(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        Intent launchIntent;
        // A non-empty click action replaces the app launch with a view intent for that link.
        if (!TextUtil.isEmpty(message.getClickAction())) {
            launchIntent = NotificationUtils.getOpenURLIntent(message.getClickAction());
        } else {
            launchIntent = NotificationUtils.getLaunchIntentForPackage(context);
        }
        final Bundle analyticsData = new Bundle();
        analyticsData.putParcelable("cynovio.push.message", message);
        launchIntent.putExtra("cynovio.push.analytics.data", analyticsData);
        return launchIntent;
    }

    /**
     * PackageManager 에서 제공되는 application launch intent 를 반환한다.
     *
     * @param context Context
     * @return Application 을 실행 시키기 위한 Launch {@link Intent}
     */
    @NonNull
    public static Intent getLaunchIntentForPackage(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(TAG, "Context has no PackageManager.");
            // Returning an empty Intent instead of null lets callers add flags and extras without
            // a null check.
            return new Intent();
        }
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            PushLog.e(TAG, "Failed to get launchIntent for package : " + context.getPackageName());
            return new Intent();
        }
        return launchIntent;
    }

    /**
     * Resource name 을 기반으로 resource id 을 반환한다.
     *
     * @param context      Context
     * @param resourceName Resource name
     * @param resourceType Resource 유형 {@code (drawable, raw, string...)}
     * @return Resource id
     */
    public static int getResourceId(@NonNull Context context, @Nullable String resourceName, @NonNull String resourceType) {
        if (TextUtils.isEmpty(resourceName)) {
            return 0;
        }
        // Strips any directory part and then the extension, so "images/icon.png" becomes "icon"
        // before the lookup; getIdentifier returns 0 when no resource of that type and name
        // exists.
        String filePreStr = System.getProperty("file.separator");
        if (!TextUtil.isEmpty(filePreStr)) {
            int index = resourceName.lastIndexOf(filePreStr);
            if (index != -1) {
                resourceName = resourceName.substring(index + 1);
            }
        }
        int extStrPos = resourceName.lastIndexOf(".");
        if (extStrPos >= 0) {
            resourceName = resourceName.substring(0, extStrPos);
        }
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    /**
     * URL 링크을 실행한다.
     *
     * @param context Context
     * @param url     Url 링크
     * @return 실행 여부
     */
    public static boolean openURL(@NonNull Context context, @Nullable String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(TAG, "Context has no PackageManager.");
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
        // startActivity from a non-Activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If any broadcast receiver answers ACTION_VIEW for this link, the intent is sent
        // explicitly to each one whose class loads in this app. The method then reports success
        // even when every receiver was skipped, and only when none match is an activity started.
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        if (receivers.size() > 0) {
            for (ResolveInfo info : receivers) {
                Class<?> receiverClass;
                try {
                    receiverClass = Class.forName(info.activityInfo.name);
                    context.sendBroadcast(intent.setClass(context, receiverClass).setData(Uri.parse(url)));
                } catch (ClassNotFoundException e) {
                    // 찾을 수 없는 receiver 는 건너뛴다.
                }
            }
            return true;
        }

        context.startActivity(intent);
        return true;
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.S)
    public static Intent getOpenURLIntent(@NonNull String url) {
        // Combined with NEW_TASK, CLEAR_TASK removes the activities already in the target's task
        // before it starts.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // URL 을 새 task 로 실행한다.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static int getNotificationImportance(int priority) {
        int importance;
        // Maps each legacy priority constant to the matching channel importance; any other value,
        // such as 5, falls to IMPORTANCE_HIGH rather than the default.
        switch (priority) {
            case Notification.PRIORITY_MAX:
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
            case Notification.PRIORITY_HIGH:
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case Notification.PRIORITY_MIN:
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case Notification.PRIORITY_LOW:
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case Notification.PRIORITY_DEFAULT:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            default:
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
        }
        return importance;
    }

}
