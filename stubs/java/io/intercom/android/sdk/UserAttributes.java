// Stand-in for Intercom's UserAttributes: named user attributes (email, name and custom ones) in
// one map.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {

    final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static class Builder {

        private final Map<String, Object> mAttributes = new HashMap<String, Object>();

        public Builder withEmail(String email) {
            mAttributes.put("email", email);
            return this;
        }

        public Builder withName(String name) {
            mAttributes.put("name", name);
            return this;
        }

        /**
         * Custom attributes share one flat map with email and name; Intercom keeps custom
         * attributes separate.
         */
        public Builder withCustomAttribute(String key, Object value) {
            mAttributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(mAttributes);
        }
    }
}
