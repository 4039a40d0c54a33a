package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of a game activity that signs in to Google Play Games through a {@link GameHelper}.
 */
public abstract class BaseGameActivity extends Cocos2dxActivity {
    protected GameHelper mHelper;

    /**
     * @return the activity's game helper, made on first use
     */
    public GameHelper getGameHelper() {
        // Created on the first call and kept for the activity's lifetime.
        if (mHelper == null) {
            mHelper = new GameHelper(this);
        }
        return mHelper;
    }

    protected boolean isSignedIn() {
        // False before the helper exists, and it does not create one.
        return mHelper != null && mHelper.isSignedIn();
    }
}
