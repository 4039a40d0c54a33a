/*
 * Loads bitmaps from local sources on the calling thread. A location starting with the asset
 * prefix is read from the app's assets, and anything else is treated as a drawable resource name.
 * The result, possibly null, is wrapped in an already completed Future to fit the loader contract.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * Asset file 또는 drawable resource 에서 Bitmap 을 불러오는 Loader
 */
public class DefaultBitmapLoader implements BitmapLoader {
    private static final String TAG = "nncjd";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    @Override
    @AnyThread
    @NonNull
    public Future<Bitmap> load(@NonNull Context context, @NonNull String url) {
        // All work is done before returning, so a caller on the main thread blocks for the whole
        // decode.
        return Futures.immediate(loadBitmap(context, url));
    }

    @Nullable
    private Bitmap loadBitmap(@NonNull Context context, @NonNull String url) {
        if (url.startsWith(ASSET_PREFIX)) {
            url = url.replace(ASSET_PREFIX, "");
            return loadFromAssets(context, url);
        }
        return loadDrawable(context, url);
    }

    @Nullable
    private Bitmap loadDrawable(@NonNull Context context, @NonNull String url) {
        // A name like "res/logo.png" reduces to "logo". A name with no matching drawable yields id
        // 0, for which getDrawable throws Resources.NotFoundException out of load.
        int resourceId = NotificationUtils.getResourceId(context, url, "drawable");
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resourceId, null);
        } else {
            // noinspection deprecation
            drawable = context.getResources().getDrawable(resourceId);
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && drawable instanceof VectorDrawable) {
            // Vector drawables have no backing bitmap, so one is rasterized at the drawable's
            // intrinsic pixel size; any other drawable type leaves the result null.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Nullable
    private Bitmap loadFromAssets(@NonNull Context context, @NonNull String url) {
        Bitmap bitmap = null;
        try {
            InputStream openStream = context.getAssets().open(url);
            // decodeStream returns null for data it cannot decode, so an unreadable asset gives
            // null rather than an exception.
            bitmap = BitmapFactory.decodeStream(openStream);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create image from assets", e);
        }
        return bitmap;
    }
}
