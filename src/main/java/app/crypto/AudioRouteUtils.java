package app.crypto;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes voice playback to the earpiece (in-call mode, speaker off) or back to the loudspeaker.
 */
public abstract class AudioRouteUtils {

    public static void setEarphoneMode(Context context, boolean earphone) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (earphone) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(false);
        } else {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }
}
