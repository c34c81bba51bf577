/*
 * Collects a student's name, school, ID number and a camera photo of the student card, then
 * submits them for identity review. When the screen opens, it asynchronously fetches a mark
 * position and angle. A captured photo is shown unchanged in the preview, and a copy with the mark
 * drawn on it is uploaded. The upload's returned URL is stored in pictureUrl. submit() refuses to
 * send until that URL exists, and on success it updates MarketingManager, sets result 1 and
 * closes.
 */
package com.fenvirel.sale;

import app.util.device.storage.StorageUtil;
import app.util2.BitmapUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.MarketingManager;
import com.fenvirel.utils.UploadUtil;
import com.fenvirel.utils.FileUriUtil;
import com.fenvirel.utils.ToastUtil;
import com.fenvirel.utils.UiUtil;
import com.fenvirel.utils.TextUtil;
import app.util2.LogUtil;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.FilePaths;
import com.fenvirel.web.HttpRequest;

import java.io.File;
import java.util.List;

public class StudentVerifyActivity extends BaseActivity {

    /**
     * All three must be non-empty before submit() will build a request.
     */
    private EditText nameInput, schoolInput, studentIdInput;
    private WebImageView pictureView;
    /**
     * Target file for the camera app; written by takePhoto() and read back in onActivityResult().
     */
    private File photoFile;
    /**
     * Stays null until an upload succeeds, and is assigned on the UI thread. A later failed
     * capture keeps the previous URL.
     */
    private String pictureUrl;

    private TextView submitButton;

    private ImageView aidToggle;

    /**
     * Starts false and flips only through aidToggle. Only when it is true is the aid extra sent.
     */
    private boolean aidEnabled;
    private void submit() {
        String name = nameInput.getEditableText().toString();
        String studentId = studentIdInput.getEditableText().toString();
        String school = schoolInput.getEditableText().toString();

        // Text fields are checked before the picture, so a blank field reports the generic message
        // even when no photo was uploaded.
        if (TextUtil.isNotEmpty(name) && TextUtil.isNotEmpty(studentId) && TextUtil.isNotEmpty(school)) {
            if (TextUtil.isNotEmpty(pictureUrl)) {
                HttpRequest request = new HttpRequest("api/marketing/submit_identity");
                request.addParam("stu_id", studentId);
                request.addParam("name", name);
                request.addParam("school", school);
                request.addParam("picture", pictureUrl);
                if (aidEnabled) {
                    // The toggle row is hidden in onCreate when the extra is missing or 0, so
                    // aidEnabled can only become true when the extra is non-zero. The fallback of
                    // 1 is therefore not reached through the toggle.
                    request.addParam("aid", getIntent().getIntExtra("aid", 1));
                }
                request.setCallback(new HttpRequest.Callback() {
                    @Override
                    public void requestFailed(HttpRequest request, int code, String message) {
                        UiUtil.showMessage(message);
                    }

                    @Override
                    public void requestFinished(HttpRequest request) {
                        // The callback may arrive off the main thread, so UI and Activity calls
                        // are posted to it.
                        UiUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MarketingManager.getInstance().updateState(5, 1);
                                ToastUtil.showText("提交成功，等待审核！");
                                // The caller receives result code 1, not RESULT_OK.
                                setResult(1);
                                finish();
                            }
                        });
                    }
                });
                request.start(1);
            } else {
                ToastUtil.showText("请上传学生证照片");
            }
        } else {
            ToastUtil.showRes(R.string.please_type_right_info);
        }
    }

    private void takePhoto() {
        if(!StorageUtil.isStorageAvailable()) {
            ToastUtil.showRes(R.string.sdcard_full);
            return ;
        }
        // Any old file is deleted so that the exists() check in onActivityResult cannot accept a
        // stale photo from an earlier attempt.
        this.photoFile = new File(FilePaths.getPath("8"));
        if (photoFile.exists()) {
            photoFile.delete();
        }
        // The parent directory must exist before the camera app can write the output file.
        photoFile.getParentFile().mkdirs();

        Uri uri = FileUriUtil.getUri(this, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 onward the file is shared through a content Uri, and the camera app needs
        // this grant to access it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 5 is what onActivityResult matches.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // The camera may report success without writing the file; the method stops quietly in
            // that case.
            if (null == photoFile || !photoFile.exists()) {
                return;
            }
            Bitmap bitmap = null;
            try {
                Bitmap photo = BitmapUtil.decodeFile(photoFile.getAbsolutePath());
                // The preview shows the unmarked photo, while only the marked copy is uploaded.
                // For example, pointx 30 and pointy 45 place the mark at 150,225 on the 500x500
                // canvas; integer division turns pointx 33 into 165.
                pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                pictureView.setImageBitmap(photo);
                // Overlay the mark image at the server-provided position (percent of 500x500) and angle
                bitmap = BitmapUtil.addWatermark(photo, BitmapFactory.decodeResource(this.getResources(), R.drawable.common_survey), 500, 500, pointX * 500 / 100, pointY * 500 / 100,angle);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showText("图片处理失败");
            }
            // A decode or watermark failure leaves bitmap null, so nothing is uploaded and
            // pictureUrl is unchanged.
            if (null == bitmap) return;

            UploadUtil.uploadBitmap(bitmap, 0, new FilePaths.ResultCallback() {
                @Override
                public void onResult(boolean success, final Object result) {
                    if (success) {
                        UiUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The upload result is treated as the picture URL string sent in
                                // submit().
                                pictureUrl = (String) result;
                            }
                        });
                    } else {
                        UiUtil.showToast(R.string.upload_failed, 0);
                    }
                }
            }, false);

        }
    }

    /**
     * Horizontal mark position as a percentage. It stays 0 until getPictureParams succeeds, so a
     * photo taken before then gets its mark at 0,0 with no rotation.
     */
    private int pointX;

    private int pointY;

    private int angle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在校学生身份认证");

        nameInput = (EditText) findViewById(R.id.input_student_verify_name);
        schoolInput = (EditText) findViewById(R.id.input_student_verify_school);
        studentIdInput = (EditText) findViewById(R.id.input_student_verify_id);

        pictureView = (WebImageView) findViewById(R.id.image_student_verify_picture);

        submitButton = (TextView) findViewById(R.id.student_verify_submit_btn);

        aidToggle = (ImageView) findViewById(R.id.student_verify_aid_toggle);

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is requested on every tap. If it is denied, nothing happens
                // and no message is shown.
                XXPermissions.with(StudentVerifyActivity.this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        takePhoto();
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {

                    }
                });
            }
        });

        aidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aidEnabled = !aidEnabled;
                // The icon mirrors aidEnabled so the user sees whether aid will be sent.
                aidToggle.setImageResource(aidEnabled ? R.drawable.isomorphism_select : R.drawable.isomorphism_select_no);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // The aid option is offered only when the launching Intent carries a non-zero aid.
        if (getIntent().getIntExtra("aid", 0) == 0) {
            findViewById(R.id.student_verify_aid_layout).setVisibility(View.GONE);
        }

        // The result is a JSON string with pointx, pointy and angle. On failure the three fields
        // keep their defaults.
        MarketingManager.getInstance().getPictureParams( new FilePaths.ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    String content = (String) result;
                    LogUtil.debug("getPictureParams " + content);
                    JSONObject jo = JSON.parseObject(content);
                    pointX = jo.getInteger("pointx");
                    pointY = jo.getInteger("pointy");
                    angle = jo.getInteger("angle");
                }
            }
        });

    }

    @Override
    protected int myLayoutId() {
        return R.layout.student_verify_layout;
    }
}
