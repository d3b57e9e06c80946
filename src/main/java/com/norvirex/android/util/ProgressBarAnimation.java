/*
 * Moves a ProgressBar's progress in a straight line from a start value to an end value. The
 * framework calls applyTransformation on each frame with the interpolated time, and that call sets
 * the bar directly.
 */
package com.norvirex.android.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/** Moves a ProgressBar's value from one number to another over the animation's duration. */
public class ProgressBarAnimation extends Animation {
    private final ProgressBar progressBar;
    private final int from;
    private final int to;

    public ProgressBarAnimation(ProgressBar progressBar, int from, int to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // From 20 to 80 at time 0.5 this gives 20 + 60 * 0.5 = 50. The cast drops any fraction.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
