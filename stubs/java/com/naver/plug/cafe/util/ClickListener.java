// Stand-in for the cafe SDK's click listener base (not served here).
package com.naver.plug.cafe.util;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {

    public ClickListener() {
    }
}
