package app.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/**
 * A video is uploaded to the cloud with the temporary keys from api/space/get_cos_key; the
 * callback gets 1 and the object's URL, from which the same bytes come back.
 */
@RunWith(RobolectricTestRunner.class)
public class CosUploaderTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void aVideoIsUploadedWithTemporaryKeysAndCanBeFetchedBack() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = "not really a video".getBytes();
        Files.write(video.toPath(), bytes);
        AtomicReference<Object[]> result = new AtomicReference<>();

        CosUploader.uploadWithCredentials(RuntimeEnvironment.getApplication(), video.getPath(), new CosUploader.UploadCallback() {
            @Override
            public void onResult(int stateCode, Object s) {
                result.set(new Object[]{stateCode, s});
            }

            @Override
            public void onProgress(long progress, long max) {
            }
        });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(1, result.get()[0]);
        String url = (String) result.get()[1];
        assertTrue(url.endsWith(".mp4"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
