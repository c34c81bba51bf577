package com.fenvirel.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.Contact;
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
        GreenDaoManager.setDbName(5301);
        Contact contact = new Contact();
        contact.setUserId(FRIEND);
        contact.setNickname("Alice");
        contact.setType(Contact.TYPE_FRI);
        contact.setFlag(Contact.FLAG_USER);
        ImDbOpera.getInstance().insertContact(contact);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class).putExtra("receiverId", FRIEND);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.p3_chat_input);
        input.setText("hello there");
        activity.findViewById(R.id.p3_chat_send).performClick();

        List<SlothMsg> stored = null;
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            stored = ImDbOpera.getInstance().loadMoreSlothMsg(FRIEND, 0, 10);
            if (stored != null && !stored.isEmpty() && activity.messageAdapter.getCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(stored);
        assertEquals(1, stored.size());
        assertEquals("hello there", stored.get(0).getContent());
        ListView list = activity.findViewById(R.id.p3_chat_list);
        assertTrue(list.getAdapter().getCount() >= 1);
        assertEquals("", input.getText().toString());
    }
}
