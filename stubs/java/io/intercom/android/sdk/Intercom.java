// Stand-in for Intercom's client: keeps what the app gives it (user, attributes, visibility,
// events, the last push) and shows no Intercom screen; displayConversationsList only counts.
package io.intercom.android.sdk;

import android.app.Application;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility { VISIBLE, GONE }

    private static Intercom client;

    private final Application mApplication;
    private final String mApiKey;
    private final String mAppId;

    public Registration registration;
    public final Map<String, Object> attributes = new HashMap<String, Object>();
    public Visibility inAppMessageVisibility;
    public Visibility launcherVisibility;
    /**
     * Event name -> metadata (null when none was given), in the order logged.
     */
    public final List<Map.Entry<String, Map<String, ?>>> loggedEvents = new ArrayList<Map.Entry<String, Map<String, ?>>>();
    public int conversationsListShown;
    /**
     * Data of the last Intercom push not yet opened by handlePushMessage.
     */
    public Map<String, String> pendingPush;

    private Intercom(Application application, String apiKey, String appId) {
        mApplication = application;
        mApiKey = apiKey;
        mAppId = appId;
    }

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(application, apiKey, appId);
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.attributes);
    }

    /**
     * Forgets the user and their attributes.
     */
    public void reset() {
        registration = null;
        attributes.clear();
    }

    public void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Map<String, ?> metaData) {
        loggedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, ?>>(name, metaData));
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
