/*
 * Exposes three text fields and an int as public fields with no accessors. The empty constructor
 * leaves the texts null and the number 0.
 */
package com.briririx.betterguide.models;

public class SettingModel {
    public String primaryText;
    public String secondaryText;
    public String tertiaryText;
    public int number;

    public SettingModel()
    {

    }
}
