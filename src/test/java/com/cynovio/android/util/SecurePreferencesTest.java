/*
 * Checks that a string written through one SecurePreferences instance reads back through a new
 * instance on the same file, while the raw stored value differs from the plain text.
 */
package com.cynovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void valueIsKeptEncryptedAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        new SecurePreferences(context, "test.prefs").putString("token", "secret-value");

        assertEquals("secret-value", new SecurePreferences(context, "test.prefs").getString("token", null));
        // Reads by position rather than by the key "token", so it relies on the file holding only
        // this one entry.
        String stored = (String) context.getSharedPreferences("test.prefs", Context.MODE_PRIVATE)
                .getAll().values().iterator().next();
        assertNotEquals("secret-value", stored);
    }
}
