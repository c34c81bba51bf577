/*
 * Starts the work room through ActivityNavigator.openWorkbench, with the room id stored beforehand
 * in ImDbOpera under a key that ends in the workbench id. The activity's socket traffic is read
 * back through RoomSteps.relayed and awaited with awaitRelay. The first test draws a stroke and
 * checks the 10241 message with normalized points, then opens the document list. The second adds a
 * second member through RoomSideClient. That member must receive the stroke as 10243, and the same
 * stroke sent back must add one element to this whiteboard.
 */
package com.fenvirel.chatroom.workbench;

import static com.fenvirel.chatroom.RoomSteps.relayed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.AppSteps;
import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.RoomSteps;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util2.ActivityNavigator;
import com.fenvirel.chatroom.workbench.whiteboard.WhiteboardView;
import standin.StandIns;

/**
 * The work room as ActivityNavigator.openWorkbench starts it: with the room id known, it joins the
 * room socket, a stroke drawn on the whiteboard goes to the room and reaches the other member,
 * whose strokes appear on this whiteboard; the documents button opens the document list.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Polls until a relayed message contains every given fragment, then looks it up once more to
     * return it; it returns null only if the message disappears between the two calls.
     */
    private static String awaitRelay(String... parts) throws InterruptedException {
        AppSteps.await(() -> relayed(parts) != null);
        return relayed(parts);
    }

    /**
     * Sends a synthetic single-pointer event, with meta state 0, through dispatchTouchEvent so the
     * whiteboard handles it as a real touch; the event is recycled afterwards.
     */
    private static void touch(WorkbenchActivity activity, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.findViewById(R.id.workbench_whiteboard).dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void strokeIsSentToTheRoomAndDocumentsOpen() throws Exception {
        // Workbench 7 is mapped to room 31 under the key "workbench_room_id_prefix__7"; the roomId
        // check below shows the activity reads its room from this setting.
        ImDbOpera.getInstance().updateLongSetting("workbench_room_id_prefix__7", 31L);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openWorkbench(launcher, 1, 7L);
        // Uses the intent the navigator actually started, so the activity gets the navigator's
        // extras rather than hand-built ones.
        Intent intent = Shadows.shadowOf(launcher).getNextStartedActivity();
        WorkbenchActivity activity = Robolectric.buildActivity(WorkbenchActivity.class, intent).setup().get();
        // Runs work posted to the main looper before the room id is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(31L, activity.roomId);
        // Login on the room socket is type 5001, the same message RoomSideClient sends by hand in
        // the other test.
        assertNotNull("login on the room socket", awaitRelay("\"type\":5001"));

        // Gives the whiteboard a 400 by 600 size; points are sent as fractions of it, so the move
        // to x=80 becomes 80/400 = 0.2.
        activity.findViewById(R.id.workbench_whiteboard).layout(0, 0, 400, 600);
        touch(activity, MotionEvent.ACTION_DOWN, 20, 20);
        touch(activity, MotionEvent.ACTION_MOVE, 80, 90);
        touch(activity, MotionEvent.ACTION_UP, 80, 90);
        // The stroke goes out as type 10241 tagged with the room; both fragments must match so a
        // message for another room is not taken.
        String sent = awaitRelay("\"type\":10241", "\"room_id\":31");
        assertNotNull("stroke sent to the room", sent);
        // The relayed text has a prefix before the JSON, so parsing starts at the first brace.
        JSONObject message = JSON.parseObject(sent.substring(sent.indexOf('{')));
        assertEquals(31L, message.getLongValue("room_id"));
        // element_data is itself a JSON string inside the message and needs a second parse.
        JSONObject element = JSON.parseObject(message.getString("element_data"));
        // Point 1 is the move to (80, 90); the down at (20, 20) is point 0.
        assertTrue("points are normalized", element.getJSONArray("points").getJSONObject(1).getFloatValue("x") <= 1f);

        // The documents button starts WorkbenchDocListActivity; only the started component is
        // checked.
        activity.findViewById(R.id.workbench_doc_button).performClick();
        assertEquals(WorkbenchDocListActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void strokesGoBetweenTheMembersWhiteboards() throws Exception {
        // A different workbench id and room (8 and 32) keep this test's traffic apart from the
        // first test's room 31.
        ImDbOpera.getInstance().updateLongSetting("workbench_room_id_prefix__8", 32L);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openWorkbench(launcher, 1, 8L);
        WorkbenchActivity activity = Robolectric.buildActivity(WorkbenchActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Waits for the activity's own entry into room 32 (5021, inout 1) before the other member
        // joins.
        assertNotNull("joined", awaitRelay("\"type\":5021", "\"room_id\":32", "\"inout\":1"));
        RoomSideClient other = new RoomSideClient();
        other.connectBlocking(5, TimeUnit.SECONDS);
        // The other member logs in as user 9408 and enters room 32 with b_type 1, then waits for
        // the 5022 confirming entry.
        other.send("{\"type\":5001,\"user_id\":9408}");
        other.send("{\"type\":5021,\"b_type\":1,\"user_id\":9408,\"room_id\":32,\"inout\":1,\"active\":1}");
        assertNotNull(other.await(5022));

        activity.findViewById(R.id.workbench_whiteboard).layout(0, 0, 400, 600);
        touch(activity, MotionEvent.ACTION_DOWN, 20, 20);
        touch(activity, MotionEvent.ACTION_MOVE, 80, 90);
        touch(activity, MotionEvent.ACTION_UP, 80, 90);
        // The room forwards this whiteboard's 10241 to the other member as a 10243.
        JSONObject stroke = other.await(10243);
        assertNotNull("the other member gets the stroke", stroke);
        // Counts the elements after the local stroke, so the check below measures only what the
        // echoed stroke adds.
        int drawn = ((WhiteboardView) activity.findViewById(R.id.workbench_whiteboard)).getCanvasModel().getElements().size();

        // the other member draws the same stroke back: it appears on this whiteboard
        JSONObject back = new JSONObject();
        // Resends the received element_data as a new 10241 from the other member, in the same form
        // this whiteboard sent it.
        back.put("type", 10241);
        back.put("b_type", 1);
        back.put("room_id", 32);
        back.put("element_data", stroke.getString("element_data"));
        other.send(back.toJSONString());
        // The remote stroke is added asynchronously, so the test waits for any change in the count
        // and then requires exactly one more element.
        RoomSteps.await(() -> ((WhiteboardView) activity.findViewById(R.id.workbench_whiteboard)).getCanvasModel().getElements().size() != drawn);
        assertEquals(drawn + 1, ((WhiteboardView) activity.findViewById(R.id.workbench_whiteboard)).getCanvasModel().getElements().size());
        other.close();
    }
}
