package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One result of a single item over time, an element of the "history" array of api_sortHistory:
 * the same fields as a History row.
 */
@Keep
public class ParticularItem extends History {
}
