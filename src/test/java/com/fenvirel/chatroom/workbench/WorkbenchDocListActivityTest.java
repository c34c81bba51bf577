package com.fenvirel.chatroom.workbench;

import static com.fenvirel.AppSteps.post;
import static com.fenvirel.chatroom.RoomSteps.awaitItem;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandIns;

/**
 * The work room's document list as its documents button opens it: the user's office files
 * come from the API, and the one tapped goes back to the room.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchDocListActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void documentTappedGoesBackToTheRoom() throws Exception {
        post("api/space/add_office_file", "name=plan.pdf&url=http%3A%2F%2F127.0.0.1%2Fplan.pdf&size=2048");

        WorkbenchDocListActivity activity = Robolectric.buildActivity(WorkbenchDocListActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.EE);
        int position = awaitItem(grid, item -> "plan.pdf".equals(((SynchFileInfo) item).getName()));
        View row = grid.getAdapter().getView(position, null, grid);
        row.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        SynchFileInfo picked = JSON.parseObject(Shadows.shadowOf(activity).getResultIntent().getStringExtra("synch_file_info"), SynchFileInfo.class);
        assertEquals("http://127.0.0.1/plan.pdf", picked.getUrl());
    }
}
