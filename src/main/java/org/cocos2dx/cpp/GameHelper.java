package org.cocos2dx.cpp;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the Google API client that the game's Play Games calls (achievements) go through.
 */
public class GameHelper {
    private final GoogleApiClient apiClient;

    public GameHelper(Activity activity) {
        // Built with the activity, but not connected until onStart.
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * Signs in to Play Games by connecting the client, unless it is connected already.
     */
    public void onStart(Activity activity) {
        // connect() is asynchronous, so isSignedIn() can still be false right after this call.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }
}
