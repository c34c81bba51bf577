// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
// Holds its settings and callbacks; opens no AudioRecord/AudioTrack.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);
        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);
        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);
        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);
        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() { return audioFormat; }
        public int getChannelCount() { return channelCount; }
        public int getSampleRate() { return sampleRate; }
        public byte[] getData() { return data; }
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class Builder {
        private final Context context;
        private SamplesReadyCallback samplesReadyCallback;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;
        private boolean useHardwareAcousticEchoCanceler = true;
        private boolean useHardwareNoiseSuppressor = true;
        private boolean useStereoInput;
        private boolean useStereoOutput;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback cb) { this.samplesReadyCallback = cb; return this; }
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback cb) { this.audioRecordErrorCallback = cb; return this; }
        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback cb) { this.audioTrackErrorCallback = cb; return this; }
        public Builder setUseHardwareAcousticEchoCanceler(boolean b) { this.useHardwareAcousticEchoCanceler = b; return this; }
        public Builder setUseHardwareNoiseSuppressor(boolean b) { this.useHardwareNoiseSuppressor = b; return this; }
        public Builder setUseStereoInput(boolean b) { this.useStereoInput = b; return this; }
        public Builder setUseStereoOutput(boolean b) { this.useStereoOutput = b; return this; }
        /**
         * Both setters ignore their argument; in the library they pick the recording source and
         * the sample rate.
         */
        public Builder setAudioSource(int source) { return this; }
        public Builder setSampleRate(int rate) { return this; }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private final Builder settings;
    private AudioDeviceInfo preferredInputDevice;
    private boolean speakerMute;
    private boolean microphoneMute;

    private JavaAudioDeviceModule(Builder settings) {
        this.settings = settings;
    }

    /**
     * Always 0 here; the library creates its native audio module on first call and returns its
     * address.
     */
    public long getNativeAudioDeviceModulePointer() {
        return 0L;
    }

    /**
     * Empty here, where the library frees the native audio module.
     */
    public void release() {
    }

    public void setSpeakerMute(boolean mute) {
        this.speakerMute = mute;
    }

    public void setMicrophoneMute(boolean mute) {
        this.microphoneMute = mute;
    }

    public void setPreferredInputDevice(AudioDeviceInfo preferredInputDevice) {
        this.preferredInputDevice = preferredInputDevice;
    }
}
