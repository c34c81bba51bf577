/*
 * Registers a user through SessionManager, opens SocialVideoActivity, switches it to the folder
 * view and creates a folder named Trips through the menu dialog. It then polls until the folder
 * list's adapter holds a SpaceFolderModel with that name. A local await runs the main looper
 * between checks, so posted callbacks get their turn.
 */
package com.fenvirel.social.space;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SpaceFolderModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.dialog.MessageDialog3;
import standin.StandIns;

/**
 * In the personal video space the user switches to the folders and creates one.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialVideoActivityTest {

    @BeforeClass
    public static void servers() {
        // The registration below goes to the servers this starts.
        StandIns.start();
    }

    /**
     * Checks up to 200 times, idling the main looper and sleeping 50 ms between checks, so about
     * 10 s in all. It returns quietly on a timeout, which is why callers assert again afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * True when any adapter item is a SpaceFolderModel whose name equals the given name exactly;
     * other items are skipped.
     */
    static boolean listed(ListView folders, String name) {
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            Object item = folders.getAdapter().getItem(i);
            if (item instanceof SpaceFolderModel && name.equals(((SpaceFolderModel) item).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewFolderShowsInTheFolderList() throws Exception {
        AtomicBoolean ready = new AtomicBoolean();
        // The callback marks ready whatever the result, so the wait only waits for registration to
        // answer.
        SessionManager.getInstance().register(1, "secret-v", null, null, "18600000240", null, null, null, r -> ready.set(true));
        await(ready::get);
        SocialVideoActivity space = Robolectric.buildActivity(SocialVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SocialVideoActivity.class)).setup().get();
        space.findViewById(R.id.H9).performClick();
        ListView folders = space.findViewById(R.id.qs);
        // The menu is clicked only after the switch to the folder view has taken effect and the
        // folder load has finished.
        await(() -> space.showState == SpaceActivity.ShowState.ALL_FOLDER && !space.folderDataSource.isLoading());
        space.onTitleBarMenuClicked(0);
        // Menu item 0 shows a MessageDialog3, taken as the latest dialog shown.
        MessageDialog3 dialog = (MessageDialog3) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.t8)).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> listed(folders, "Trips"));
        assertTrue(listed(folders, "Trips"));
    }
}
