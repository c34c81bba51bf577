/*
 * Loads the ffmpeg then ivideo native libraries before any subclass initializes.
 */
package com.cyvirex;

public class JNIBaseLibLoader {
  static {
    System.loadLibrary("ffmpeg");
    System.loadLibrary("ivideo");
  }
}
