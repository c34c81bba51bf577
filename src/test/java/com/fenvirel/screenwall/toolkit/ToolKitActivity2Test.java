/*
 * Tests ToolKitActivity2 and ToolKitItemActivity. The first test posts a main page to the local
 * server over HTTP. It then expects the GridView rz to show its one app, a tap on that app to
 * start an activity whose extras hold the app's link, and a click on ez to open
 * ToolKitItemActivity for type 2. The second test adds an album picture through
 * ToolKitItemActivity and SysShareActivity, handing each result back by hand, and expects a new
 * toolbox's GridView qz to list that file.
 */
package com.fenvirel.screenwall.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.screenwall.ScreenWallContentTest;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.synchfun.SysShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandIns;

/** The screen-share toolbox and its per-type item list. */
@RunWith(RobolectricTestRunner.class)
public class ToolKitActivity2Test {

    @Test
    public void theToolboxShowsTheServersAppStripAndOpensAnApp() throws Exception {
        StandIns.start();
        // the server's main page: one app and the search sources
        post("api/news/set_main_page", "app_list=" + URLEncoder.encode("[{\"id\":\"1\",\"name\":\"Maps\",\"link\":\"https://maps.example/\"}]", "UTF-8")
                + "&search_list=" + URLEncoder.encode("[{\"id\":4,\"type\":1,\"key\":\"q\",\"link\":\"https://zhihu.example/search?q=\"}]", "UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        ToolKitActivity2 box = Robolectric.buildActivity(ToolKitActivity2.class, new Intent(app, ToolKitActivity2.class)).setup().get();
        GridView apps = box.findViewById(R.id.rz);
        ScreenWallContentTest.await(() -> apps.getAdapter().getCount() == 1);
        Shadows.shadowOf(apps).performItemClick(0);
        Intent web = Shadows.shadowOf(box).getNextStartedActivity();
        // The extras are checked through their string form, so the link may sit under any key.
        assertTrue(String.valueOf(web.getExtras()).contains("https://maps.example/"));

        // the pictures entry opens the picture list
        box.findViewById(R.id.ez).performClick();
        Intent list = Shadows.shadowOf(box).getNextStartedActivityForResult().intent;
        assertEquals(ToolKitItemActivity.class.getName(), list.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing type extra fails the check rather than
        // passing.
        assertEquals(2, list.getIntExtra("type", 0));
    }

    @Test
    public void aPictureAddedFromTheAlbumIsListedInTheToolbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ToolKitItemActivity items = Robolectric.buildActivity(ToolKitItemActivity.class,
                new Intent(app, ToolKitItemActivity.class).putExtra("type", 2)).setup().get();
        // the title bar's add button asks for the album
        items.onTitleBarMenuClicked(0);
        // Idling lets the menu click's posted work run before the album request is read.
        ShadowLooper.idleMainLooper();
        Intent album = Shadows.shadowOf(items).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "board.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
        file.setFilePath(picture.getPath());
        ArrayList<LocalImageHelper.LocalFile> files = new ArrayList<>();
        files.add(file);
        // The same album reply as in the other tests: result code 10 and one LocalFile in images.
        Shadows.shadowOf(items).receiveResult(album, 10, new Intent().putExtra("images", files));

        // it goes on to the share page, which stores it under its type
        Intent share = Shadows.shadowOf(items).getNextStartedActivityForResult().intent;
        assertEquals(SysShareActivity.class.getName(), share.getComponent().getClassName());
        SysShareActivity sharePage = Robolectric.buildActivity(SysShareActivity.class, share).setup().get();
        // Cx on the share page must set result code 1, which is then passed back to the item page
        // by hand with an empty intent.
        sharePage.findViewById(R.id.Cx).performClick();
        assertEquals(1, Shadows.shadowOf(sharePage).getResultCode());
        Shadows.shadowOf(items).receiveResult(share, 1, new Intent());
        assertEquals(1, Shadows.shadowOf(items).getResultCode());

        // the toolbox's recent grid lists it
        ToolKitActivity2 box = Robolectric.buildActivity(ToolKitActivity2.class, new Intent(app, ToolKitActivity2.class)).setup().get();
        GridView recent = box.findViewById(R.id.qz);
        // A single idle with no polling: the recent grid is expected to be filled once the posted
        // work has run.
        ShadowLooper.idleMainLooper();
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(picture.getPath(), ((SSToolContentModel) recent.getAdapter().getItem(0)).getFilePath());
    }

    /**
     * Sends form as a UTF-8 body to the local host, on the port in the standin.port system
     * property, or 18080 if that is unset. setDoOutput makes the request a POST, and reading the
     * whole response makes the call wait for the server. An error status makes getInputStream
     * throw, which fails the test.
     */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.port", 18080) + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        c.getInputStream().readAllBytes();
    }
}
