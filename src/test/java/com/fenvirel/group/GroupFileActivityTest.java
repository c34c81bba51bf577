/*
 * Checks a troop's shared files screen against local servers started once for the class. openFiles
 * builds a troop with the given id and name, lets ActivityNavigator start GroupFileActivity for
 * it, and builds that screen from the started intent. One test creates a folder through title-bar
 * menu item 1 and its name dialog. The other feeds a cache file back as the result of the picker
 * started by menu item 0, then downloads it again from the URL the listed entry reports.
 */
package com.fenvirel.group;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import app.dialog.MessageDialog3;
import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * A troop member makes a folder in the troop's shared files and sees it listed; a file
 * picked there is uploaded (in chunks), registered under the id the upload gave and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFileActivityTest {

    /**
     * The servers start once for the whole class. Each test signs up its own phone number and uses
     * its own troop id, so the lists they check stay separate.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** The troop's files screen, opened as the troop's pages open it. */
    private static GroupFileActivity openFiles(long troopId, String name) {
        Troop troop = new Troop();
        troop.setTroopId(troopId);
        troop.setTroopName(name);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openGroupFileWithType(host, troop, 0);
        return Robolectric.buildActivity(GroupFileActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aNewFolderIsListedInTheTroopsFiles() throws Exception {
        signUp("18600000100");
        GroupFileActivity files = openFiles(5150L, "Climbers");
        // Menu item 1 opens a name dialog. Typing into R.id.t8 and pressing the positive button
        // creates the folder.
        files.onTitleBarMenuClicked(1);
        MessageDialog3 name = (MessageDialog3) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.t8)).setText("Routes");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = files.findViewById(R.id.xa);
        // The folder is created and listed asynchronously, so the test waits for the adapter to
        // exist and hold an entry. The new folder must be the first item.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        GroupFileModel folder = (GroupFileModel) list.getAdapter().getItem(0);
        assertEquals("Routes", folder.getName());
        assertTrue(folder.isFolder());
    }

    @Test
    public void aPickedFileIsUploadedAndListedWithItsFile() throws Exception {
        signUp("18600000101");
        GroupFileActivity files = openFiles(5151L, "Sailors");
        File plan = new File(files.getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), "Leave at six".getBytes());
        files.onTitleBarMenuClicked(0);
        // Menu item 0 starts a picker for a result. The test answers it directly with RESULT_OK
        // and a file URI pointing to the cached plan.txt.
        Intent chooser = Shadows.shadowOf(files).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        ListView list = files.findViewById(R.id.xa);
        // The upload, registration and list refresh finish asynchronously. The first listed item
        // must be the file, with its on-disk name, and must not be a folder.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        GroupFileModel file = (GroupFileModel) list.getAdapter().getItem(0);
        assertEquals("plan.txt", file.getName());
        assertFalse(file.isFolder());
        // Downloading from the listed URL must return exactly the text that was written, so every
        // uploaded chunk must have been stored.
        try (InputStream in = new URL(file.getDownloadUrl()).openStream()) {
            assertEquals("Leave at six", new String(in.readAllBytes()));
        }
    }
}
