/*
 * Common contract: produce one value from a Context, possibly null.
 */
package com.cynovio.android.collector.provider;

import android.content.Context;

import androidx.annotation.NonNull;

public interface DataProvider {

    Object collect(@NonNull Context context) throws Exception;

}
