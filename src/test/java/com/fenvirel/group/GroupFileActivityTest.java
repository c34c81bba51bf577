package com.fenvirel.group;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvirel.group.model.GroupFileModel;
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.MessageDialog3;
import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * P6-58: a troop member makes a folder in the troop's shared files and sees it listed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFileActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    // P6-58
    @Test
    public void aNewFolderIsListedInTheTroopsFiles() throws Exception {
        signUp("18600000100");
        Troop troop = new Troop();
        troop.setTroopId(5150L);
        troop.setTroopName("Climbers");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openGroupFileWithType(host, troop, 0);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        GroupFileActivity files = Robolectric.buildActivity(GroupFileActivity.class, intent).setup().get();
        files.onTitleBarMenuClicked(1);
        MessageDialog3 name = (MessageDialog3) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.t8)).setText("Routes");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = files.findViewById(R.id.xa);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        GroupFileModel folder = (GroupFileModel) list.getAdapter().getItem(0);
        assertEquals("Routes", folder.getName());
        assertTrue(folder.isFolder());
    }
}
