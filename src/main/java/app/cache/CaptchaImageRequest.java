package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.kymjs.kjframe.http.Delivery;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.NetworkResponse;
import org.kymjs.kjframe.http.Request;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A GET for an image: the reply (the image bytes, or the path of a cached copy) is decoded no
 * larger than needed for maxWidth x maxHeight and handed to the callback's onSuccess(Bitmap).
 */
public class CaptchaImageRequest extends Request {

    private final int maxWidth;
    private final int maxHeight;

    public CaptchaImageRequest(String url, int maxWidth, int maxHeight, HttpCallBack callback) {
        super(0, url, null, callback);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected NetworkResponse performRequest(Delivery delivery) throws IOException {
        return config.network.perform(this, null, null);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (callback == null) {
            return;
        }
        Bitmap bitmap = response != null ? decode(response.data) : null;
        if (bitmap != null) {
            callback.onSuccess(bitmap);
        } else {
            callback.onFailure(-1, "image decode failed: " + getUrl());
        }
    }

    private Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        String path = null;
        if (options.outWidth <= 0) {
            // A cached copy: the body is its path.
            path = new String(data, StandardCharsets.UTF_8).trim();
            if (!new File(path).isFile()) {
                return null;
            }
            BitmapFactory.decodeFile(path, options);
        }
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
