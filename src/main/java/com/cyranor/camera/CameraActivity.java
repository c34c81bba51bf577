package com.cyranor.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cyranor.camera.camera.CameraParam;

/**
 * The camera screen PreviewEngine opens. Capturing is done by the device's camera app (video
 * capture); the recorded file and its duration go to the capture listener as type 1. In settings
 * mode the filter and beauty levels are handed back to the settings listener as they stand (the
 * GPU preview that would change them is not part of this build).
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraParam param = CameraParam.getInstance();
        if (param.isWebRtcSetParam) {
            if (param.beautyParamListener != null) {
                param.beautyParamListener.onSetting(param);
            }
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            try {
                startActivityForResult(capture, REQUEST_CAPTURE);
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            CameraParam param = CameraParam.getInstance();
            if (resultCode == RESULT_OK && data != null && data.getData() != null && param.captureListener != null) {
                String path = pathOf(data.getData());
                if (path != null) {
                    param.captureListener.onMediaSelectedListener(path, durationOf(path), 1);
                }
            }
            finish();
        }
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
