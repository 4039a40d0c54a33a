package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IconScaler {

    private IconScaler() {
    }

    /**
     * Icon bitmap 을 적절한 사이즈로 변환한다.
     *
     * @param context Context
     * @param bitmap  원본 Bitmap
     * @return Icon 크기로 변환된 Bitmap
     */
    @Nullable
    public static Bitmap scaleToIconSize(@NonNull Context context, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // The icon size is 64dp in pixels, truncated: density 3.0 gives 192x192, and 2.625 gives
        // 168x168. Aspect ratio is not kept, so non-square images are stretched.
        int iconSize = (int) (density * 64.0d);
        return Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
    }
}
