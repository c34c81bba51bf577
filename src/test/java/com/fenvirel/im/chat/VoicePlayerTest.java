package com.fenvirel.im.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.web.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import standin.ApiServer;
import standin.StandIns;

/**
 * A voice message's file is downloaded from the file server into the cache and played; at
 * its end the bubble is told.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

    @Test
    public void voiceIsDownloadedPlayedAndItsEndReported() throws Exception {
        StandIns.start();
        // The bytes only have to come back unchanged; the shadow player does not decode audio.
        byte[] voice = "#!AMR\nsaid-hello".getBytes("UTF-8");
        String url = upload(voice);
        // the phone's media engine: any voice file plays for 800 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        boolean[] ended = {false};

        VoicePlayer player = VoicePlayer.getInstance();
        player.playUrlVoice(url, () -> ended[0] = true);
        // The cache file is read only after mediaPlayer is set, which relies on the download
        // having finished by then.
        ImTestServer.waitFor(() -> player.mediaPlayer != null);
        assertArrayEquals(voice, Files.readAllBytes(new File(NetWorkManager.getCachePath(url)).toPath()));
        assertTrue(player.mediaPlayer.isPlaying());

        // One second of looper time passes the 800 ms duration, so the completion listener runs
        // and calls the callback.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ended[0]);
        // The static isPlaying flag must be back to false once playback has ended.
        assertFalse(VoicePlayer.isPlaying);
    }

    /** Puts a file on the stand-in file server, as a sender's upload does; returns its url. */
    private static String upload(byte[] data) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(ApiServer.baseUrl() + "upload2/upload").openConnection();
        // The boundary must match the one named in Content-Type. Each part opens with "--" plus
        // the boundary, and the body closes with "--", the boundary and "--".
        String boundary = "b0undary";
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.amr\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // Reading the response sends the request. The reply is JSON whose url field is the address
        // that playUrlVoice downloads.
        String reply = new String(post.getInputStream().readAllBytes(), "UTF-8");
        return com.alibaba.fastjson.JSON.parseObject(reply).getString("url");
    }
}
