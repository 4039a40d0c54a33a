/*
 * Reports the device MAC address only in hashed form, or null when NetworkManager has none; lookup
 * and hashing exceptions propagate.
 */
package com.cynovio.android.collector.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.network.NetworkManager;

class MacAddressProvider implements DataProvider {

    @Override
    public Object collect(@NonNull Context context) throws Exception {
        String address = NetworkManager.getMacAddressString();
        if (address == null) {
            return null;
        }

        return MacAddressHasher.hashMacAddress(address);
    }

}
