/*
 * Stores one friend in its own IM database, opens ImFriendListActivity, and polls until that
 * friend shows up as a Contact in the list. It then clicks that row and checks that the next
 * started activity carries the friend's id as user_id. The position is searched for on each poll,
 * because the adapter may be unset or still empty when setup returns.
 */
package com.fenvirel.im.activity;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.table.Contact;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The contacts screen (as BaseFlutterActivity "onContactsClick" opens it) lists the
 * stored friends on its first tab; tapping a friend opens that friend's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ImFriendListActivityTest {
    private static final long FRIEND = 7501L;

    @Test
    public void friendIsListedAndTapOpensProfile() throws Exception {
        // Database number 5501 is used by no other test shown, so rows stored elsewhere do not
        // appear in this list.
        GreenDaoManager.setDbName(5501);
        storeFriend(FRIEND, "Alice");
        // the contacts are read from the database afresh, as in a new process
        com.fenvirel.im.chat.ManagerContact.clearContacts();

        ImFriendListActivity activity = Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImFriendListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.im_fri_listview);
        assertNotNull(list);
        // A one-element array lets the lambda record the position; it stays -1 until the friend is
        // found, which keeps waitFor polling.
        int[] at = {-1};
        com.fenvirel.im.ImTestServer.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Contact && ((Contact) item).getUserId() == FRIEND) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        int position = at[0];
        list.performItemClick(null, position, position);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FRIEND, started.getLongExtra("user_id", 0));
    }
}
