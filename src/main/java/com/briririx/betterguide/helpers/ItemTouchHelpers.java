package com.briririx.betterguide.helpers;

import android.view.animation.Interpolator;

public class ItemTouchHelpers
{
    /**
     * 2 to the power of the input: it grows smoothly from 1 at 0 to 2 at 1.
     */
    public final static Interpolator EXPONENTIAL_INTERPOLATOR  = input -> (float) Math.pow(2, input);
    public final static Interpolator DECELERATE_INTERPOLATOR = input -> {
        // quintic ease-out: (t - 1)^5 + 1
        float x = input - 1.0f;
        return x * (x * x * x * x) + 1.0f;
    };
}
