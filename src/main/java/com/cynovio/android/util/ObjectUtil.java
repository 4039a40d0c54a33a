/*
 * Null-tolerant equality: two nulls are equal, and object1.equals is called only when object1 is
 * non-null.
 */
package com.cynovio.android.util;

import androidx.annotation.Nullable;

public class ObjectUtil {
    public static boolean equals(@Nullable Object object1, @Nullable Object object2) {
        return object1 == object2 || (object1 != null && object1.equals(object2));
    }
}
