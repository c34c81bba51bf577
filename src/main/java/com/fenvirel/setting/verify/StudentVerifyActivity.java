/*
 * Collects a name, school and student ID plus a photo of the student card, and submits them,
 * optionally with an aid value from the intent. onCreate wires the listeners and fetches watermark
 * parameters through SecurityLogManager.fetchSecurityResult. A photo tap asks for CAMERA
 * permission and then runs openCamera. onActivityResult watermarks the capture at the fetched
 * position and angle and uploads it, storing the returned URL in photoUrl. The submit tap runs
 * submitIdentity, and on success it logs an entry, sets result 1 and finishes.
 */
package com.fenvirel.setting.verify;

import app.security.SecurityLogManager;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.Logger;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;
import app.util2.UriFileUtils;

public class StudentVerifyActivity extends BaseActivity {

    private WebImageView photoView;

    private TextView submitView;

    private EditText nameEdit, schoolEdit, studentIdEdit;

    private File photoFile;

    /**
     * Toggles whether the aid from the intent is sent; its row is hidden when the intent has no
     * aid or an aid of 0.
     */
    private ImageView toggleAidView;
    private boolean useAid;

    private String photoUrl;

    /**
     * Filled from the "pointx", "pointy" and "angle" fields of the fetched result. They stay 0 if
     * that fetch fails or has not returned before a photo is taken.
     */
    private int pointX, pointY, angle;

    /**
     * All three text fields share one empty-check toast, and only then is the photo URL required.
     * When the toggle is on, aid is read from the intent with a default of 1.
     */
    private void submitIdentity() {
        String name = nameEdit.getEditableText().toString();
        String studentId = studentIdEdit.getEditableText().toString();
        String school = schoolEdit.getEditableText().toString();
        if (!CommonUtils.isNotEmptyText(name) || !CommonUtils.isNotEmptyText(studentId) || !CommonUtils.isNotEmptyText(school)) {
            ToastUtils.showRes(R.string.t5);
            return;
        }
        if (CommonUtils.isNotEmptyText(photoUrl)) {
            ApiRequest request = new ApiRequest("api/marketing/submit_identity");
            request.addParam("stu_id", studentId);
            request.addParam("name", name);
            request.addParam("school", school);
            request.addParam("picture", photoUrl);
            if (useAid) {
                request.addParam("aid", getIntent().getIntExtra("aid", 1));
            }
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest apiRequest, int i, String s) {
                    UiUtils.showToast(s);
                }

                @Override
                public void requestFinished(ApiRequest apiRequest) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread; records a log entry, shows the success
                            // text, sets result code 1 for the caller and closes.
                            SecurityLogManager.getInstance().appendLogEntry(5, 1);
                            ToastUtils.showText("提交成功，等待审核！");
                            setResult(1);
                            finish();
                        }
                    });
                }
            }).sendRequest(1);
        } else {
            ToastUtils.showText("请上传学生证照片");
        }
    }

    /**
     * The suffix is fixed at "8", so every capture reuses the same temp path, and the old file
     * there is deleted first. Request code 5 is matched in onActivityResult.
     */
    private void openCamera() {
        photoFile = new File(NetWorkManager.getCaptureTempPathWithSuffix("8"));
        if (photoFile.exists()) {
            photoFile.delete();
        }
        photoFile.getParentFile().mkdirs();
        Uri uri = UriFileUtils.getFileUri(this, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 5);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.T0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // Returns silently if the camera wrote no file.
            if (null == photoFile || !photoFile.exists()) return;
            Bitmap bitmap = null;
            try {
                // The full-size decode is shown as the preview before watermarking, so the view
                // shows the photo without the mark, while the upload uses the 500 by 500
                // watermarked bitmap.
                bitmap = imaging.BitmapUtils.decodeFile(photoFile.getAbsolutePath());
                photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                photoView.setImageBitmap(bitmap);

                // Position values are percentages of the 500x500 output
                bitmap = imaging.BitmapUtils.addWatermark(bitmap, BitmapFactory.decodeResource(getResources(), R.mipmap.g0), 500, 500, pointX * 500 / 100, pointY * 500 / 100, angle);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showText("图片处理失败");
                // Cleared so nothing is uploaded after a failure at any step.
                bitmap = null;
            }
            if (bitmap != null) {
                // A new capture replaces photoUrl only when its upload succeeds; until then, the
                // previous URL stays in place for submission.
                ImageUploader.uploadEncryptedBitmap(bitmap, 0, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean b, final Object o) {
                        if (b) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoUrl = (String) o;
                                }
                            });
                        } else {
                            UiUtils.showToastResIdWithDuration(R.string.Gp, Toast.LENGTH_SHORT);
                        }
                    }
                }, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.eh);

        nameEdit = (EditText) findViewById(R.id.Ww);
        schoolEdit = (EditText) findViewById(R.id.Zw);
        studentIdEdit = (EditText) findViewById(R.id.Xw);
        photoView = (WebImageView) findViewById(R.id.Yw);
        submitView = (TextView) findViewById(R.id.Vw);
        toggleAidView = (ImageView) findViewById(R.id.Tw);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XXPermissions.with(StudentVerifyActivity.this).permission(Manifest.permission.CAMERA).interceptor(new PermissionInterceptor(R.string.eh)).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        openCamera();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                    }
                });

            }
        });

        toggleAidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useAid = !useAid;
                toggleAidView.setImageResource(useAid ? R.drawable.Q : R.drawable.R);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitIdentity();
            }
        });

        // A missing aid extra reads as 0, so the aid row is hidden.
        if (getIntent().getIntExtra("aid", 0) == 0) {
            findViewById(R.id.Uw).setVisibility(View.GONE);
        }

        // Fetched once per onCreate, and the JSON text is parsed with fastjson; only a successful
        // result updates the watermark values.
        SecurityLogManager.getInstance().fetchSecurityResult(new NetWorkManager.ResultCallback() {
            @Override
            public void onResult(boolean b, Object o) {
                if (b) {
                    String result = (String) o;
                    Logger.info("getPictureParams " + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    pointX = jsonObject.getInteger("pointx");
                    pointY = jsonObject.getInteger("pointy");
                    angle = jsonObject.getInteger("angle");
                }
            }
        });
    }
}
