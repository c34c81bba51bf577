package app.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Map;

import org.kymjs.kjframe.http.Delivery;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.NetworkResponse;
import org.kymjs.kjframe.http.Request;

/**
 * An image request for the queue: loads the picture at url and hands it to the callback's
 * onSuccess(Bitmap), scaled down to fit maxWidth x maxHeight (0 = no limit).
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
        Bitmap bitmap = decode(response.data);
        if (bitmap == null) {
            callback.onFailure(-1, "not an image");
        } else {
            onBitmapLoaded(response.headers, bitmap);
            callback.onSuccess(bitmap);
        }
    }

    /**
     * Called with the response headers (they carry the captcha's session cookie) and the picture,
     * before the callback gets the picture. Subclasses hand the headers on.
     */
    protected void onBitmapLoaded(Map<String, String> headers, Bitmap bitmap) {
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
