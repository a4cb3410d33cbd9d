/*
 * Declares a getter and setter pair for each field of a journey: its id and display text, added
 * and modified dates, custom and sharing details, ordering, itinerary text and several boolean
 * flags.
 */
package io.realm;

public interface JourneyRealmRealmProxyInterface {
    public String realmGet$journeyId();
    public void realmSet$journeyId(String value);
    public String realmGet$journeyName();
    public void realmSet$journeyName(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$subDescription();
    public void realmSet$subDescription(String value);
    public String realmGet$imageName();
    public void realmSet$imageName(String value);
    /**
     * Both dates are plain long values, and no ordering between added and modified is enforced
     * here.
     */
    public long realmGet$dateAdded();
    public void realmSet$dateAdded(long value);
    public long realmGet$dateModified();
    public void realmSet$dateModified(long value);
    public boolean realmGet$isCustom();
    public void realmSet$isCustom(boolean value);
    public boolean realmGet$isShared();
    public void realmSet$isShared(boolean value);
    /**
     * sharedBy and customProfileId are independent strings, so nothing here ties them to isShared
     * or isCustom being true.
     */
    public String realmGet$sharedBy();
    public void realmSet$sharedBy(String value);
    public String realmGet$customProfileId();
    public void realmSet$customProfileId(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public String realmGet$itinerary();
    public void realmSet$itinerary(String value);
    public boolean realmGet$beta();
    public void realmSet$beta(boolean value);
    public boolean realmGet$isProtected();
    public void realmSet$isProtected(boolean value);
}
