/*
 * Holds device identity and a status flag in static volatile fields shared across threads.
 */
package com.fenvirel.dlanmediarender.util;

/**
 * 设备信息类
 */

public class DeviceInfo {

    public static volatile String uuid = "dmr-00000000123";
    public static volatile String dev_name = "default_name";
    public static volatile boolean status = false;

    public DeviceInfo() {
    }
}
