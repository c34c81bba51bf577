/*
 * Tests two upload paths against servers that StandIns.start brings up once for the class. A
 * five-byte file goes through ImageUploader.uploadPath; it must report success with a non-empty
 * key, and ApiServer.requests must hold a request to upload2/pic-upload. A 3 MB random video goes
 * through BigFileUploadUtils.uploadFile after a session is restored, and the bytes fetched from
 * the returned URL must equal the bytes written. Both tests wait by idling the main looper, so
 * callbacks posted there can run.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.upload.UploadTask;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.utils.BigFileUploadUtils;
import standin.ApiServer;
import standin.StandIns;

/**
 * A picture is uploaded to the upload server (pic-upload) and the callback gets the key the
 * server gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    /**
     * Runs once before either test, so both share the same started servers.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void aPictureIsUploadedAndItsKeyComesBack() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        AtomicReference<Object[]> result = new AtomicReference<>();

        ImageUploader.uploadPath(picture.getPath(), false, 1, (ok, key) -> result.set(new Object[]{ok, key}));
        // Polls up to 200 rounds of 50 ms, about 10 seconds, and stops as soon as the callback has
        // set result. If it never does, result.get() below is null and the test fails with a
        // NullPointerException.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(true, result.get()[0]);
        assertTrue(result.get()[1] instanceof String && !((String) result.get()[1]).isEmpty());
        Map<String, Object> last = null;
        // Walks a copy of the recorded requests and keeps the last one with the picture-upload
        // path; the assert only needs one to exist.
        for (Map<String, Object> request : new java.util.ArrayList<>(ApiServer.requests)) {
            if ("upload2/pic-upload".equals(request.get("path"))) {
                last = request;
            }
        }
        assertTrue(last != null);
    }

    /** a video of exactly one 3 MB part is sent in one chunk, joined and stored whole */
    @Test
    public void aVideoOfExactlyOnePartIsUploadedWhole() throws Exception {
        // Stores a current user and restores the session from it, so SessionManager has a
        // logged-in user before the video upload starts.
        PrefsStore.putString("session_current_user", "{\"id\":7531,\"nickname\":\"me\"}");
        SessionManager.getInstance().restoreSession();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
        // 3 * 1024 * 1024 is 3,145,728 bytes, the exact one-part size the test's comment names.
        // The fixed Random seed makes the content the same on every run.
        byte[] bytes = new byte[3 * 1024 * 1024];
        new java.util.Random(7531).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        AtomicReference<Object[]> result = new AtomicReference<>();

        BigFileUploadUtils.uploadFile(video.getPath(), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 1,
                new UploadTask.UploadCallback() {
                    @Override public void onFinished(boolean ok, Object r) { result.set(new Object[]{ok, r}); }
                    @Override public void onProgress(long current, long total) { }
                });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertTrue(result.get() != null && (Boolean) result.get()[0]);
        // The success result is read as a JSON object; its url field is then opened and the full
        // download compared byte for byte with the written video.
        String url = ((com.alibaba.fastjson.JSONObject) result.get()[1]).getString("url");
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(java.util.Arrays.equals(bytes, in.readAllBytes()));
        }
    }
}
