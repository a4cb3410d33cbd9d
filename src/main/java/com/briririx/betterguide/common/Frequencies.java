package com.briririx.betterguide.common;

import com.briririx.betterguide.models.ItemModal;

import java.util.ArrayList;

/**
 * Frequency rows of the custom journey being edited, kept for the session; a new login starts
 * with an empty list.
 */
public class Frequencies {
    /**
     * Static and shared: every caller sees and changes this one list.
     */
    public static ArrayList<ItemModal> frequencyItems = new ArrayList<>();
}
