package com.fenvirel.im.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;

import com.fenvirel.base.VideoHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.PrefsStore;
import standin.ApiServer;
import standin.StandIns;

/**
 * Call safety and call audio: a call frame goes to upload and then to the security audit, whose
 * answer reaches the call screen; a cut call is reported; the audio route follows the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSafetyAndAudioTest {

    /**
     * Returns the params of the latest request to the exact path, or null. The loop keeps
     * overwriting found, so a later match replaces an earlier one. It iterates over a copy of the
     * list.
     */
    private static Map<?, ?> lastRequest(String path) {
        Map<?, ?> found = null;
        for (Map<String, Object> r : new ArrayList<>(ApiServer.requests)) {
            if (path.equals(r.get("path"))) {
                found = (Map<?, ?>) r.get("params");
            }
        }
        return found;
    }

    @Test
    public void frameIsUploadedAuditedAndCutCallReported() throws Exception {
        StandIns.start();
        AtomicReference<Boolean> checked = new AtomicReference<>();
        // A small 64x48 ARGB bitmap stands for a captured call frame.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The numbers 11, 22, 1 and 2 are passed through unchanged. checked::set stores the
        // boolean the audit chain reports.
        CallCheckRules.uploadBitmapForCheck(frame, 11L, 22L, 1, 2, checked::set);
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
        // time so callbacks posted there run.
        for (int i = 0; i < 200 && checked.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, checked.get());
        Map<?, ?> audit = lastRequest("api/file/audit_security");
        assertNotNull(audit);
        // The audit request must carry a "param" entry.
        assertNotNull(audit.get("param"));

        CallCheckRules.reportCutCall(2);
        for (int i = 0; i < 200 && lastRequest("api/diy/user_cut_call") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // String.valueOf makes the check hold whether the stored type is a number or text.
        assertEquals("2", String.valueOf(lastRequest("api/diy/user_cut_call").get("type")));
    }

    @Test
    public void outputSettingRoutesCallAudio() {
        AudioManager audio = (AudioManager) VideoHomeApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        AppRTCAudioManager manager = AppRTCAudioManager.getInstance();
        // Setting output 1 selects device type 1 and is stored as the string "1" under
        // app_audio_output_setting.
        manager.setAudioOutput(1);
        assertEquals(1, manager.getSelectedDeviceType());
        assertEquals("1", PrefsStore.getString("app_audio_output_setting", "0"));

        manager.setAudioOutput(2);
        assertEquals(2, manager.getSelectedDeviceType());
        // Output 2 selects device type 2 and leaves the speakerphone off.
        assertFalse(audio.isSpeakerphoneOn());

        manager.setAudioOutput(0);
        // With the setting back at 0, turning the speakerphone on switches the selected device
        // type to 1.
        manager.setSpeakerPhoneOn(true);
        assertEquals(1, manager.getSelectedDeviceType());
        assertTrue(audio.isSpeakerphoneOn());
    }
}
