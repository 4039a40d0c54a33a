/*
 * Starts the SDK from the content provider lifecycle. When the platform creates the provider,
 * onCreate passes the provider's context to CynoVioSdk.initialize. Every data method is a stub, so
 * the provider serves no content and exists only for this start-up hook.
 */
package com.cynovio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class to initialize CynoVioSdk.
 * <p></p>
 * This class requires an application context, and the class uses it to initialize CynoVioSdk.
 */
public class CynoVioInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // getContext can be null if the provider is not yet attached; initialization is then
        // skipped rather than called with null, and a later explicit CynoVioSdk.initialize can
        // still run.
        final Context context = getContext();
        if (context != null) {
            CynoVioSdk.initialize(context);
        }

        // Returns false whether or not initialization ran, because no content is ever loaded here.
        return false;
    }

    /**
     * Nothing is stored, so delete and update report zero rows and getType, insert and query
     * return null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
