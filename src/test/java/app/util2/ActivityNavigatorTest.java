/*
 * Starts screens from a bare Robolectric activity and reads each started Intent back in order with
 * getNextStartedActivity. Each check covers the target class and the extra the navigator puts on
 * it.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.im.activity.ImChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens are opened by purpose: a chat with its friend id, the VIP page on the Flutter
 * host with its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorTest {

    @Test
    public void opensTheChatAndTheVipPageWithTheirExtras() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityNavigator.openChat(from, 42L);
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), chat.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of passing by chance.
        assertEquals(42L, chat.getLongExtra("receiverId", 0));

        // The VIP page opens the shared Flutter host, and the entry extra tells it which page to
        // show.
        ActivityNavigator.openVipFlutter(from);
        Intent vip = shadowOf(from).getNextStartedActivity();
        assertEquals(BaseFlutterActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("entryForVip", vip.getStringExtra("entry"));
    }
}
