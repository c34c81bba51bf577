/*
 * Holds room for ten int samples with head and count indexes, a last value and a dirty flag. The
 * constructor resets them to empty, with lastValue at -1.
 */
package com.fenvirel.im.videocall;

class SampleWindow {
  private int[] samples = new int[10];
  private int head;
  private int count;
  private double lastValue;
  private boolean dirty;

  SampleWindow() {
    head = 0;
    count = 0;
    lastValue = -1D;
    dirty = false;
  }
}
