package com.cyvirex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the native media libraries (libffmpeg, libivideo), which this host can't
 * load; registered for every run in robolectric.properties. Their entry points have stand-ins of
 * their own (LameMp3EncoderStandIn).
 */
@Implements(JNIBaseLibLoader.class)
public class JNIBaseLibLoaderStandIn {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
