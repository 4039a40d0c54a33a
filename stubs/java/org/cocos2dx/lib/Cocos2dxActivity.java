// Stand-in for the cocos2d-x engine's base activity (not served here): a plain view instead of the GL view, no native library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    /** The running activity, set in onCreate. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // The engine shows its GL surface here; a plain frame takes its place.
        setContentView(new FrameLayout(this));
    }
}
