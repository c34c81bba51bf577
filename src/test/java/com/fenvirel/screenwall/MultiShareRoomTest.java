/*
 * Runs a multi-person room with two members: a socket client plays the room owner and this app is
 * the second member. The owner logs in, creates a room of four and enters it. The test then
 * resumes a paid session from SSPreviewActivity carrying that room id and waits for the owner to
 * see the join. It rebuilds the room page started on main to check the member grid. Last, a kick
 * sent by the owner must close the page and return the controller to IDLE. The controller and
 * charge manager are singletons, so both are reset after the test.
 */
package com.fenvirel.screenwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.ScreenShareRelayTest;
import com.fenvirel.screenshare.ScreenShareState;
import com.fenvirel.screenshare.multi.SSMRoomActivity;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import app.screenshare.ScreenWallChargeManager;

/** A multi-person share room: joined on the room server, members listed owner first, kicked. */
@RunWith(RobolectricTestRunner.class)
public class MultiShareRoomTest {

    @After
    public void tearDown() {
        ScreenShareController.getInstance().clearCallState();
        // The resumed paid session leaves charge state in this singleton, which would leak into
        // later tests.
        ScreenWallChargeManager.getInstance().reset();
    }

    @Test
    public void aMemberJoinsTheRoomSeesTheOwnerFirstAndIsKicked() throws Exception {
        // This side logs in as 7508, the id the owner later sees join and then kicks.
        ScreenShareRelayTest.loginIm(7508);
        com.fenvirel.chatroom.cinema.CinemaPrivateActivityTest.OtherMember owner = new com.fenvirel.chatroom.cinema.CinemaPrivateActivityTest.OtherMember();
        owner.connectBlocking(5, TimeUnit.SECONDS);
        // After each owner message the test waits for the reply type one above it. 9408 is also
        // the session model's user id below, the member the grid must list first.
        owner.send("{\"type\":5001,\"user_id\":9408,\"term_type\":2}");
        assertNotNull(owner.await(5002));
        owner.send("{\"type\":5011,\"b_type\":15,\"permission\":1,\"max_member\":4}");
        // The room id is read from the create reply's room object and passed into the enter
        // message, the rule and the kick.
        long roomId = owner.await(5012).getJSONObject("room").getLongValue("room_id");
        owner.send("{\"type\":5021,\"b_type\":15,\"user_id\":9408,\"room_id\":" + roomId + ",\"inout\":1,\"active\":1}");
        assertNotNull(owner.await(5022));

        // the paid multi-person session is resumed from its preview page (a room of four)
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The room page launch is read from main's started activities below, so the controller is
        // attached to main first.
        ScreenShareController.getInstance().attach(main);
        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setTpDuration(600);
        rule.setMaxMember(4);
        rule.setMultiRoomId(roomId);
        SSUnfinishedModel model = new SSUnfinishedModel();
        model.setHistoryId("h-5008");
        model.setUserId(9408);
        model.setUserName("Owen");
        model.setRule(rule);
        SSPreviewActivity preview = Robolectric.buildActivity(SSPreviewActivity.class, new Intent(app, SSPreviewActivity.class)
                .putExtra("model", model).putExtra("unfinished", true)).setup().get();
        preview.findViewById(R.id.preview_action).performClick();
        JSONObject joined = owner.await(5023);
        assertNotNull(joined);
        // The join the owner sees must carry the id this side logged in with.
        assertEquals(7508, joined.getLongValue("user_id"));

        Intent roomPage = null;
        // Every queued start is drained and the last SSMRoomActivity intent is kept, since other
        // pages may have been started along the way.
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            roomPage = SSMRoomActivity.class.getName().equals(next.getComponent().getClassName()) ? next : roomPage;
        }
        SSMRoomActivity page = Robolectric.buildActivity(SSMRoomActivity.class, roomPage).setup().get();
        GridView grid = page.findViewById(R.id.ssm_room_grid);
        // The grid should hold two entries, the owner and this member. It fills after the page
        // opens, hence the wait.
        ScreenWallContentTest.await(() -> grid.getAdapter().getCount() == 2);
        assertEquals(9408, ((RoomMemberModel) grid.getAdapter().getItem(0)).getUserId());
        assertEquals(7508, ((RoomMemberModel) grid.getAdapter().getItem(1)).getUserId());

        // the owner kicks this member out: the share ends and the page closes
        owner.send("{\"type\":5041,\"b_type\":15,\"room_id\":" + roomId + ",\"kick_user_id\":7508}");
        // The kick arrives over the socket, so the test waits for the page to finish before
        // checking the state.
        ScreenWallContentTest.await(page::isFinishing);
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        // Closing the owner's socket keeps it from outliving the test.
        owner.closeBlocking();
    }
}
