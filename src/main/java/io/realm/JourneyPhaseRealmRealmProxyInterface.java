/*
 * Declares matching realmGet$ and realmSet$ accessors for each field of a journey phase, which
 * refers to a step and a journey by string ids and carries timing, ordering and flag values.
 */
package io.realm;

public interface JourneyPhaseRealmRealmProxyInterface {
    public String realmGet$stepId();
    public void realmSet$stepId(String value);
    public String realmGet$phaseId();
    public void realmSet$phaseId(String value);
    public String realmGet$journeyId();
    public void realmSet$journeyId(String value);
    /**
     * The three length values are independent doubles, and nothing here keeps the total in step
     * with the other two.
     */
    public double realmGet$lengthSeconds();
    public void realmSet$lengthSeconds(double value);
    public double realmGet$lengthSecondsChildPhase();
    public void realmSet$lengthSecondsChildPhase(double value);
    public double realmGet$lengthSecondsTotal();
    public void realmSet$lengthSecondsTotal(double value);
    /**
     * hz is stored as text, not as a number.
     */
    public String realmGet$hz();
    public void realmSet$hz(String value);
    public boolean realmGet$isClosing();
    public void realmSet$isClosing(boolean value);
    public boolean realmGet$isVoiceAnalysis();
    public void realmSet$isVoiceAnalysis(boolean value);
    public boolean realmGet$isParentPhase();
    public void realmSet$isParentPhase(boolean value);
    public String realmGet$phaseName();
    public void realmSet$phaseName(String value);
    public int realmGet$repeat();
    public void realmSet$repeat(int value);
    public int realmGet$order();
    public void realmSet$order(int value);
}
