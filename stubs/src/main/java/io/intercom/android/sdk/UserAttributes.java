// Stand-in for io.intercom.android.sdk.UserAttributes (a support-chat service): the attributes sent
// for the current user.
package io.intercom.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAttributes {

    final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static class Builder {

        private final Map<String, Object> attributes = new LinkedHashMap<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        /**
         * Custom keys share one map with name and email here, while Intercom keeps custom
         * attributes apart.
         */
        public Builder withCustomAttribute(String key, Object attribute) {
            attributes.put(key, attribute);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new LinkedHashMap<>(attributes));
        }
    }
}
