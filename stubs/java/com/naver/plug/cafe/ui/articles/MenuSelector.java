// Stand-in for the cafe SDK's menu selector (not served here): only its listener type.
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

public final class MenuSelector {

    private MenuSelector() {
    }

    public interface OnMenuSelectListener {
        void onSelect(Menu menu);
    }
}
