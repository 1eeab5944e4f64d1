package com.zalrerex.citycop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;


import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the start-up and sign-in tests share: users at the back end, offline, dialogs, views by text. */
public abstract class SignInTestSupport extends AppTestSupport {
    private static int accounts;

    /** A new name for a user of this run. */
    protected static String newName() {
        return "u" + (++accounts) + "x" + System.nanoTime() % 1000000;
    }

    /** Registers a user at the back end only, with e-mail name@mail.test. */
    protected static String register(String password) throws Exception {
        String name = newName();
        call("{\"method\":\"registration_email\",\"username\":\"" + name + "\",\"password\":\"" + password
                + "\",\"email_id\":\"" + name + "@mail.test\",\"facebook_id\":\"\"}");
        return name;
    }

    /** A field of the back end's user with this name. */
    protected static String backendUser(String name, String field) {
        for (Object user : ReflectionHelpers.<java.util.Map<Integer, ?>>getField(backend, "users").values()) {
            if (name.equals(ReflectionHelpers.getField(user, "username"))) {
                return ReflectionHelpers.getField(user, field);
            }
        }
        return null;
    }

    protected static String string(int id) {
        return context().getString(id);
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a dialog with this message. */
    protected static void waitForDialog(String message) {
        waitUntil(() -> message.equals(dialogText()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

}
