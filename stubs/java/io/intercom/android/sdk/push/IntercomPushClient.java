// Stand-in for Intercom's IntercomPushClient: recognises Intercom's pushes and hands them to the
// Intercom client, which keeps them; no notification is shown.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

import io.intercom.android.sdk.Intercom;

public class IntercomPushClient {

    /**
     * Intercom's pushes carry "receiver" = "intercom_sdk".
     */
    public boolean isIntercomPush(Map<String, String> data) {
        return "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        Intercom.client().pendingPush = data;
    }
}
