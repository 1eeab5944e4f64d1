// Stand-in for Intercom's client: keeps the user's attributes and the last push that the app gives
// it and shows no Intercom screen; displayConversationsList only counts. Users, visibility and
// events are ignored.
package io.intercom.android.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility { VISIBLE, GONE }

    private static Intercom client;

    public final Map<String, Object> attributes = new HashMap<String, Object>();
    public int conversationsListShown;
    /**
     * Data of the last Intercom push not yet opened by handlePushMessage.
     */
    public Map<String, String> pendingPush;

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.attributes);
    }

    /**
     * Forgets the user's attributes.
     */
    public void reset() {
        attributes.clear();
    }

    public void setInAppMessageVisibility(Visibility visibility) {
    }

    public void setLauncherVisibility(Visibility visibility) {
    }

    public void logEvent(String name) {
    }

    public void logEvent(String name, Map<String, ?> metaData) {
    }

    public void displayConversationsList() {
        conversationsListShown++;
    }

    /**
     * Opens the conversation of a pending push: counted as a shown conversations list.
     */
    public void handlePushMessage() {
        if (pendingPush != null) {
            pendingPush = null;
            conversationsListShown++;
        }
    }
}
