package com.cynovio.android.collector.provider;

import java.util.Random;
import java.util.UUID;

/**
 * The obfuscation table of {@link MacAddressHasher}: 4096 rows in UUID form ("xxxxxxxx-xxxx-xxxx-xxxx-..."),
 * made by a fixed-seed {@link Random}, so they are the same in every run.
 */
class MacAddressTable {
    static final String[] entries = new String[4096];

    static {
        // java.util.Random yields the same sequence for the same seed. Changing the seed, the
        // table size or the number of nextLong() calls per row changes every row.
        Random random = new Random(4096);
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new UUID(random.nextLong(), random.nextLong()).toString();
        }
    }

    private MacAddressTable() {
    }
}
