/*
 * Builds an invite card carrying room id 88 and wall id "w9" and shows it through the floating
 * view manager, the way the app shows an invite. It then checks that pressing enter starts
 * PlayRoomActivity with both ids as extras.
 */
package app.playroom;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The game-room invite card as VideoCallManager shows it on an IM invite: its enter button
 * takes the user into the inviting room.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRoomInviteViewTest {

    @Test
    public void enterOpensTheInvitingRoom() {
        PlayRoomInviteView card = new PlayRoomInviteView(VideoHomeApplication.getInstance(), "", "Ann", 88L, "w9");
        // The card is shown through the same manager the app uses, so the click runs with the view
        // attached.
        ScreenShareController.getInstance().getFloatingViewManager().showView(card);
        card.findViewById(R.id.play_room_invite_enter).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayRoomActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing room_id extra fail against 88.
        assertEquals(88L, started.getLongExtra("room_id", 0));
        assertEquals("w9", started.getStringExtra("wall_id"));
    }
}
