// Stand-in for io.intercom.android.sdk.Intercom (a support-chat service): keeps the registered user
// and attributes; there is no chat to open, so nothing is shown and nothing is unread.
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Intercom {

    private static final String TAG = "Intercom";
    private static final Intercom client = new Intercom();

    private Registration user;
    private final Map<String, Object> userAttributes = new LinkedHashMap<>();

    public static Intercom client() {
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        user = registration;
        Log.i(TAG, "Registered " + registration.getEmail());
    }

    public synchronized void updateUser(UserAttributes attributes) {
        userAttributes.putAll(attributes.attributes);
        Log.i(TAG, "User attributes " + userAttributes);
    }

    public synchronized void logout() {
        user = null;
        userAttributes.clear();
        Log.i(TAG, "Logged out");
    }

    // Without the chat service no conversation ever starts, so none is unread.
    public int getUnreadConversationCount() {
        return 0;
    }

    /**
     * Only logs here; Intercom's SDK opens its conversations screen.
     */
    public synchronized void displayConversationsList() {
        Log.i(TAG, "Conversations list for " + (user != null ? user.getEmail() : "no user"));
    }

    public void handlePushMessage() {
        Log.i(TAG, "No push message to show");
    }
}
