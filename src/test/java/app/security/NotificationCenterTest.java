/*
 * Dispatches screen-wall events through the NotificationCenter singleton and reads the posted
 * notification back from Robolectric's NotificationManager shadow. The shadow's saved
 * PendingIntent shows the activity and extras the notification would open. The notification is
 * looked up by the event type, so a later event of the same type replaces the earlier one.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.screenwall.SSPushWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A server event with a title posts a local notification on channel "notifi" that opens
 * its screen (1000: the screen wall, with the history id), and reaches the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void aWallEventPostsANotificationOpeningTheWall() {
        List<Integer> heard = new ArrayList<>();
        // The listener is registered under a tag and removed by the same tag at the end, because
        // the singleton outlives the test.
        NotificationCenter.getInstance().addListener("test", (type, historyId, title, content, duration, param) -> heard.add(type));

        NotificationCenter.getInstance().dispatchEvent(1000, "h1", "Wall", "Your wall is up", 0, 0L);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals("notifi", n.getChannelId());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SSPushWallActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("h1", opens.getStringExtra("historyId"));
        assertEquals(1, heard.size());
        NotificationCenter.getInstance().removeListener("test");
    }

    @Test
    public void aSecondWallEventOpensItsOwnHistory() {
        // Both events use type 1000, so only the second notification remains, and its intent must
        // carry h2 rather than the first event's h1.
        NotificationCenter.getInstance().dispatchEvent(1000, "h1", "Wall", "Your wall is up", 0, 0L);
        NotificationCenter.getInstance().dispatchEvent(1000, "h2", "Wall", "Your wall is up again", 0, 0L);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        assertEquals("h2", opens.getStringExtra("historyId"));
    }
}
