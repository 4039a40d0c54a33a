/*
 * A view that shows an animated loading drawable as its background and ties the animation to
 * visibility. Starting is deferred: initialization and startAnimation only set animationRequested,
 * and onDraw calls start() on the next draw, while stopAnimation stops at once. setVisibility
 * routes real visibility changes to these two methods.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.naver.glink.android.sdk.R;

public class PlugProgressbar extends View {
    private Drawable drawable;
    private boolean animationRequested;

    public PlugProgressbar(Context context) {
        super(context);
        initDrawable(context);
    }

    public PlugProgressbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    public PlugProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context);
    }

    /**
     * Setting the flag here means the first draw starts the animation without an explicit start
     * call.
     */
    private void initDrawable(Context context) {
        drawable = context.getResources().getDrawable(R.drawable.loading_progress);
        setBackground(drawable);
        animationRequested = true;
    }


    private void updateDrawableState() {
        int[] state = getDrawableState();
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(state);
        }
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(state);
        }
    }


    void startAnimation() {
        // A hidden view is not drawn, so a request set now would sit unused until it becomes
        // visible again.
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (drawable instanceof Animatable) {
            animationRequested = true;
        }

        postInvalidate();
    }


    void stopAnimation() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
            animationRequested = false;
        }

        postInvalidate();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animationRequested && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
            animationRequested = false;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stretches the drawable over the whole view; for a 48-pixel square the bounds become 0,0
        // to 48,48.
        drawable.setBounds(0, 0, w, h);
    }


    @Override
    public void setVisibility(int v) {
        // Acts only on a real change, so repeated calls with the same value neither restart nor
        // stop the animation again.
        if (getVisibility() != v) {
            super.setVisibility(v);

            if (v == GONE || v == INVISIBLE) {
                stopAnimation();
            } else {
                startAnimation();
            }
        }
    }
}
