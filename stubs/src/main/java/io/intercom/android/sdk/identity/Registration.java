// Stand-in for io.intercom.android.sdk.identity.Registration (a support-chat service): the identity
// a user is registered under.
package io.intercom.android.sdk.identity;

public class Registration {

    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }
}
