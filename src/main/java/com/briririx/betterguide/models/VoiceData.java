/*
 * Holds three String name lists and three Double sum lists, grouped as cleanse, nutrition and
 * organs, each starting as an empty ArrayList. Getters return the live lists. Setters store the
 * caller's list directly, so after a set both sides share one list. Nothing here keeps a name list
 * the same length as its sum list.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VoiceData {

    /**
     * Every list starts empty, not null, so a new VoiceData can be read without null checks until
     * a setter stores null.
     */
    private List<String> nameCleanse = new ArrayList<>();
    private List<Double> sumNutrition = new ArrayList<>();
    private List<Double> sumCleanse = new ArrayList<>();
    private List<String> nameNutrition = new ArrayList<>();
    private List<String> nameOrgans = new ArrayList<>();
    private List<Double> sumOrgans = new ArrayList<>();

    public VoiceData() {
    }

    public List<String> getNameCleanse() {
        return nameCleanse;
    }

    public void setNameCleanse(List<String> nameCleanse) {
        // Keeps the given reference as is, so later changes the caller makes to that list show up
        // here, and a null argument makes the getter return null.
        this.nameCleanse = nameCleanse;
    }

    public List<Double> getSumNutrition() {
        return sumNutrition;
    }

    public void setSumNutrition(List<Double> sumNutrition) {
        // Same rule as the name setters: the caller's list is shared, not copied.
        this.sumNutrition = sumNutrition;
    }

    public List<Double> getSumCleanse() {
        return sumCleanse;
    }

    public void setSumCleanse(List<Double> sumCleanse) {
        this.sumCleanse = sumCleanse;
    }

    public List<String> getNameNutrition() {
        return nameNutrition;
    }

    public void setNameNutrition(List<String> nameNutrition) {
        this.nameNutrition = nameNutrition;
    }

    public List<String> getNameOrgans() {
        return nameOrgans;
    }

    public void setNameOrgans(List<String> nameOrgans) {
        this.nameOrgans = nameOrgans;
    }

    public List<Double> getSumOrgans() {
        return sumOrgans;
    }

    public void setSumOrgans(List<Double> sumOrgans) {
        this.sumOrgans = sumOrgans;
    }
}
