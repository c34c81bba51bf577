package com.fenvirel.chatroom.cinema;

import static com.fenvirel.chatroom.RoomSteps.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import com.alibaba.fastjson.JSON;

import standin.ApiServer;
import standin.StandIns;

/**
 * P4-08: the cinema's web-video panel: a video address typed in by hand is checked, and a playable
 * one is handed to the room with its title (the room's VideoSelectListener).
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkVideoFragmentTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** A video file on a web server (the stand-in serves uploaded files back). */
    private static String servedVideo() throws Exception {
        String boundary = "p4boundary";
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/file/upload_file").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"clip.mp4\"\r\n"
                    + "Content-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(new byte[512]);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JSON.parseObject(reply).getJSONObject("data").getString("url");
    }

    // P4-08
    @Test
    public void playableAddressTypedInGoesToTheRoom() throws Exception {
        String video = servedVideo();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NetWorkVideoFragment panel = new NetWorkVideoFragment();
        AtomicReference<String[]> selected = new AtomicReference<>();
        panel.setVideoListener(new NetWorkVideoFragment.VideoSelectListener() {
            @Override
            public void onVideoSelected(String name, String url) {
                selected.set(new String[]{name, url});
            }

            @Override
            public void onDismiss() {
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ((EditText) panel.getView().findViewById(R.id.Yj)).setText("Clip");
        ((EditText) panel.getView().findViewById(R.id.Mj)).setText(video);
        panel.getView().findViewById(R.id.Xj).performClick();
        await(() -> selected.get() != null);
        assertEquals("Clip", selected.get()[0]);
        assertEquals(video, selected.get()[1]);
    }
}
