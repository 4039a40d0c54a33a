// Stand-in for Google Play Games achievements (not served here): keeps the unlocked ids; the achievements screen is a host.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Achievements {

    /** Action of the Intent that opens the achievements screen. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Set<String> unlocked = new LinkedHashSet<>();

    public Achievements() {
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    /**
     * Only keeps the id here; nothing is sent, unlike Play Games.
     */
    public void unlock(GoogleApiClient client, String id) {
        synchronized (unlocked) {
            unlocked.add(id);
        }
    }

    /** Test hook: the achievement ids unlocked so far, in order. */
    public List<String> getUnlocked() {
        synchronized (unlocked) {
            return new ArrayList<>(unlocked);
        }
    }
}
