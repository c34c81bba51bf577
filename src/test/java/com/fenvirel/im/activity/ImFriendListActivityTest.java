package com.fenvirel.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.Contact;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * P3-10/P3-11: the contacts screen (as BaseFlutterActivity "onContactsClick" opens it) lists the
 * stored friends on its first tab; tapping a friend opens that friend's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ImFriendListActivityTest {
    private static final long FRIEND = 7501L;

    @Test
    public void friendIsListedAndTapOpensProfile() throws Exception {
        GreenDaoManager.setDbName(5501);
        Contact contact = new Contact();
        contact.setUserId(FRIEND);
        contact.setNickname("Alice");
        contact.setType(Contact.TYPE_FRI);
        contact.setFlag(Contact.FLAG_USER);
        ImDbOpera.getInstance().insertContact(contact);

        ImFriendListActivity activity = Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImFriendListActivity.class)).setup().get();
        ListView list = null;
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            list = activity.findViewById(R.id.im_fri_listview);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(list);
        assertTrue(list.getAdapter().getCount() > 0);

        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && ((Contact) item).getUserId() == FRIEND) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(null, position, position);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FRIEND, started.getLongExtra("user_id", 0));
    }
}
