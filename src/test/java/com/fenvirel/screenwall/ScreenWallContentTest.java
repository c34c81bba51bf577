/*
 * Tests the wall content library and also hosts helpers that the other screen-wall tests call.
 * await polls a condition while running main-looper work, login calls StandIns.start and registers
 * a phone through SessionManager, and publishPhotoPost drives SSPublishActivity with one generated
 * PNG until the page finishes. The tests then read the returned content, list it in
 * SSContentListActivity where it can be picked or deleted, or pick it from SSPushWallActivity and
 * push it on the wall in the free mode.
 */
package com.fenvirel.screenwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.screenwall.model.SSWallContentModel;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StandIns;

/** The wall library: publish a post, then list, pick and delete it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWallContentTest {

    /**
     * Checks the condition before each pause, so a condition that is already true returns at once.
     * Otherwise it idles the main looper so posted callbacks run on this thread, sleeps 20 ms and
     * tries again for up to 10 seconds, then throws AssertionError. Exceptions from the condition
     * pass straight through.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * The register callback only sets a flag and never looks at its argument, so login waits for a
     * reply but does not check that registration succeeded.
     */
    public static void login(String phone) throws Exception {
        StandIns.start();
        boolean[] ready = {false};
        SessionManager.getInstance().register(1, "secret7", null, null, phone, null, null, null, r -> ready[0] = true);
        await(() -> ready[0]);
    }

    /** Publishes a one-photo post as the user does on SSPublishActivity; returns the page. */
    static SSPublishActivity publishPhotoPost(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SSPublishActivity page = Robolectric.buildActivity(SSPublishActivity.class,
                new Intent(app, SSPublishActivity.class).putExtra("publishMode", 1)).setup().get();
        // the album hands back one picture
        File picture = new File(app.getCacheDir(), "wall-" + title.length() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        page.findViewById(R.id.cu).performClick();
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // The chooser dialog from cu must be showing, but the test calls openAlbum(9) itself
        // instead of clicking an entry in it.
        page.openAlbum(9);
        ShadowLooper.idleMainLooper();
        Intent album = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
        file.setFilePath(picture.getPath());
        ArrayList<LocalImageHelper.LocalFile> files = new ArrayList<>();
        files.add(file);
        // The album's reply is supplied with result code 10 and an images list of one LocalFile.
        Shadows.shadowOf(page).receiveResult(album, 10, new Intent().putExtra("images", files));

        ((EditText) page.findViewById(R.id.gu)).setText(title);
        page.findViewById(R.id.hu).performClick();
        page.findViewById(R.id.ju).performClick();
        // hu and ju are clicked in that order, then await keeps the looper running until the page
        // finishes and its result can be read.
        await(page::isFinishing);
        return page;
    }

    @Test
    public void aPhotoPostIsPublishedWithItsUploadedPicture() throws Exception {
        login("13700005012");
        SSPublishActivity page = publishPhotoPost("Sunset over the bay");
        Intent result = Shadows.shadowOf(page).getResultIntent();
        assertEquals(1, Shadows.shadowOf(page).getResultCode());
        SSWallContentModel content = (SSWallContentModel) result.getSerializableExtra("content");
        assertEquals("Sunset over the bay", content.getTitle());
        assertEquals(2, content.getType());
        assertEquals(1, content.getPictureNum());
        assertTrue(content.getId() != null);
    }

    // A screen-wall post is listed
    @Test
    public void aPublishedPostIsListedPickedAndDeleted() throws Exception {
        login("13700005013");
        publishPhotoPost("Harbour at night");
        Application app = RuntimeEnvironment.getApplication();
        SSContentListActivity list = Robolectric.buildActivity(SSContentListActivity.class,
                new Intent(app, SSContentListActivity.class)).setup().get();
        GridView grid = list.findViewById(R.id.pt);
        // With one post published the grid reports two items and the post sits at position 1, so
        // the post is read, clicked and long-pressed at position 1.
        await(() -> grid.getAdapter().getCount() == 2);
        SSWallContentModel listed = (SSWallContentModel) grid.getAdapter().getItem(1);
        assertEquals("Harbour at night", listed.getTitle());
        // a tap picks it for the wall page
        Shadows.shadowOf(grid).performItemClick(1);
        assertEquals(1, Shadows.shadowOf(list).getResultCode());
        assertEquals(listed.getId(), ((SSWallContentModel) Shadows.shadowOf(list).getResultIntent()
                .getSerializableExtra("content")).getId());

        // long-press deletes it on the server and from the grid
        list = Robolectric.buildActivity(SSContentListActivity.class, new Intent(app, SSContentListActivity.class)).setup().get();
        GridView grid2 = list.findViewById(R.id.pt);
        await(() -> grid2.getAdapter().getCount() == 2);
        // The long-press listener is called directly with position and id 1, and the
        // MessageDialog3 shown next is confirmed with its positive button.
        grid2.getOnItemLongClickListener().onItemLongClick(grid2, null, 1, 1);
        ((app.dialog.MessageDialog3) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> grid2.getAdapter().getCount() == 1);
        SSContentListActivity again = Robolectric.buildActivity(SSContentListActivity.class,
                new Intent(app, SSContentListActivity.class)).setup().get();
        // The fresh page is expected to load an empty list. An empty grid is also what it shows
        // before loading, so a polled condition could not tell the two apart, and the test idles,
        // sleeps 300 ms and idles again instead.
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((GridView) again.findViewById(R.id.pt)).getAdapter().getCount());
    }

    @Test
    public void aPickedPostIsPutOnTheWallForFree() throws Exception {
        login("13700005014");
        publishPhotoPost("Morning market walk");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Taken before the push page exists, so the await below can tell a dialog opened by the
        // push page from the chooser left behind by publishPhotoPost.
        android.app.Dialog chooserBefore = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        SSPushWallActivity push = Robolectric.buildActivity(SSPushWallActivity.class,
                new Intent(app, SSPushWallActivity.class)).setup().get();
        push.findViewById(R.id.Au).performClick();
        Intent pick = Shadows.shadowOf(push).getNextStartedActivityForResult().intent;
        assertEquals(SSContentListActivity.class.getName(), pick.getComponent().getClassName());
        SSContentListActivity list = Robolectric.buildActivity(SSContentListActivity.class, pick).setup().get();
        GridView grid = list.findViewById(R.id.pt);
        await(() -> grid.getAdapter().getCount() == 2);
        Shadows.shadowOf(grid).performItemClick(1);
        // The list page's result code and intent are handed to the push page by hand, as the
        // framework would deliver them to the pick request.
        Shadows.shadowOf(push).receiveResult(pick, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        // the content's rule comes (none set yet): a user who is no certified anchor is offered the certification
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != chooserBefore);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // the free mode (third tab), a description, then the record button pushes it
        ((android.view.ViewGroup) push.findViewById(R.id.yu)).getChildAt(2).performClick();
        ((EditText) push.findViewById(R.id.Iu)).setText("Come and watch");
        // Ou, Su and Qu are clicked in this order, and await then runs the looper until the push
        // page finishes.
        push.findViewById(R.id.Ou).performClick();
        push.findViewById(R.id.Su).performClick();
        push.findViewById(R.id.Qu).performClick();
        await(push::isFinishing);
        assertEquals(1, Shadows.shadowOf(push).getResultCode());
        java.util.Map<?, ?> pushed = null;
        // Keeps the params of the last push_to_wall request; the rule travels as a JSON string and
        // is parsed before its fields are checked.
        for (java.util.Map<String, Object> r : new ArrayList<>(standin.ApiServer.requests)) {
            pushed = "api/synch/push_to_wall".equals(r.get("path")) ? (java.util.Map<?, ?>) r.get("params") : pushed;
        }
        com.alibaba.fastjson.JSONObject rule = com.alibaba.fastjson.JSON.parseObject(String.valueOf(pushed.get("rule")));
        assertEquals(4, rule.getIntValue("synch_type"));
        assertEquals("Come and watch", rule.getString("description"));
        assertEquals(2, rule.getIntValue("max_member"));
    }
}
