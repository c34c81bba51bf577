/*
 * Feedback screen where the user writes text and can attach one picture. Tapping the image goes
 * through ImagePickClickListener to a permission request and then the album. onActivityResult
 * compresses and uploads the chosen file and keeps its URL in imageUrl. The submit button trims
 * the text, sends it with that URL to api/user/return_suggestion, and closes the screen on
 * success, so an upload has to finish before submit for the picture to be included.
 */
package com.fenvirel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.List;

import app.crypto.StringUtils;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ImageFileHelper;
import app.util2.ImageUploader;
import app.util2.ToastUtils;

public class SuggestionActivity extends BaseActivity {

    private WebImageView imageView;
    /**
     * URL from the last successful upload. It is null until then, and submit sends it as empty
     * text.
     */
    private String imageUrl;
    private Button submitButton;
    private EditText contentEdit;

    /**
     * The phone argument is sent as pic_url and carries the image URL from the submit handler.
     * end_type is fixed at 1, and app_id comes from AppConfig.getTabCount.
     */
    private void submitSuggestion(String content, String phone, ApiRequest.RequestCallback2 callback2) {
        ApiRequest apiRequest = new ApiRequest("api/user/return_suggestion");
        apiRequest.addParam("content", content);
        apiRequest.addParam("end_type", 1);
        apiRequest.addParam("pic_url", phone);
        apiRequest.addParam("app_id", AppConfig.getTabCount());

        apiRequest.setCallback(callback2)
                .sendRequest(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.U0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.p);

        imageView = findViewById(R.id.w);
        submitButton = findViewById(R.id.u);
        contentEdit = findViewById(R.id.v);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ideographic spaces are trimmed before the empty check, so text made only of such
                // spaces counts as empty and shows toast N6 without sending a request.
                String content = StringUtils.trimIdeographicSpaces(contentEdit.getEditableText().toString());
                if (CommonUtils.isNotEmptyText(content)) {

                    submitSuggestion(content, imageUrl == null ? "" : imageUrl, new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFailed(ApiRequest request, int statusCode, String errorString) {
                            // On failure, dialog M6 is shown and the screen stays open with the
                            // typed text, so the user can try again.
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showTitleDialog(SuggestionActivity.this, R.string.M6, null, false);
                                }
                            });
                        }

                        @Override
                        public void requestFinished(ApiRequest request) {
                            // On success, toast O6 is shown and the screen closes.
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(R.string.O6);
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.show(R.string.N6);
                }
            }
        });

        // The listener receives this activity so that the permission callback can start the album
        // from it.
        imageView.setOnClickListener(new ImagePickClickListener(this));

        // The keyboard is raised 100 ms after onCreate through postToMainDelayed rather than
        // straight away.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                BitmapUtil.showKeyboard(contentEdit);
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked. Any result that carries an "images" list is
        // used, and only its first entry is read.
        if (data != null) {
            List<LocalImageHelper.LocalFile> images = (List<LocalImageHelper.LocalFile>) data
                    .getSerializableExtra("images");
            if (images != null && !images.isEmpty()) {
                String filePath = images.get(0).getFilePath();
                // If compressIfNeeded returns null, the upload is skipped and no message is shown.
                File image = ImageFileHelper.compressIfNeeded(filePath);
                if (image != null) {
                    File imageFile = new File(filePath);
                    // The upload sends the compressed file but uses the original file's name.
                    ImageUploader.upload(image, imageFile.getName(), 0, false, new NetWorkManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    // The success flag is not read. result must be a String for
                                    // the cast to work; a non-empty URL replaces the image and
                                    // imageUrl, and anything else shows toast Ep and keeps the
                                    // previous image and URL.
                                    String url = (String) result;
                                    if (CommonUtils.isNotEmptyText(url)) {
                                        SuggestionActivity.this.imageView.setImageUrl(url);
                                        SuggestionActivity.this.imageUrl = url;
                                    } else {
                                        ToastUtils.show(R.string.Ep);
                                    }
                                }
                            });

                        }
                    });
                }
            }
        }
    }
}
