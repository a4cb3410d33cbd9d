/*
 * Declares a read and a write accessor for each field of a journey history record, pairing every
 * realmGet$ method with a realmSet$ method of the same value type.
 */
package io.realm;

public interface JourneyHistoryRealmRealmProxyInterface {
    public String realmGet$journeyId();
    public void realmSet$journeyId(String value);
    public String realmGet$historyId();
    public void realmSet$historyId(String value);
    /**
     * The date is a plain long, with no unit or time zone fixed here.
     */
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$subDescription();
    public void realmSet$subDescription(String value);
    public String realmGet$imageName();
    public void realmSet$imageName(String value);
    public String realmGet$journeyName();
    public void realmSet$journeyName(String value);
}
