/*
 * Turns a MAC address into a decimal string. After the colons are removed, the first nine hex
 * digits form an offset and the last three select an entry of MacAddressTable.entries, whose four
 * hex groups are combined with that offset.
 */
package com.cynovio.android.collector.provider;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Arrays;

class MacAddressHasher {

    static String hashMacAddress(@NonNull String macAddress) {
        final char[] chars = stripColons(macAddress);
        char[] offset = Arrays.copyOf(chars, 9);
        char[] index = Arrays.copyOfRange(chars, 9, 12);
        // For "00:11:22:33:44:55" the offset is 0x001122334 = 17965876 and the index 0x455 = 1109.
        // Three hex digits keep the index within 0 to 4095.
        long offsetLong = Long.parseLong(new String(offset), 16);
        long indexLong = Long.parseLong(new String(index), 16);
        char[] table = MacAddressTable.entries[(int) indexLong].toCharArray();
        char[] a = Arrays.copyOf(table, 8);
        char[] b = Arrays.copyOfRange(table, 9, 13);
        char[] c = Arrays.copyOfRange(table, 14, 18);
        char[] d = Arrays.copyOfRange(table, 19, 23);
        // An eight-digit hex value times a four-digit one stays below 2^48, so this sum cannot
        // overflow a long.
        long hash = Long.parseLong(new String(a), 16) * Long.parseLong(new String(b), 16)
                + Long.parseLong(new String(c), 16) + Long.parseLong(new String(d), 16) + offsetLong;
        return String.valueOf(hash);
    }

    @VisibleForTesting
    static char[] stripColons(@NonNull String macAddress) {
        return macAddress.replace(":", "").toCharArray();
    }

    private MacAddressHasher() {
    }

}
