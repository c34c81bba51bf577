/*
 * Stores two friend contacts and runs ImSearchHelp.searchContact twice. Each callback is collected
 * through a blocking queue, and each result is taken with a five-second poll because it may arrive
 * later.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.table.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A local friend search finds friends by name part; a key nobody matches finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSearchHelpTest {

    @Test
    public void findsFriendsByNamePart() throws Exception {
        ImTestServer.login(5109);
        GreenDaoManager.setDbName(5109);
        for (String name : new String[]{"Bobby", "Alice"}) {
            Contact c = new Contact();
            // Bobby gets user id 6010 and Alice gets 6011.
            c.setUserId(name.equals("Bobby") ? 6010L : 6011L);
            c.setNickname(name);
            c.setType(Contact.TYPE_FRI);
            c.setFlag(Contact.FLAG_USER);
            ImDbOpera.getInstance().insertContact(c);
        }
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        // The callback keeps only the success flag and the list; its third argument is ignored.
        ImSearchHelp.OnSearchFinished finished = (success, list, more) -> results.add(new Object[]{success, list});

        // "obb" occurs inside "Bobby" but not inside "Alice", so exactly one contact is expected.
        ImSearchHelp.searchContact("obb", 0, true, finished);
        Object[] found = results.poll(5, TimeUnit.SECONDS);
        assertEquals(true, found[0]);
        List<?> contacts = (List<?>) found[1];
        assertEquals(1, contacts.size());
        assertEquals("Bobby", ((Contact) contacts.get(0)).getNickname());

        ImSearchHelp.searchContact("zzz", 0, true, finished);
        // No stored name contains "zzz", so the callback must report false. If no callback arrives
        // within five seconds, poll returns null and indexing it fails the test.
        assertFalse((Boolean) results.poll(5, TimeUnit.SECONDS)[0]);
    }
}
