// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();
    void release();
    void setSpeakerMute(boolean mute);
    void setMicrophoneMute(boolean mute);
}
