/*
 * Stores three messages with Bob: one sent by me, then two received. It asks IntimacyManager for
 * the model and waits up to five seconds for the intimacy setting to be saved, then checks the
 * score, the saved JSON, the level and the percent.
 */
package com.fenvirel.im.chat.intimacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.table.SlothMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Intimacy with a user comes from the chat history: each change of speaker scores 10, a
 * repeated speaker 1; the level and percent follow the score.
 */
@RunWith(RobolectricTestRunner.class)
public class IntimacyManagerTest {

    @Test
    public void scoreComesFromChatHistory() throws Exception {
        ImTestServer.login(5103);
        GreenDaoManager.setDbName(5103);
        long bob = 6001;
        String[] talkers = {"me", "bob", "bob"};
        for (int i = 0; i < talkers.length; i++) {
            SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(bob, "m" + i, 0);
            // isSend 1 marks a message from me; 0 marks one from Bob.
            msg.setIsSend(talkers[i].equals("me") ? 1 : 0);
            // Times 1000, 1001 and 1002 keep the order me, Bob, Bob.
            msg.setMsgTime(1000L + i);
            ImDbOpera.getInstance().insertSlothMsg(msg);
        }

        IntimacyModel model = IntimacyManager.getIntimacyModel(bob, null);
        long end = System.currentTimeMillis() + 5000;
        String key = IntimacyManager.INTIMACY_PREFIX + bob;
        // The model is stored as a string setting under INTIMACY_PREFIX plus Bob's id; an empty
        // read means it has not been written yet.
        while (ImDbOpera.getInstance().getStringSetting(key, "").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Traced: the first message scores 10, the switch to Bob scores 10, and Bob again scores
        // 1, for 21.
        assertEquals(10 + 10 + 1, model.getScore());
        assertTrue(ImDbOpera.getInstance().getStringSetting(key, "").contains("\"score\":21"));
        // A score of 21 maps to level 0 and percent 2.
        assertEquals(0, IntimacyManager.calculateNum(model.getScore()));
        assertEquals(2, IntimacyManager.calculatePercent(model.getScore()));
    }
}
