/*
 * Picks a store-specific service class by the configuration's store code and creates the service
 * by reflectively calling that class's static newService(IapConfiguration) method. An unknown
 * store code and a failed reflective call both end in the same IllegalArgumentException.
 */
package com.cynovio.android.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * The factory class for using correct service.
 *
 */
public class IapServices {
    private static final String METHOD_NEW_SERVICE = "newService";

    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends IapService> T newService(@NonNull IapConfiguration configuration) {
        String className = null;
        String storeCode = configuration.getStoreCode();

        // Codes are compared with equalsIgnoreCase, so "gg" and "GG" both select the Google class;
        // a null store code matches no branch.
        if (IapStoreCode.GOOGLE_PLAY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.google.GoogleIapService";
        } else if (IapStoreCode.ONE_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.onestore.OneStoreIapService";
        } else if (IapStoreCode.GALAXY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.galaxy.GalaxyIapService";
        } else if (IapStoreCode.AMAZON_APP_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.amazon.AmazonIapService";
        } else if (IapStoreCode.HUAWEI_APP_GALLERY.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.huawei.HuaweiIapService";
        }

        // className is still null when no branch matched, so reflection is skipped and control
        // goes straight to the exception below.
        if (!TextUtils.isEmpty(className)) {
            try {
                return (T) Reflect.invokeStatic(Reflect.getMethod(className, METHOD_NEW_SERVICE, IapConfiguration.class), configuration);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Also reached after a caught reflection error, for example when the selected class cannot
        // be loaded; the stack trace has already been printed.
        throw new IllegalArgumentException("\"" + storeCode + "\" is not supported store code.");
    }
}
