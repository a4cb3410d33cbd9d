/*
 * Declares getter and setter pairs for a journey step's id, name, journey id and integer order.
 */
package io.realm;

public interface JourneyStepRealmRealmProxyInterface {
    public String realmGet$stepId();
    public void realmSet$stepId(String value);
    public String realmGet$stepName();
    public void realmSet$stepName(String value);
    public String realmGet$journeyId();
    public void realmSet$journeyId(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
}
