/*
 * Reports paired Bluetooth devices as one delimited string, or null when neither Bluetooth
 * permission is held, Bluetooth is off, or no devices are paired. collect runs those three checks
 * in order and only then hands the device set to toBluetoothString. That method writes five
 * comma-separated fields per device and joins the devices with '|'.
 */
package com.cynovio.android.collector.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.cynovio.android.bluetooth.BluetoothUtil;
import com.cynovio.android.util.PermissionUtil;

import java.util.Set;

class BluetoothProvider implements DataProvider {

    /**
     * Commas inside a device name are rewritten to this character so they are not read as field
     * breaks.
     */
    private static final char ITEM_SEPARATOR = '|';
    private static final char FIELD_SEPARATOR = ',';
    private static final char RECORD_SEPARATOR = '|';

    @Override
    @SuppressLint("MissingPermission")
    public Object collect(@NonNull Context context) {
        // Either permission is enough; null is returned only when both are missing.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH)
                && !PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return null;
        }

        if (!BluetoothUtil.isEnabled()) {
            return null;
        }

        Set<BluetoothUtil.BluetoothDeviceInfo> devices = BluetoothUtil.getPairedDevices();
        if (devices == null || devices.isEmpty()) {
            return null;
        }

        return toBluetoothString(devices);
    }

    @RequiresPermission(anyOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT})
    @NonNull
    private Object toBluetoothString(@NonNull Set<BluetoothUtil.BluetoothDeviceInfo> devices) {
        StringBuilder builder = new StringBuilder();

        for (BluetoothUtil.BluetoothDeviceInfo device : devices) {
            String deviceName = device.getName();
            if (deviceName != null) {
                deviceName = deviceName.replace(FIELD_SEPARATOR, ITEM_SEPARATOR);
            }

            // A null name is appended by StringBuilder as the text "null"; a name "Car,Kit"
            // becomes "Car|Kit".
            builder.append(deviceName).append(FIELD_SEPARATOR);
            builder.append(device.getAddress()).append(FIELD_SEPARATOR);
            builder.append(device.getDeviceClass()).append(FIELD_SEPARATOR);
            builder.append(device.getBondState()).append(FIELD_SEPARATOR);
            builder.append(device.getType());
            builder.append(RECORD_SEPARATOR);
        }

        // Every device ends with a record separator, so one trailing '|' is removed: with two
        // devices "X,...|Y,...|" becomes "X,...|Y,...". The length check guards the empty case.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1); // delete tail character
        }

        return builder.toString();
    }

}
