// Stand-in for Google Play Games' entry points (not served here).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
