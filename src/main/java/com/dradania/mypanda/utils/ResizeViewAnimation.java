/*
 * Animates a view's height by writing an interpolated value into its layout params on each frame
 * and then asking for a new layout.
 */
package com.dradania.mypanda.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout height from startHeight to targetHeight over the animation's duration.
 */
public class ResizeViewAnimation extends Animation {
    private final View mView;
    private final int mTargetHeight;
    private final int mStartHeight;

    /**
     * The target height comes before the start height in this constructor.
     */
    public ResizeViewAnimation(View view, int targetHeight, int startHeight) {
        mView = view;
        mTargetHeight = targetHeight;
        mStartHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 100, target 300 and interpolatedTime 0.5 give 100 + 200 × 0.5 = 200;
        // the int cast truncates toward zero.
        mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
