/*
 * Static native MP3 encoder bindings: init sets rates, channels, bitrate and quality, while encode
 * and flush write into mp3buf.
 */
package com.cyvirex.audio;

import com.cyvirex.JNIBaseLibLoader;

public class LameMp3Encoder extends JNIBaseLibLoader {
  public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

  public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

  public static native int flush(byte[] mp3buf);

  public static native void close();
}
