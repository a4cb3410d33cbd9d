package com.briririx.betterguide.helpers;

import android.view.animation.Interpolator;

public class ItemTouchHelpers
{
    /**
     * Casting to int floors the result, so this returns 1 for inputs in [0, 1) and 2 at 1.
     */
    public final static Interpolator EXPONENTIAL_INTERPOLATOR  = input -> (int) Math.pow(2, input);
    public final static Interpolator DECELERATE_INTERPOLATOR = input -> {
        // quintic ease-out: (t - 1)^5 + 1
        float x = input - 1.0f;
        return x * (x * x * x * x) + 1.0f;
    };
}
