/*
 * Looks up one string value from the application's manifest meta-data bundle by key.
 */
package com.milevo.mobill.api.tstore.helper;

import android.content.Context;
import android.os.Bundle;

import com.milevo.mobill.util.ApplicationUtils;

/**
 * ApplicationInfo Method Class for Tstore
 */
public class ApplicationInfo {

    public static String getConfigurationsValue(Context applicationContext, String configKey) {
        Bundle configBundle = ApplicationUtils.getAndroidManifestMetaData(applicationContext);
        String configVal = null;
        // Returns null when the bundle is missing or the key is absent; a non-String value under
        // the key makes the cast throw ClassCastException.
        if (configBundle == null) {
            return configVal;
        }
        for (String key : configBundle.keySet()) {
            if (key.equals(configKey)) {
                configVal = (String) configBundle.get(key);
                break;
            }
        }
        return configVal;
    }

}
