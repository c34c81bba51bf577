/*
 * Builds XiaomiPushMessageActivity with string extras like those a vendor push delivers. It checks
 * that the activity starts MainActivity with push_flag 1 and a PushMessageData parsed from those
 * strings, then finishes.
 */
package com.fenvirel.msgpush.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvirel.synchfun.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import pushmodel.PushMessageData;

/**
 * Opening the app from a vendor push of a troop chat message: the push activity hands the
 * message (type 9059, troop, sender, troop id) to MainActivity and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPushMessageActivityTest {

    @Test
    public void chatPushOpensMainActivityWithMessage() {
        // Every extra is a string. The assertions show the parsing: "9059" becomes type 9059,
        // is_troop "1" becomes chat type 1, receiver_id becomes group id 7001 and sender_id
        // becomes user id 6001.
        Intent push = new Intent().putExtra("type", "9059").putExtra("sender_id", "6001")
                .putExtra("receiver_id", "7001").putExtra("is_troop", "1");
        XiaomiPushMessageActivity activity = Robolectric.buildActivity(XiaomiPushMessageActivity.class, push).setup().get();

        // Robolectric records the started activity instead of launching it, and this takes the
        // oldest recorded intent.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("push_flag", 0));
        PushMessageData data = next.getParcelableExtra("push_data");
        assertEquals(9059, data.getType());
        assertEquals(1, data.getChatType());
        assertEquals(7001L, data.getGroupId());
        assertEquals(6001L, data.getUserId());
        assertTrue(activity.isFinishing());
    }
}
