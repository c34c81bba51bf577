/*
 * Wraps native AAC encoding: start passes an output file name and bitrate, the setPcm methods pass
 * PCM byte chunks, and stop ends encoding.
 */
package com.cyvirex.audio;

import com.cyvirex.JNIBaseLibLoader;

public class AacEncoder extends JNIBaseLibLoader {
  private long mNativeContext = 0;

  public AacEncoder() {}

  public void setPcmData(byte[] pcmData, int size) {
    // The int returned by the native call is discarded, as in every method here.
    nativeSetPcmData(pcmData, size);
  }

  public void setPcm480Data(byte[] pcmData, int size) {
    nativeSetPcm480Data(pcmData, size);
  }

  public void start(String fname, int bitrate) {
    // With a null or empty name, no native call is made and nothing is reported.
    if (fname != null && !fname.isEmpty()) nativeStart(fname, bitrate);
  }

  public void stop() {
    nativeStop();
  }

  private final native int nativeSetPcmData(byte[] pcmData, int size);

  private final native int nativeSetPcm480Data(byte[] pcmData, int size);

  private final native int nativeStart(String fname, int bitrate);

  private final native int nativeStop();
}
