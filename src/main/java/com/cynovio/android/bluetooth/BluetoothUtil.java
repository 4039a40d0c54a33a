/*
 * Reads the default Bluetooth adapter and turns its paired devices into plain immutable records.
 * The name, address, device class, bond state and type are copied once, so callers can use them
 * without calling the adapter again.
 */
package com.cynovio.android.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Bluetooth adapter's state and paired devices.
 */
public class BluetoothUtil {
    private BluetoothUtil() {
    }

    /**
     * @return true if the device has Bluetooth and it is on
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isEnabled() {
        // getDefaultAdapter is null on a device without Bluetooth, so such a device counts as
        // disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * @return the paired devices, or null without Bluetooth
     */
    @Nullable
    @RequiresPermission(anyOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT})
    public static Set<BluetoothDeviceInfo> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and a null bonded set both give null. An empty set, by contrast, means
        // Bluetooth is present but nothing is paired.
        Set<BluetoothDevice> devices = adapter != null ? adapter.getBondedDevices() : null;
        if (devices == null) {
            return null;
        }

        // Insertion order follows the adapter's set. BluetoothDeviceInfo has no equals of its own,
        // so each bonded device adds its own entry.
        Set<BluetoothDeviceInfo> infos = new LinkedHashSet<>();
        for (BluetoothDevice device : devices) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            // When the device reports no Bluetooth class, the device class is recorded as 0.
            infos.add(new BluetoothDeviceInfo(device.getName(), device.getAddress(),
                    bluetoothClass != null ? bluetoothClass.getDeviceClass() : 0,
                    device.getBondState(), device.getType()));
        }
        return infos;
    }

    /**
     * One paired device.
     */
    public static class BluetoothDeviceInfo {
        @Nullable
        private final String name;
        @NonNull
        private final String address;
        private final int deviceClass;
        private final int bondState;
        private final int type;

        BluetoothDeviceInfo(@Nullable String name, @NonNull String address, int deviceClass, int bondState, int type) {
            this.name = name;
            this.address = address;
            this.deviceClass = deviceClass;
            this.bondState = bondState;
            this.type = type;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @NonNull
        public String getAddress() {
            return address;
        }

        public int getDeviceClass() {
            return deviceClass;
        }

        public int getBondState() {
            return bondState;
        }

        public int getType() {
            return type;
        }
    }
}
