/*
 * Exposes static entry points into a native library that is loaded once, when the class is first
 * initialized. The String-taking wrappers turn null arguments into empty strings, encode them as
 * UTF-8 bytes and pass them to the byte-array native overloads of the same name. If encoding fails
 * they return false or -1. Every member is static, and no state is kept on the Java side.
 */
package com.fenvirel.platinum;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class DlanCore {

    static {
        // Runs once during class initialization, so the native methods are bound before any caller
        // can reach them. If the library cannot be loaded, class initialization fails.
        System.loadLibrary("platinum-jni");
    }

    /**
     * 是否开启日志打印
     */
    public static native boolean enableLogPrint(boolean enable);

    /**
     * 回复事件的处理
     */
    public static boolean responseGenaEvent(int cmd, String name, String value){
        Log.d("sloth", "responseGenaEvent cmd:" + cmd + "  value: " + name + "data: " + value);
        // Null becomes an empty string, so getBytes cannot throw a NullPointerException and the
        // native side always receives a non-null array.
        if (name == null) {
            name = "";
        }
        if (value == null) {
            value = "";
        }
        try {
            return respActionEvent(cmd, name.getBytes("utf-8"), value.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch and the false
            // result below are not expected in practice.
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * 回复事件的处理
     */
    public static native boolean respActionEvent(int cmd, byte[] name, byte[] value);

    /**
     * 启动mediaRender
     */
    public static int startMediaRender(String friendName, String uuid) {
        Log.d("sloth", "startMediaRender friendname:" + friendName + "  uuid: " + uuid);
        if (friendName == null) {
            friendName = "";
        }
        if (uuid == null) {
            uuid = "";
        }
        try {
            // This resolves to the byte[] overload rather than recursing, because the argument
            // types differ.
            return startMediaRender(friendName.getBytes("utf-8"), uuid.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Callers see -1 only when encoding fails; every other result comes straight from the
        // native call.
        return -1;
    }

    /**
     * 启动mediaRender
     */
    public static native int startMediaRender(byte[] friendName, byte[] uuid);

    /**
     * 停止媒体render服务
     */
    public static native int stopMediaRender();
}
