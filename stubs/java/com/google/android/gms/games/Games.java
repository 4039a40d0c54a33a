// Stand-in for Google Play Games' entry points (not served here).
package com.google.android.gms.games;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    /**
     * Takes no options here, while Play Games' API is typed with GamesOptions.
     */
    public static final Api<Void> API = new Api<>("Games.API");

    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);

    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
