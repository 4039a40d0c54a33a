package com.cynovio.android.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's network: its state, the connection type, the IP address and the MAC address.
 */
public final class NetworkManager {
    /**
     * The Wi-Fi interface; its MAC is preferred over those of other interfaces.
     */
    private static final String WIFI_INTERFACE = "wlan0";

    private NetworkManager() {
    }

    /**
     * @return {@code true} when the active network is connected
     */
    public static boolean isConnected(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Registers the receiver for connectivity changes.
     */
    public static void registerReceiver(@NonNull Context context, @NonNull NetworkReceiver receiver) {
        // The receiver stays registered until it is unregistered on this same context.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * @return the type of the connected active network ({@link ConnectivityManager#TYPE_WIFI},
     * {@link ConnectivityManager#TYPE_MOBILE}, ...), or -1 when not connected
     */
    public static int getType(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is active but not connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * @return the first IPv4 address of an interface that is up and not the loopback, or null
     */
    @Nullable
    public static String getHostAddress() throws SocketException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Interfaces that are down, and the loopback, are skipped before their addresses are
            // checked.
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                // The first IPv4 address found wins, so the result follows interface order; a
                // device with only IPv6 addresses gives null.
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * @return the MAC address as "aa:bb:cc:dd:ee:ff", that of Wi-Fi when it has one, else that of the first
     * other interface, or null
     */
    @Nullable
    public static String getMacAddressString() throws SocketException {
        String first = null;
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // The loopback is skipped; getHardwareAddress gives null when the address is not
            // available.
            byte[] address = networkInterface.isLoopback() ? null : networkInterface.getHardwareAddress();
            // Only 6-byte addresses are kept; any other length is skipped.
            if (address == null || address.length != 6) {
                continue;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                // %02x of a byte prints it unsigned in two digits, so 0x02 and 0xAB give "02:ab".
                // The colon goes before every byte but the first.
                builder.append(builder.length() > 0 ? ":" : "").append(String.format(Locale.US, "%02x", b));
            }
            // wlan0 returns at once; any other interface is only a fallback, and the first one met
            // wins.
            if (WIFI_INTERFACE.equals(networkInterface.getName())) {
                return builder.toString();
            }
            if (first == null) {
                first = builder.toString();
            }
        }
        return first;
    }

    @Nullable
    @SuppressWarnings("deprecation")
    static NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager this reports no network, as when none is active.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
