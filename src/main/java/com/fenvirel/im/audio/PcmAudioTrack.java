/*
 * Plays raw PCM bytes through a streaming AudioTrack. The constructor only stores the sample rate,
 * channel configuration and encoding. init() must run before playAudioTrack(), because init()
 * builds the track from those values and starts it. changeVolume() and release() do nothing when
 * no track exists.
 */
package com.fenvirel.im.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class PcmAudioTrack {
    private AudioTrack mAudioTrack;
    private int mFrequency;
    private int mChannel;
    private int mSampBit;

    public PcmAudioTrack(int mFrequency, int mChannel, int mSampBit) {
        this.mFrequency = mFrequency;
        this.mChannel = mChannel;
        this.mSampBit = mSampBit;
    }

    public void changeVolume(int volume) {
        if (null != mAudioTrack) {
            // Maps a 0–100 value to a linear gain: 50 becomes 0.5f. The float divisor keeps the
            // division from truncating to 0.
            float value = volume / 100.0f;
            mAudioTrack.setVolume(value);
        }
    }

    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
    }

    public void init() {

        if (null != mAudioTrack) {
            // Releasing any earlier track first means repeated init() calls rebuild the track
            // instead of leaving an old one playing.
            release();
        }

        try {
            int minBufferSize = getMinBufferSize();
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    mFrequency,
                    mChannel,
                    mSampBit,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playAudioTrack(byte[] audiodata, int offsetinbytes, int sizeinbytes) {
        try {
            if (null == audiodata || audiodata.length == 0) {
                return;
            } else {
                mAudioTrack.write(audiodata, offsetinbytes, sizeinbytes);
            }
        } catch (Exception e) {
            Log.e("PcmAudioTrack", "AudioTrack Exception : " + e.toString());
        }
    }

    public void release() {
        if (null != mAudioTrack) {
            try {
                mAudioTrack.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is a separate try block so that release() still runs when stop() throws.
            try {
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
