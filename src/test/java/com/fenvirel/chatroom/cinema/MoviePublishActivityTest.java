package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.awaitItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.fenvirel.chatroom.cinema.select.MovieSpaceActivity;
import com.fenvirel.chatroom.model.MovieModel;

import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import standin.ApiServer;
import standin.StandIns;

/**
 * Publishing a movie as the picker's publish button opens the screen: a video picked from
 * the phone, a title and an intro, the terms accepted and submitted; the file is uploaded to the upload
 * server and the movie registered under the id the upload gave, then listed with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviePublishActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static Map<String, Object> registered(String name) {
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if ("api/space/upload_movie_file".equals(r.get("path")) && r.get("params").toString().contains(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedVideoIsUploadedAndRegistered() throws Exception {
        register("13600000406", "secret4");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        MoviePublishActivity activity = Robolectric.buildActivity(MoviePublishActivity.class).setup().get();
        LocalImageHelper.LocalVideoFile picked = new LocalImageHelper.LocalVideoFile();
        picked.setFilePath(video.getAbsolutePath());
        // until the server's count is in, the page takes the free quota as used (a toast)
        await(() -> {
            activity.findViewById(R.id.sh).performClick();
            ShadowLooper.idleMainLooper();
            return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        // the source menu: the in-app video picker is its first item
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("source menu", menu);
        menu.getContentView().findViewWithTag(0).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("the video chooser opens", chooser);
        Shadows.shadowOf(activity).receiveResult(chooser, 1, new Intent().putExtra("video", picked));
        ((EditText) activity.findViewById(R.id.uh)).setText("Holiday");
        ((EditText) activity.findViewById(R.id.th)).setText("Our trip");
        activity.findViewById(R.id.wh).performClick();
        activity.findViewById(R.id.yh).performClick();
        await(() -> registered("Holiday") != null);
        Map<String, Object> params = (Map<String, Object>) registered("Holiday").get("params");
        assertEquals("Our trip", params.get("intro"));
        assertNotNull("the uploaded file's id", params.get("r_id"));

        // the movie space lists it with its file
        MovieSpaceActivity space = Robolectric.buildActivity(MovieSpaceActivity.class).setup().get();
        GridView grid = space.findViewById(R.id.Dj);
        MovieModel movie = (MovieModel) grid.getAdapter().getItem(awaitItem(grid, item -> "Holiday".equals(((MovieModel) item).getName())));
        try (InputStream in = new URL(movie.getUrl()).openStream()) {
            assertEquals(4096, in.readAllBytes().length);
        }
    }
}
