/*
 * Drives the filters through real chat paths. A room chat screen built by Robolectric sends an
 * @-mention containing a listed word, and a received text body is stored via InsertToDb. Word
 * lists are set as system properties, and the filter singletons are nulled before and after each
 * test so they reload. Each test then polls the IM database until the message appears and checks
 * the stored text.
 */
package app.text.filter;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.MsgEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The word filters and the contact masker where the chat code calls them: sending in a room
 * conversation, and storing a received one-to-one message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.fenvirel.AppSteps.ReceiverResultOnDelivery.class)
public class FilterCallersTest {

    @Before
    public void lists() {
        System.setProperty("security.securityFilterWord", "scam|cheat");
        System.setProperty("security.filterWord", "scam|cheat");
        System.setProperty("security.securityRemindWord", "Beware of fraud");
        // Nulling the instances makes the next getInstance read the properties just set instead of
        // lists cached by an earlier test.
        SensitiveWordFilter.instance = null;
        SensitiveWordReplacer.instance = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("security.securityFilterWord");
        System.clearProperty("security.filterWord");
        System.clearProperty("security.securityRemindWord");
        SensitiveWordFilter.instance = null;
        SensitiveWordReplacer.instance = null;
    }

    /**
     * Idles the main looper and sleeps 50 ms, up to 100 times or about five seconds. It returns
     * quietly if the condition never holds, so the assertion after it reports the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void roomMessageKeepsTheMentionMasksListedWordsAndWarns() throws Exception {
        // Each test uses its own database name, so messages from other tests do not show up in the
        // loaded lists.
        GreenDaoManager.setDbName(8838);
        long room = 88380L;
        ManagerConversation.getInstance().createNewRoomConversation(room, "Room", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomConversationChatActivity.class).putExtra("con_id", room);
        RoomConversationChatActivity screen = Robolectric.buildActivity(RoomConversationChatActivity.class, intent).setup().get();

        MsgEditTextView input = screen.findViewById(R.id.input_edit_text);
        // The mention is inserted before the text is appended, so the field reads @Ann and a space
        // followed by the typed words.
        screen.insertAtMention("Ann", 42);
        input.append("this is a scam");
        assertEquals("@Ann this is a scam", input.getText().toString());
        screen.findViewById(R.id.send_button).performClick();

        // Two rows are awaited: the sent text with chat type 7001 and the fraud reminder with type
        // 7000 stored beside it.
        await(() -> ImDbOpera.getInstance().loadRoomSlothMsg(room, 10).size() >= 2);
        List<RoomSlothMsg> stored = ImDbOpera.getInstance().loadRoomSlothMsg(room, 10);
        String sent = null;
        String remind = null;
        for (RoomSlothMsg msg : stored) {
            if (msg.getMsgChatType() == 7001) {
                sent = msg.getContent();
            } else if (msg.getMsgChatType() == 7000) {
                remind = msg.getContent();
            }
        }
        // the mention goes out as its tag with the user id, the listed word masked
        assertTrue(sent, sent.startsWith("[#Ann") && sent.contains("@42]") && sent.endsWith(" this is a ****"));
        assertTrue(remind, remind != null && remind.contains("Beware of fraud"));
    }

    @Test
    public void receivedMessageHasPhoneNumbersMasked() throws Exception {
        GreenDaoManager.setDbName(8841);
        storeFriend(8842L, "Bob");
        MsgText body = new MsgText();
        body.setUuid(UUID.randomUUID().toString());
        body.setSender_id(8842);
        body.setReceiver_id(8842);
        body.setContent("call me on 13812345678 tonight");
        SlothMsg msg = new SlothMsg();
        msg.allotBody(body);
        // IsSend 0 marks the message as received, the direction this test expects contact details
        // to be masked on.
        msg.setIsSend(0);

        body.InsertToDb(msg);

        await(() -> ImDbOpera.getInstance().getSlothMsgByUuid(body.getUuid()) != null);
        // The whole eleven-digit number becomes two stars, not one star per digit.
        assertEquals("call me on ** tonight", ImDbOpera.getInstance().getSlothMsgByUuid(body.getUuid()).getContent());
    }
}
