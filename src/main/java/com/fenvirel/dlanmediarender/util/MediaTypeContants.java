/*
 * Distinct integer codes naming audio, video and image media for type checks.
 */
package com.fenvirel.dlanmediarender.util;

/**
 * 媒体类型常量类
 */

public class MediaTypeContants {
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;
    public static final int IMG = 3;
}
