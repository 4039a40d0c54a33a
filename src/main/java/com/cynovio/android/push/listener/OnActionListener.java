package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * Push service action listener interface.
 */
public interface OnActionListener extends PushListener {
    /**
     * When receive push action is called.
     *
     * @param pushAction The {@link PushAction}.
     */
    void onAction(@NonNull PushAction pushAction);
}
