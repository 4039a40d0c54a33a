/*
 * Checks that CynoVioSdk.setUserId stores the id so getUserId returns it. It also checks that
 * setUserId sends a local broadcast with action com.cynovio.core.USER_ID_CHANGED, and that the
 * receiver already reads the new id when it runs. The receiver records what it reads, and the list
 * must end up with exactly one entry.
 */
package com.cynovio.android;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import com.raldarix.HAHW.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynoVioSdkTest {

    @Test
    public void setUserIdIsReadBackAndBroadcast() throws Exception {
        Host.startProviders();
        Context context = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(CynoVioSdk.getUserId());
            }
        }, new IntentFilter("com.cynovio.core.USER_ID_CHANGED"));

        CynoVioSdk.setUserId("player-1");
        // Runs the work queued on the main looper, so a broadcast posted there is delivered before
        // the list is checked.
        ShadowLooper.idleMainLooper();

        assertEquals("player-1", CynoVioSdk.getUserId());
        assertEquals(List.of("player-1"), seen);
    }
}
