package com.fenvirel.custom.share;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.fenvirel.AppSteps;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.ApiServer;
import standin.StandIns;

/**
 * Inviting phone contacts. The phone book holds Ann (not signed up) and Bob (signed up).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLocalContactActivityTest {

    /** The phone's contacts, as the contacts provider answers them. */
    public static class PhoneBook extends AppSteps.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{selection.endsWith("=1") ? "139 0000-1111" : "18600000220"});
                return phones;
            }
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            people.addRow(new Object[]{"1", "Ann", 1});
            people.addRow(new Object[]{"2", "Bob", 1});
            return people;
        }
    }

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    static String invited() {
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if ("api/diy/update_invite_list".equals(r.get("path"))) {
                    return String.valueOf(((Map<?, ?>) r.get("params")).get("telephone_list"));
                }
            }
        }
        return null;
    }

    @Test
    public void bobIsMarkedSignedUpAndAnnIsInvited() throws Exception {
        signUp("18600000220");
        signUp("18600000230");
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteLocalContactActivity invite = Robolectric.buildActivity(InviteLocalContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteLocalContactActivity.class)).setup().get();
        ListView list = invite.findViewById(R.id.fg);
        await(() -> list.getAdapter().getCount() == 2 && (((InviteLocalContactAdapter) list.getAdapter()).getItem(0).isSelected()
                || ((InviteLocalContactAdapter) list.getAdapter()).getItem(1).isSelected()));
        InviteLocalContactAdapter rows = (InviteLocalContactAdapter) list.getAdapter();
        int ann = "Ann".equals(rows.getItem(0).getGroup().getName()) ? 0 : 1;
        assertTrue(rows.getItem(1 - ann).isSelected());
        View annRow = rows.getView(ann, null, list);
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.ag).getVisibility());
        annRow.performClick();
        invite.findViewById(R.id.title_right_text).performClick();
        await(() -> invited() != null);
        assertEquals("[13900001111]", invited());
    }

    @Test
    public void withoutThePermissionThePanelShowsAndTheAllowButtonAsksForIt() throws Exception {
        ActivityController<InviteLocalContactActivity> screen = Robolectric.buildActivity(InviteLocalContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteLocalContactActivity.class)).create();
        InviteLocalContactActivity invite = screen.get();
        View panel = invite.findViewById(R.id.s);
        View allow = invite.findViewById(R.id.t);
        // The check's own thread hands the panel to the main thread: until the main looper runs,
        // the panel is still hidden and the button still unbound.
        for (int i = 0; i < 200 && Shadows.shadowOf(Looper.getMainLooper()).isIdle() && !allow.hasOnClickListeners(); i++) {
            Thread.sleep(50);
        }
        assertEquals("panel shown off the main thread", View.GONE, panel.getVisibility());
        assertFalse("button bound off the main thread", allow.hasOnClickListeners());
        screen.start().postCreate(null).resume().visible();
        await(allow::hasOnClickListeners);
        assertEquals(View.VISIBLE, panel.getVisibility());
        allow.performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, Shadows.shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);
    }
}
