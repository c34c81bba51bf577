/*
 * Wraps a MediaProjection in a new AudioPlaybackCaptureConfiguration.Builder; callers add their
 * own capture filters and call build().
 */
package com.fenvirel.im.audio;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

public abstract class AudioCaptureConfigFactory {

    public static AudioPlaybackCaptureConfiguration.Builder createCaptureConfigBuilder(MediaProjection mediaProjection){
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }
}
