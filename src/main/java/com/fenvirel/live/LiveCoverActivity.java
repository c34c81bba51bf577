/*
 * Shows and replaces the live cover image. On creation the current cover URL is fetched from
 * api/live/get_icon and shown in a 16:9 box. Tapping the box opens the gallery (request 1000), and
 * the chosen picture goes to a crop intent at 16:9 (request 1001) that writes to cropUri. The
 * cropped file is uploaded with ImageUploader, and the returned URL is shown and then saved
 * through api/live/set_live_icon.
 */
package com.fenvirel.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.utils.CheckUtils;
import app.util2.LogUtils;
import app.util2.ImageUploader;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.FilePaths;

import java.io.File;

public class LiveCoverActivity extends com.fenvirel.base.BaseActivity {
    private WebImageView coverImage;
    /**
     * Set by getCropOutputUri while the crop intent is built, then read back in the 1001 branch as
     * the file to upload.
     */
    private Uri cropUri;
    /**
     * URL returned by the last successful upload.
     */
    private String coverUrl;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_live_cover;
    }

    /**
     * Empty URLs are skipped; both outcomes only show a toast, and nothing is retried.
     */
    private void uploadCoverIcon(String url) {
        if (CheckUtils.isNotEmpty(url)) {
            ApiRequest request = new ApiRequest("api/live/set_live_icon");
            request.addParam("living_icon", url);
            request.setCallback(new ApiRequest.RequestCallback2() {

                @Override
                public void requestFinished(ApiRequest request) {
                    UiUtils.showToast(R.string.update_cover_success, 0);
                }

                @Override
                public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                    UiUtils.showToast(R.string.update_cover_fail, 0);
                }
            });
            request.sendRequest(1);
        }
    }

    /**
     * The box is the screen width minus 40 dp, with height width*9/16 in integer math. For
     * example, a width of 1000 px gives 9000/16 = 562 px.
     */
    private void showCover(String url) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)coverImage.getLayoutParams();
        layoutParams.width = ScreenUtils.screenWidth - UiUtils.dpToPx(40);
        layoutParams.height = layoutParams.width * 9/16;
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setLayoutParams(layoutParams);
        coverImage.setImageUrl(url);
    }

    private void initViews() {
        coverImage = (WebImageView)findViewById(R.id.album_cover);
        // Caps the decoded bitmap at the box width.
        coverImage.setMaxBitmapSize(ScreenUtils.screenWidth - UiUtils.dpToPx(40));
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)coverImage.getLayoutParams();
        // The box is sized as in showCover, so it keeps 16:9 before any cover loads.
        layoutParams.width = ScreenUtils.screenWidth - UiUtils.dpToPx(40);
        layoutParams.height = layoutParams.width * 9/16;
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setLayoutParams(layoutParams);
        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks from external image storage; the result returns with request code 1000.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1000);

            }
        });
        fetchCoverIcon(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                if (request != null && CheckUtils.isNotEmpty(request.getData())) {
                    try {
                        JSONObject json = JSON.parseObject(request.getData());

                        final String url = (String) json.get("url");
                        if (CheckUtils.isNotEmpty(url)) {
                            // The view update is posted to the main thread. A missing url or a
                            // parse error leaves the box empty, and request failures are ignored.
                            UiUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    showCover(url);

                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requstcode, int resultCode, Intent data) {
        super.onActivityResult(requstcode, resultCode, data);
        LogUtils.log("requstcode %s resultCode = %s data = %s", requstcode, resultCode, data);
        // A gallery result (1000) starts the crop, a crop result (1001) starts the upload, and
        // every other result does nothing.
        if (requstcode == 1000 && resultCode == RESULT_OK && null != data) {
            Uri selectImage = data.getData();

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(selectImage, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);
            // This call creates cropUri if needed, so it is set by the time the 1001 result
            // arrives.
            intent.putExtra("output", getCropOutputUri());

            intent.putExtra("outputX", ScreenUtils.displayWidth);
            // Output height is the display width times 9/16 in integer math; for example, 1080
            // gives 9720/16 = 607.
            intent.putExtra("outputY", ScreenUtils.displayWidth * 9 / 16);
            LogUtils.debug("output x %s y = %s", ScreenUtils.displayWidth, ScreenUtils.displayWidth * 9 / 16);
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 1001);
        } else if (requstcode == 1001 && resultCode == RESULT_OK && null != data) {
            org.kymjs.kjframe.c.c_2.a("sloth,requestCode---" + requstcode + "---cropUri: " + cropUri);
            showProgress();

            // Uploads the file behind cropUri, not the returned intent's data; the callback
            // switches to the main thread before touching views.
            ImageUploader.uploadUri(cropUri, 2, new FilePaths.ResultCallback() {

                @Override
                public void onResult(final boolean result, final Object object) {
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            if (result) {
                                // On success the result object is taken as the URL string, then
                                // shown and saved on the server.
                                coverUrl = (String) object;
                                showCover(coverUrl);
                                uploadCoverIcon(coverUrl);
                            } else {
                                UiUtils.showToast(R.string.get_photo_error, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Creates the temp file URI once, making its parent directory first; later calls return the
     * same URI, so every crop gets the same output file.
     */
    public  Uri getCropOutputUri() {
        if (cropUri == null) {
            File file = new File(FilePaths.getTempImagePath());
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            cropUri = Uri.fromFile(file);
        }
        return cropUri;
    }

    /**
     * The caller's callback receives the response, whose data holds the current cover URL.
     */
    private void fetchCoverIcon(ApiRequest.RequestCallback2 callback) {
        ApiRequest request = new ApiRequest("api/live/get_icon");
        request.setCallback(callback);
        request.execute();
    }
}
