/*
 * Downloads an image over the network on the shared executor. load wraps a retry loop in a
 * Callable, submits it and returns the Future at once, and each attempt opens the URL and decodes
 * the stream. A null bitmap, from an IO error or undecodable data, leads to another attempt after
 * half a second.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.DefaultExecutor;
import com.cynovio.android.push.util.CloseableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * URL 에서 image 를 내려받는 Loader
 */
public class UrlBitmapLoader implements BitmapLoader {
    private static final String TAG = "nncje";
    private final int maxRetries;

    public UrlBitmapLoader() {
        // With no retries, a single attempt is made.
        this.maxRetries = 0;
    }

    public UrlBitmapLoader(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    @NonNull
    @WorkerThread
    public Future<Bitmap> load(@NonNull Context context, @NonNull final String imageUrl) {
        final Callable<Bitmap> imageDownloadingCallable = new Callable<Bitmap>() {
            public Bitmap call() throws Exception {
                return downloadWithRetry();
            }

            public Bitmap downloadWithRetry() throws Exception {
                Bitmap image = null;
                // 비 ASCII 문자를 encode 한 ASCII 문자열로 java.net.URL 오브젝트 생성
                URI uri = new URI(imageUrl);
                // Non-ASCII characters are percent-encoded first; a malformed address throws here,
                // and the Future completes with that exception.
                URL url = new URL(uri.toASCIIString());
                int tries = 0;
                // Runs maxRetries + 1 attempts: with 2, three downloads are tried, and the 500 ms
                // pause also follows the last failed attempt before null is returned.
                do {
                    tries++;
                    image = downloadBitmap(url);
                    if (image != null) break;
                    // 잠시 기다려 다시 시도한다.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // 대기 중 interrupt 는 무시하고 재시도한다.
                    }
                } while (tries <= maxRetries);
                return image;
            }
        };

        return DefaultExecutor.getExecutor().submit(imageDownloadingCallable);
    }

    @Nullable
    @WorkerThread
    private Bitmap downloadBitmap(URL url) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = url.openStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to get image from url", e);
        } finally {
            // The stream is closed whether decoding succeeded or not.
            CloseableUtils.closeSafety(inputStream);
        }
        return bitmap;
    }
}
