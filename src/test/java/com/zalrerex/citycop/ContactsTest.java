/*
 * Drives the invitation flow from Contactos through Contact_List to sendSMS under Robolectric,
 * with a fake address book registered as the contacts provider and an SmsManager shadow that
 * records each message. Each runtime permission is granted through allow, which replays the
 * screen's last request as granted, so the screen's own permission callback carries the flow on.
 * The checks cover the list showing a contact once although it has two rows, undoing a pick by
 * tapping it again, numbers losing their spaces, and one SMS per chosen contact.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerex.citycop.ui.Contact_List;
import com.zalrerex.citycop.ui.Contactos;
import com.zalrerex.citycop.ui.sendSMS;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Invite the phone's contacts by SMS, or Facebook friends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactsTest.SentSms.class)
public class ContactsTest extends AppTestSupport {

    /** Keeps every SMS sent, not only the last. */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        /**
         * Static, so it outlives a single test; the test clears it before anything is sent.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String scAddress, String text,
                android.app.PendingIntent sentIntent, android.app.PendingIntent deliveryIntent) {
            // One entry per call in the form "destination: text", which is the form the assertions
            // look for.
            sent.add(destination + ": " + text);
        }
    }

    /** The phone's address book. */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only phone-number queries get rows; any other URI is answered with null.
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID});
            c.addRow(new Object[] {"Ana", "600 111 222", 1});
            c.addRow(new Object[] {"Bea", "600 333 444", 2});
            // Bea has two rows under contact id 2, one number with spaces and one without; the
            // test expects the list to show her once, so four rows make three entries.
            c.addRow(new Object[] {"Bea", "600333444", 2});
            c.addRow(new Object[] {"Carl", "600 555 666", 3});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The system asks the user, who allows it. */
    static void allow(android.app.Activity screen) {
        // Takes the permissions and request code from the screen's last request, so it must follow
        // the tap that asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The grant is also recorded on the application, so later checkSelfPermission calls see
        // it.
        shadowOf((Application) context()).grantPermissions(asked.requestedPermissions);
        // A single grant result is passed, which fits the one permission each screen here asks
        // for; sendSMS reads only grantResults[0].
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void chosenContactsGetTheInvitation() throws Exception {
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        // The static list still holds messages from any earlier test.
        SentSms.sent.clear();
        // a phone service made now, so it has the shadow that keeps every message
        ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", ReflectionHelpers.callConstructor(SmsManager.class,
                ClassParameter.from(Context.class, null), ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID)));
        Contactos contactos = start(Contactos.class);
        // Tapping "Phone contacts" asks for READ_CONTACTS first; Contact_List is started only once
        // allow has answered.
        EditProfileTest.view(contactos, "Phone contacts").performClick();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
                shadowOf(contactos).getLastRequestedPermission().requestedPermissions);
        allow(contactos);
        Intent next = nextStarted(contactos);
        assertEquals(Contact_List.class.getName(), next.getComponent().getClassName());
        Contact_List list = start(Contact_List.class, next);

        ListView contacts = list.findViewById(R.id.listcontact);
        assertEquals(3, contacts.getAdapter().getCount());
        assertTrue(texts(contacts).contains("Carl"));
        // Taps rows 0 and 2, then row 1 twice: the second tap on Bea undoes the first, so only Ana
        // and Carl stay chosen, as the names check below expects.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        contacts.performItemClick(contacts.getChildAt(2), 2, 0);
        contacts.performItemClick(contacts.getChildAt(1), 1, 0);
        contacts.performItemClick(contacts.getChildAt(1), 1, 0);
        EditProfileTest.view(list, "Send").performClick();

        // sendSMS gets the picks as the "num" and "name" extras Contact_List built, and shows the
        // names in tvNames.
        sendSMS sms = start(sendSMS.class, nextStarted(list));
        String names = ((TextView) sms.findViewById(R.id.tvNames)).getText().toString();
        assertTrue(names, names.contains("Ana") && names.contains("Carl") && !names.contains("Bea"));
        // Send finds SEND_SMS not granted and asks with code 1; allow answers that request, and
        // the grant path calls enviar.
        EditProfileTest.view(sms, "Send").performClick();
        allow(sms);
        String text = context().getString(R.string.share_download);
        // The numbers arrive without their spaces, e.g. "600 111 222" is sent to as "600111222".
        assertTrue(SentSms.sent.toString(), SentSms.sent.contains("600111222: " + text));
        assertTrue(SentSms.sent.toString(), SentSms.sent.contains("600555666: " + text));
        // Exactly two messages: Bea's number left the selection with her second tap.
        assertEquals(2, SentSms.sent.size());
        // enviar finishes the screen once the loop has sent every message.
        assertTrue(sms.isFinishing());
    }
}
