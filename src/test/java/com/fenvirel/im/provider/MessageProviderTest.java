/*
 * Fills the message database of one user with two text messages and then reads them back through
 * MessageProvider with a ContentResolver, as another process would.
 */
package com.fenvirel.im.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothMsgFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Other processes read the message count and the message rows through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {

    @Test
    public void countsAndListsStoredMessages() {
        // Logs in as user 5102 and points the database at that user, so the inserts below and the
        // provider's queries use the same store.
        ImTestServer.login(5102);
        GreenDaoManager.setDbName(5102);
        ImDbOpera.getInstance().insertSlothMsg(SlothMsgFactory.createSendTextSlothMsg(6001, "one", 0));
        ImDbOpera.getInstance().insertSlothMsg(SlothMsgFactory.createSendTextSlothMsg(6001, "two", 0));
        // Registers the provider under its authority in Robolectric; without this, the resolver
        // queries have no provider to reach.
        Robolectric.setupContentProvider(MessageProvider.class, MessageProvider.AUTHORITY);

        // Try-with-resources closes each cursor even when an assertion inside it fails.
        try (Cursor total = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MessageProvider.MSG_TOTAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(total.moveToFirst());
            // The total comes back in a column named "value"; two inserts give 2.
            assertEquals(2, total.getLong(total.getColumnIndex("value")));
        }
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MessageProvider.MSG_SEARCH_CONTENT_URI, new String[]{"CONTENT"}, "CONTENT = ?", new String[]{"two"}, null)) {
            assertEquals(1, rows.getCount());
        }
    }
}
