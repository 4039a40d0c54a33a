/*
 * Contract for resolving an image location to a Bitmap delivered through a Future, so loading may
 * finish immediately or in the background.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Image 를 Bitmap 으로 불러오는 Loader
 */
public interface BitmapLoader {
    @NonNull
    Future<Bitmap> load(@NonNull Context context, @NonNull String url);
}
