// Stand-in for Intercom's Registration: the user id an identified user is registered with.
package io.intercom.android.sdk.identity;

public class Registration {

    public String userId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
