/*
 * Gathers network facts about the device: a non-loopback IP address, a two-letter country code,
 * and whether any network or Wi-Fi is connected. The SIM country is read once from
 * TelephonyManager and cached in a static field, so later getLocale calls reuse that value.
 * Failures degrade to fallback values such as "N/A", "ZZ" or false instead of throwing.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Network Utilities
 */
public class NetworkUtils {

    /**
     * Once set to any non-null value, including an empty string, the telephony service is not
     * asked again.
     */
    private static String simCountryIso;

    private NetworkUtils() {
    }

    public static String getLocalIpAddress(){
        String ip = "N/A";
        try {
            Enumeration<NetworkInterface> listNetworkInterface = NetworkInterface.getNetworkInterfaces();
            // Walks every address of every interface and keeps overwriting ip, so the last
            // non-loopback address seen wins, IPv4 or IPv6; with none found the result stays
            // "N/A".
            while (listNetworkInterface.hasMoreElements()) {

                Enumeration<InetAddress> listInetAddress = listNetworkInterface.nextElement().getInetAddresses();
                while (listInetAddress.hasMoreElements()) {

                    InetAddress objInetAddress = listInetAddress.nextElement();
                    if(!objInetAddress.isLoopbackAddress()){
                        ip = objInetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e(e, "%s", e.getMessage());
        }
        return ip;
    }

    /**
     * Get locale value by SIM-card country iso
     *
     * @param context Application context
     * @return Locale String
     */
    public static String getLocale(Context context) {
        String locale;
        String simCountry = getSimCountry(context);
        // ObjectUtils.isEmpty also treats whitespace and the literal text "null" as empty, so
        // those fall back to the default locale's country.
        if (ObjectUtils.isEmpty(simCountry)) {
            simCountry = Locale.getDefault().getCountry(); // should return ISO2 code
            if(ObjectUtils.isEmpty(simCountry)) {
                // Case is kept as given: a SIM answering "kr" returns "kr", a three-letter value
                // keeps its first two letters, and no SIM plus a locale with no country gives
                // "ZZ".
                simCountry = "ZZ"; // undetermined country code (ISO3166)
            }else if(simCountry.length() > 2){
                simCountry = simCountry.substring(0, 2); // let just save 2 bytes
            }
        }else if(simCountry.length() > 2) {
            simCountry = simCountry.substring(0, 2); // as always save 2 bytes
        }

        locale = simCountry;

        return locale;
    }

    /**
     * Get Sim card country iso value from Phone
     *
     * @param context Application context
     * @return String simCountryIso from telephonyManager
     */
    private static String getSimCountry(Context context) {
        // Only the first call's context is used for the lookup.
        if (simCountryIso == null) {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountryIso = telephonyManager.getSimCountryIso();
        }
        return simCountryIso;
    }

    /**
     * Check internet connection.
     *
     * @param context Application context
     * @return true or false
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        ConnectivityManager networkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkManager != null) {
            NetworkInfo networkInfo = networkManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetworkConnected = networkInfo.isConnected();
            }
        }
        return isNetworkConnected;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isWifiConnected = false;
        ConnectivityManager networkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkManager != null) {
            // Asks about the Wi-Fi network specifically, so this can be true while a different
            // network is the active one.
            NetworkInfo networkInfo = networkManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                isWifiConnected = networkInfo.isConnected();
            }
        }
        return isWifiConnected;
    }

}
