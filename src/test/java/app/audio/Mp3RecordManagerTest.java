package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/**
 * Flutter's audioRecordStart / Status / Stop as BaseFlutterActivity calls them: recording
 * starts into the .mp3 path, the status counts the time, and stopping returns the duration.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp3RecordManagerTest {

    @Test
    public void recordsStatusAndStops() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
        Mp3RecordManager manager = Mp3RecordManager.getInstance();
        assertEquals(3, manager.startRecording(out.getPath().replace(".mp3", ".wav")));
        assertEquals(1, manager.startRecording(out.getPath()));
        assertEquals(2, manager.startRecording(out.getPath()));
        Thread.sleep(450);
        assertTrue(manager.isRecording());
        assertTrue(manager.getMp3Duration(out.getPath()) >= 200);

        int duration = manager.stopRecording();
        assertTrue(duration >= 200);
        assertTrue(!manager.isRecording());
        // Mend RecordTimerRunnable.java: the timer's tick after the stop no longer adds to the duration
        Thread.sleep(250);
        assertEquals(duration, manager.getMp3Duration(out.getPath()));
        assertTrue(out.isFile());
    }
}
