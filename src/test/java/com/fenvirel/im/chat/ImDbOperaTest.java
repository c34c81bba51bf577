/*
 * Two Robolectric tests run ImDbOpera against a per-user database. Each test first logs in a
 * different user id and points GreenDaoManager at that id, so the two tests do not share rows. The
 * first test writes a message, a contact and integer settings and reads each one back. The second
 * checks that update, delete and conversation removal each return true.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.im.table.SlothMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IM data goes into the user's greenDAO database and comes back: a message, a contact and
 * key/value settings (upsert keeps one row per key).
 */
@RunWith(RobolectricTestRunner.class)
public class ImDbOperaTest {

    @Test
    public void messageContactAndSettingsAreStoredAndReadBack() {
        ImTestServer.login(5101);
        // The database name is set to the logged-in id before ImDbOpera is used, so every row
        // below goes to user 5101's database.
        GreenDaoManager.setDbName(5101);
        ImDbOpera db = ImDbOpera.getInstance();

        SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(6001, "stored text", 0);
        db.insertSlothMsg(msg);
        // The message is read back by the unique id the factory gave it, not by a row id.
        SlothMsg back = db.getSlothMsgByUuid(msg.getMsgUniqueId());
        assertNotNull(back);
        assertEquals("stored text", back.getContent());
        assertEquals(6001L, (long) back.getConversationId());

        Contact contact = new Contact();
        contact.setUserId(6001L);
        contact.setNickname("Bob");
        contact.setType(Contact.TYPE_FRI);
        contact.setFlag(Contact.FLAG_USER);
        db.insertContact(contact);
        assertEquals("Bob", db.getContact(6001).getNickname());

        // No row exists for unit_key yet, so the default 7 passed in comes back.
        assertEquals(7, db.getIntegerSetting("unit_key", 7));
        db.updateIntegerSetting("unit_key", 3);
        // A second update on the same key: the read below must give the later value, 4.
        db.updateIntegerSetting("unit_key", 4);
        assertEquals(4, db.getIntegerSetting("unit_key", 7));
        // For a missing key the null default passes through unchanged.
        assertNull(db.getStringSetting("absent_key", null));
    }

    @Test
    public void successfulGroupAndConversationChangesReportSuccess() {
        ImTestServer.login(5102);
        GreenDaoManager.setDbName(5102);
        ImDbOpera db = ImDbOpera.getInstance();

        FriendGroup group = new FriendGroup();
        group.setGroupId(31L);
        group.setGroupName("Work");
        db.insertFriendGroup(group);
        // The rename is made on the same object that was inserted, so the update targets group 31.
        group.setGroupName("Office");
        assertTrue(db.updateFriendGroup(group));
        assertTrue(db.deleteFriendGroup(group));

        // A message to 6002 is stored first, so conversation 6002 exists when deleteConv runs.
        db.insertSlothMsg(SlothMsgFactory.createSendTextSlothMsg(6002, "to delete", 0));
        assertTrue(db.deleteConv(6002L));
    }
}
