/*
 * Abstract holder whose single static reset() has an empty body, so calling it changes nothing.
 */
package com.fenvirel.im.audio;

public abstract class AudioStateHelper {

    public static void reset() {
    }

}
