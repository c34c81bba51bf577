/*
 * Uploads an image or video payload to the server and reports the stored name through a result
 * callback. The entry points accept a Bitmap, a file path or a content Uri, and turn each into a
 * File or a byte array. Each then funnels into upload, which builds an encrypted parameter map,
 * picks an endpoint from the type and video flag, and hands everything to UploadTask. On success,
 * the server-assigned key is used to keep a local copy of the payload before the caller is told.
 * Null inputs and failed or unparseable uploads reach the callback as false with a null value.
 */
package app.util2;

import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.web.NetWorkManager;

import app.upload.UploadTask;
import app.crypto.AesCipher;

import java.io.File;
import java.util.HashMap;

public abstract class ImageUploader {
    /**
     * Callbacks may be null at every entry point, so each result goes through this guard.
     */
    private static void notifyResult(NetWorkManager.ResultCallback callback, boolean success, String value) {
        if (callback != null) {
            callback.onResult(success, value);
        }
    }

    /**
     * Types 0 and 2 share one endpoint whatever the video flag is, and any other type goes to the
     * video or picture endpoint. For example, type 3 with video false yields
     * ".../upload2/pic-upload" on AppConfig.ipHost.
     */
    private static String buildUploadUrl(int appType, boolean video) {
        if (appType == 0 || appType == 2) {
            return "http://" + AppConfig.ipHost + "/upload2/upload";
        }
        return video
                ? "http://" + AppConfig.ipHost + "/upload2/video-upload"
                : "http://" + AppConfig.ipHost + "/upload2/pic-upload";
    }

    /**
     * obj must be a File or a byte[] for the local copy to be made, and levelFiles is passed to
     * UploadTask as the upload's file name.
     */
    public static void upload(Object obj, String levelFiles, int type, boolean video, final NetWorkManager.ResultCallback callback) {

        HashMap data=new HashMap();
        // Maps the caller's type to the server level: 1→3, 0→1, 2→2 and anything else→5. So type 3
        // sends level 5 and, below, also is_troop.
        data.put("level",""+ (type==1?3:(type==0?1:(type==2?2:5))));
        data.put("status",""+2);
        if (type==3){ data.put("is_troop",""+1);}
        try {
            // A failure to read the user id is only printed, and the request then goes out without
            // uid.
            data.put("uid",String.valueOf(SessionManager.getInstance().getUserId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The plain fields are serialized to JSON, encrypted with AppConfig.baseKeyOne, and
            // replaced by the single "params" entry. If encryption throws, clear is skipped and
            // the map is sent with its plain fields.
            data.put("time", ""+System.currentTimeMillis());
            String  encrypted = AesCipher.encrypt(JSON.toJSONString(data), AppConfig.baseKeyOne);
            data.clear();
            data.put("params",encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UploadTask.upload(obj, levelFiles, buildUploadUrl(type, video), data, new UploadTask.UploadCallback() {
            @Override
            public void onFinished(boolean succ, Object resultData) {
                String imgName = "";
                LogUtils.warn("xxxxxxxxxxxxxx succ %s resultData %s",succ,resultData);
                if (succ) {

                    // resultData is expected to be the response body as a JSON string whose "key"
                    // field names the stored object.
                    JSONObject jsonObj = JSON.parseObject((String)resultData);
                    if (jsonObj != null) {
                        // A response without "key" still reports success, passing a null name.
                        imgName = jsonObj.getString("key");
                        // The local copy is stored under the server's name, so later lookups by
                        // that key can find it without a download.
                        if (obj instanceof File) {
                            ImageFileHelper.copyAndUpload(((File) obj).getPath(), imgName);
                        } else if (obj instanceof byte[]) {
                            ImageFileHelper.saveAndUpload(video, (byte[]) obj, imgName);
                        }
                        notifyResult(callback, true, imgName);
                    } else {
                        notifyResult(callback, false, null);
                    }
                } else {
                    notifyResult(callback, false, null);
                }
            }

            @Override
            public void onProgress(long uploadSize, long size) {
                LogUtils.warn("xxxxxxxxxxxxxx uploadSize %s size %s", uploadSize,size );
            }
        });
    }

    /**
     * Always recycles the bitmap once it has been encoded.
     */
    public static void uploadBitmap(Bitmap image, int type, NetWorkManager.ResultCallback callback) {
        uploadBitmapRecycle(image, type, callback, true);
    }

    public static void uploadBitmapRecycle(Bitmap image, int type, NetWorkManager.ResultCallback callback, boolean recycleBitmap) {
        if (image == null) {
            notifyResult(callback, false, null);
            return;
        }
        // Encoding must finish before recycle, because a recycled bitmap can no longer be read.
        byte[] data = BitmapUtil.bitmapToJpegBytes(image);
        if (recycleBitmap) {
            image.recycle();
        }
        upload(data, "videohome.jpeg", type, false, callback);
    }

    public static void uploadBitmapAs(Bitmap image, String fileName, int type, NetWorkManager.ResultCallback callback) {
        if (image == null) {
            notifyResult(callback, false, null);
            return;
        }
        byte[] data = BitmapUtil.bitmapToJpegBytes(image);
        // Unlike uploadBitmapRecycle, recycling here is unconditional, so callers must not reuse
        // the bitmap.
        image.recycle();
        upload(data, fileName, type, false, callback);
    }

    public static void uploadEncryptedBitmap(Bitmap image, int type, NetWorkManager.ResultCallback callback, boolean recycleBitmap) {
        if (image == null) {
            notifyResult(callback, false, null);
            return;
        }
        try {
            // The JPEG bytes are encrypted with the key from SecurityUtils before upload. If
            // encoding or encryption throws, the exception is only printed, the callback is never
            // called and the bitmap is not recycled.
            byte[] data = AesCipher.encryptBytes(BitmapUtil.bitmapToJpegBytes(image), SecurityUtils.getBaseOneKey());
            if (recycleBitmap) {
                image.recycle();
            }
            upload(data, "videohome_code.jpeg", type, false, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadPath(String path, boolean compress, int type, NetWorkManager.ResultCallback callback) {
        if (path == null) {
            notifyResult(callback, false, null);
            return;
        }
        // With compress set, the result of compressForDisplay is uploaded, but the name still
        // comes from the original path. For example, "/sdcard/a/photo.png" is sent as "photo.png".
        upload(compress ? ImageFileHelper.compressForDisplay(path) : new File(path), new File(path).getName(), type, false, callback);
    }

    public static void uploadUri(Uri uri, int type, NetWorkManager.ResultCallback callback) {
        if (uri == null) {
            notifyResult(callback, false, null);
            return;
        }
        // If getPathFromUri yields null, uploadPath reports it to the callback as a failure.
        uploadPath(UriFileUtils.getPathFromUri(VideoHomeApplication.getInstance(), uri), true, type, callback);
    }
}
