package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.push.concurrent.Futures;

import java.util.concurrent.Future;

/**
 * 알림의 Image 를 불러오기 위한 image Loader
 */
public class ImageLoader {
    private static final int DEFAULT_RETRY_COUNT = 2;

    @NonNull
    private final String url;
    @NonNull
    private BitmapLoader loader;

    /**
     * ImageLoader 를 생성한다.
     *
     * @param url Image 주소
     */
    public ImageLoader(@NonNull String url) {
        this.url = url;
        String scheme = Uri.parse(url).getScheme();
        // Only http and https use the network loader, with 2 retries (up to 3 attempts). Any other
        // scheme, or none, is read as an asset path or drawable name.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            loader = new DefaultBitmapLoader();
        } else {
            loader = new UrlBitmapLoader(DEFAULT_RETRY_COUNT);
        }
    }

    /**
     * Asset, drawable resource 혹은 http(s) image 를 가져온다.
     *
     * @param context Context
     * @return Image Bitmap
     */
    @NonNull
    @WorkerThread
    public Future<Bitmap> load(@NonNull Context context) {
        try {
            return loader.load(context, url);
        } catch (Exception e) {
            // An exception thrown while starting the load yields an already completed Future
            // holding null instead of propagating.
            return Futures.immediate(null);
        }
    }

}
