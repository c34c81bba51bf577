/*
 * Collects a name, a phone number, an ID code and photos of both sides of an ID card, then submits
 * them as one encrypted request. Tapping either photo area records which side is wanted in
 * frontSide and opens the camera once CAMERA permission is granted. onActivityResult decodes the
 * capture, shows it in the matching image view and uploads it, and the returned URL lands in
 * frontPhotoUrl or backPhotoUrl. The submit tap runs validateForm, which calls submitCertification
 * only when every check passes, and a successful response closes the activity.
 */
package com.fenvirel.setting.verify;

import app.crypto.AesCipher;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;
import app.util2.UriFileUtils;

public class RealNameCertificationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView frontImageView, backImageView;
    private EditText nameEdit, phoneEdit, idCodeEdit;

    /**
     * Set by onClick before the camera opens; onActivityResult reads it to choose both the image
     * view and the URL field that receive the capture.
     */
    private boolean frontSide;
    /**
     * Output file handed to the camera; each capture gets a new timestamp-suffixed path, so the
     * result check in onActivityResult looks at this capture's file.
     */
    private File photoFile;

    /**
     * Written only by the upload callback on the UI thread; an empty value means that side has not
     * finished uploading, and validateForm rejects the form.
     */
    String frontPhotoUrl, backPhotoUrl;

    /**
     * Checks run in order and stop at the first failure with its own toast: non-empty name, phone
     * of exactly 11 characters, ID code of exactly 18 characters, then both photo URLs. For
     * example, a 10-character phone stops at the second check. Only lengths are checked, not the
     * characters.
     */
    private void validateForm() {
        String name = nameEdit.getEditableText().toString();
        String phone = phoneEdit.getEditableText().toString();
        String idCode = idCodeEdit.getEditableText().toString();

        if (CommonUtils.isEmptyText(name)) {
            ToastUtils.showRes(R.string.Zg);
            return;
        }
        if (CommonUtils.isEmptyText(phone) || phone.length() != 11) {
            ToastUtils.showRes(R.string.ah);
            return;
        }
        if (CommonUtils.isEmptyText(idCode) || idCode.length() != 18) {
            ToastUtils.showRes(R.string.bh);
            return;
        }
        if (CommonUtils.isEmptyText(frontPhotoUrl) || CommonUtils.isEmptyText(backPhotoUrl)) {
            ToastUtils.showRes(R.string.ch);
            return;
        }
        submitCertification(name, phone, idCode);
    }

    /**
     * The five fields become one fastjson object, which is encrypted with AppConfig.baseKeyOne and
     * sent under the single key "param".
     */
    private void submitCertification(String name, String phone, String idCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("phone", phone);
        jsonObject.put("id_code", idCode);
        jsonObject.put("id_photo_front", frontPhotoUrl);
        jsonObject.put("id_photo_back", backPhotoUrl);

        ApiRequest request = new ApiRequest("api/synch/real_name_auth_code");
        try {
            // The form is sent encrypted and URL-encoded as a single parameter
            request.addParam("param", URLEncoder.encode(AesCipher.encryptJson(jsonObject, AppConfig.baseKeyOne)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The error message from the server is shown as is; on success the finish and toast are
        // posted through UiUtils.runOnUiThread.
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int errorCode, String errorMessage) {
                UiUtils.showToast(errorMessage);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ToastUtils.showRes(R.string.Sg);
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Camera access goes through XXPermissions with a PermissionInterceptor; a denial does
     * nothing. On grant, the parent directory is created if needed, any old file at the path is
     * deleted, and ACTION_IMAGE_CAPTURE is launched with request code 5, which onActivityResult
     * matches.
     */
    private void openCamera() {
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).interceptor(new PermissionInterceptor(R.string.jf)).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                photoFile = new File(NetWorkManager.getCaptureTempPathWithSuffix("_" + System.currentTimeMillis()));
                if (null != photoFile && !photoFile.getParentFile().exists()) {
                    photoFile.getParentFile().mkdirs();
                }
                if (photoFile.exists()) {
                    photoFile.delete();
                }

                Uri uri = UriFileUtils.getFileUri(RealNameCertificationActivity.this, photoFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 5);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
            }
        });
    }


    @Override
    protected int myLayoutId() {
        return R.layout.u0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 5 from openCamera with RESULT_OK is handled; a cancelled capture is ignored
        // without a message.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // The camera can report success without writing the output file, so the code checks
            // for the file before decoding it.
            if (null == photoFile || !photoFile.exists()) {
                ToastUtils.showRes(R.string.dh);
                return;
            }

            Bitmap bitmap = null;
            try {
                // The capture is decoded with 1280 by 1280 limits passed to decodeSampled, and the
                // result is shown in whichever view frontSide selects.
                bitmap = imaging.BitmapUtils.decodeSampled(photoFile, 1280, 1280);
                (frontSide ? frontImageView : backImageView).setScaleType(ImageView.ScaleType.FIT_XY);
                (frontSide ? frontImageView : backImageView).setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showRes(R.string.dh);
            }
            // No upload happens without a decoded bitmap.
            if (bitmap == null) {
                ToastUtils.showRes(R.string.dh);
                return;
            }
            // Remember which side was captured; the upload finishes later
            boolean curFlag = frontSide;
            // The upload result is cast to the photo URL string. Because curFlag is captured
            // first, a user who shoots the front and then taps the back before the upload returns
            // still gets the URL stored in frontPhotoUrl.
            ImageUploader.uploadEncryptedBitmap(bitmap, 0, new NetWorkManager.ResultCallback() {
                @Override
                public void onResult(final boolean success, final Object o) {
                    if (success) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (curFlag) {
                                    frontPhotoUrl = (String) o;
                                } else {
                                    backPhotoUrl = (String) o;
                                }
                            }
                        });
                    } else {
                        UiUtils.showToastResIdWithDuration(R.string.Gp, Toast.LENGTH_SHORT);
                    }
                }
            }, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Mm and Nm are also the two image views bound in onCreate, so tapping a photo area
        // retakes that side; Om runs validation.
        int viewId = view.getId();
        if (viewId == R.id.Mm) {
            frontSide = true;
            openCamera();
        } else if (viewId == R.id.Nm) {
            frontSide = false;
            openCamera();
        } else if (viewId == R.id.Om) {
            validateForm();
        }
    }

    /**
     * Only binds views; the click handling is in onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.jf);

        frontImageView = (ImageView) findViewById(R.id.Mm);
        backImageView = (ImageView) findViewById(R.id.Nm);

        nameEdit = (EditText) findViewById(R.id.Qm);
        phoneEdit = (EditText) findViewById(R.id.Rm);
        idCodeEdit = (EditText) findViewById(R.id.Pm);
    }
}
