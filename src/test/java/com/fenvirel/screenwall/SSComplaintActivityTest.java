/*
 * Fills in SSComplaintActivity as a viewer for history h-5017, with one of the six reasons, a
 * description and one album screenshot, then checks the params of the synch_appeal request that
 * the send produces. The screenshot is a 12 by 12 PNG written to the cache directory and returned
 * through the activity-result path. The send is tapped before the upload is waited on, so the test
 * also covers sending while the upload still runs.
 */
package com.fenvirel.screenwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import standin.ApiServer;

/** A complaint about a paid session, with its reason, text and a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class SSComplaintActivityTest {

    @Test
    public void aComplaintGoesOutWithReasonTextAndScreenshot() throws Exception {
        ScreenWallContentTest.login("13700005017");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // as the charge manager's complaint tip opens it for a viewer
        SSComplaintActivity page = Robolectric.buildActivity(SSComplaintActivity.class, new Intent(app, SSComplaintActivity.class)
                .putExtra("isAnchor", false).putExtra("history_id", "h-5017")).setup().get();
        ListView reasons = page.findViewById(R.id.nt);
        assertEquals(6, reasons.getAdapter().getCount());
        // Position 2 of the reasons adapter is expected to go out as reason "3".
        reasons.getAdapter().getView(2, null, reasons).performClick();
        ((EditText) page.findViewById(R.id.jt)).setText("The screen stayed black");

        // the screenshot comes from the album and is uploaded
        page.findViewById(R.id.kt).performClick();
        // Idling runs the click's posted work, so the album request has been started before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent album = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        File shot = new File(app.getCacheDir(), "shot-5017.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(12, 12, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
        file.setFilePath(shot.getPath());
        ArrayList<LocalImageHelper.LocalFile> files = new ArrayList<>();
        files.add(file);
        // The album's reply is supplied with result code 10 and an images list holding one
        // LocalFile that points at the PNG.
        Shadows.shadowOf(page).receiveResult(album, 10, new Intent().putExtra("images", files));

        // sent while the upload still runs: it goes out once the screenshot is up
        page.findViewById(R.id.ht).performClick();
        ScreenWallContentTest.await(page::isFinishing);
        Map<?, ?> appeal = null;
        // Iterates over a copy of the request log and keeps the params of the last synch_appeal
        // request; if none was recorded, appeal stays null and the next assertion throws.
        for (Map<String, Object> r : new ArrayList<>(ApiServer.requests)) {
            appeal = "api/synch/synch_appeal".equals(r.get("path")) ? (Map<?, ?>) r.get("params") : appeal;
        }
        assertEquals("h-5017", appeal.get("history_id"));
        assertEquals("3", String.valueOf(appeal.get("reason")));
        assertEquals("The screen stayed black", appeal.get("description"));
        assertTrue(String.valueOf(appeal.get("screenshot")).length() > 0);
    }
}
