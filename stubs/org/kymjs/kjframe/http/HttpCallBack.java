/*
 * Stand-in for KJFrameForAndroid's HttpCallBack (org.kymjs.kjframe.http): the callback of one
 * HTTP request. The app's DownloadCallback classes are this callback. Results arrive on the main
 * thread; onSuccess(headers, body) passes the body on to onSuccess(byte[]) and onSuccess(String).
 */
package org.kymjs.kjframe.http;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onPreHttp() {
    }

    public void onSuccessInAsync(byte[] t) {
    }

    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    public void onSuccess(byte[] t) {
        if (t != null) {
            onSuccess(new String(t, StandardCharsets.UTF_8));
        }
    }

    public void onSuccess(String t) {
    }

    public void onSuccess(Bitmap t) {
    }

    public void onLoading(long count, long current) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
