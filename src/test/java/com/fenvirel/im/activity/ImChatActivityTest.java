package com.fenvirel.im.activity;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * P3-04: the chat with a friend opens the way ActivityNavigator.openChat starts it ("receiverId");
 * a typed text is sent: stored in the IM database, shown in the list, the input emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatActivityTest {
    private static final long FRIEND = 7301L;

    @Test
    public void typedTextIsSentStoredAndShown() throws Exception {
        ImTestServer.freshChatManager();
        GreenDaoManager.setDbName(5301);
        storeFriend(FRIEND, "Alice");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class).putExtra("receiverId", FRIEND);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.p3_chat_input);
        input.setText("hello there");
        activity.findViewById(R.id.p3_chat_send).performClick();

        // a new chat also stores the platform's conduct notice: the sent text is the one looked for
        SlothMsg sent = null;
        for (int i = 0; i < 50 && (sent == null || input.length() > 0); i++) {
            ShadowLooper.idleMainLooper();
            List<SlothMsg> stored = ImDbOpera.getInstance().loadMoreSlothMsg(FRIEND, 0, 10);
            for (SlothMsg m : stored == null ? java.util.Collections.<SlothMsg>emptyList() : stored) {
                if ("hello there".equals(m.getContent()) && activity.messageAdapter.getCount() > 0) {
                    sent = m;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(sent);
        assertEquals(1, (int) sent.getIsSend());
        ListView list = activity.findViewById(R.id.p3_chat_list);
        assertTrue(list.getAdapter().getCount() >= 1);
        assertEquals("", input.getText().toString());
    }
}
