/*
 * Lets the user view the current background and pick, crop and upload a new one. It then reports
 * the uploaded URL to the server as a change request. onCreate starts an anchor-info check, and
 * its callback decides whether tapping the new-image slot is allowed. A tap then runs the
 * media-permission check, a camera-or-gallery dialog, the crop screen and the upload, in that
 * order. Each step hands off through onActivityResult request codes: 0 for gallery, 5 for camera
 * and cropRequestCode for crop. photoFile and photoUri carry the image between these steps.
 */
package com.fenvirel.setting;

import app.dialog.ConfirmDialog2;
import app.dialog.OptionListDialog;

import app.common.FileCopier;
import app.util2.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class EditUserBackgroundActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Package-private because BackgroundInfoCallback writes to it directly, as it does to
     * statusText, anchorInfo and canChangeBackground.
     */
    WebImageView newBackgroundImage;
    private WebImageView backgroundImage;
    private SocialContact currentUser;
    private String newBackgroundUrl;
    private TextView hintText;
    TextView statusText;
    /**
     * The single URI shared by the camera output, the gallery copy, the crop output and the
     * upload. Every step reads and writes this same location.
     */
    private Uri photoUri;
    /**
     * Recreated on each source selection in showImageSourceDialog. onActivityResult copies gallery
     * picks into it, so it must be set before any result code 0 arrives.
     */
    private File photoFile;
    AnchorInfoCheckModel anchorInfo;

    /**
     * Request code for the crop screen. It is 1, which differs from the gallery (0) and camera (5)
     * codes, so the branches in onActivityResult never overlap.
     */
    private int cropRequestCode = 1;

    /**
     * Replaced in onCreate by the "background" intent extra. It is then sent as last_content in
     * the change request.
     */
    private String backgroundUrl = "";

    /**
     * Stays false until the anchor-info callback allows changes. onClick ignores taps on the
     * new-image slot while it is false.
     */
    boolean canChangeBackground = false;

    private boolean permissionGranted = false;
    ConfirmDialog2 permissionDialog = null;

    @Override
    protected int myLayoutId() {
        return R.layout.f1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("sloth,-----requestCode: " + requestCode + "---resultCode: " + resultCode + "--data:" + data + "---uriFile: " + photoUri);
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful gallery (0) or camera (5) results reach cropping. For example, code 5
        // with RESULT_OK crops the existing photoUri. Code 0 with RESULT_CANCELED skips this block
        // entirely.
        if ((requestCode == 5 || requestCode == 0) && Activity.RESULT_OK == resultCode) {
            Uri uri = null;
            if (requestCode == 0 && data != null && data.getData() != null) {
                uri = data.getData();
                // The picked image is copied into the app's own photoFile, and photoUri is pointed
                // at that file. The crop screen then reads from and writes to a file URI this
                // activity controls, not the gallery's content URI.
                FileCopier.copyUriToFile(this, uri, photoFile);
                photoUri = uri = UriFileUtils.getFileUri(this, photoFile);
            } else if (requestCode == 5) {
                uri = photoUri;
            }
            if(uri != null){
                cropImage(uri, requestCode == 5);
            }
        }

        // The crop screen saved its output to photoUri through EXTRA_OUTPUT, so a successful crop
        // uploads that same URI. A cancelled crop is silent, and any other non-OK result shows a
        // long toast.
        if (requestCode == cropRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                ImageUploader.uploadUri(photoUri, 0, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        if(success){
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    // The upload callback's result is cast to String as the new
                                    // image URL. It is shown in the preview and then submitted
                                    // through modifyAnchorInfo.
                                    newBackgroundUrl = (String) result;
                                    newBackgroundImage.setRoundCorners(false,0);
                                    newBackgroundImage.setImageUrl(newBackgroundUrl);
                                    modifyAnchorInfo(newBackgroundUrl);
                                }
                            });
                        }else {
                            BitmapUtil.showToastResIdWithDuration(R.string.Gp, Toast.LENGTH_SHORT);
                        }

                    }
                });
            } else if (resultCode != Activity.RESULT_CANCELED) {
                BitmapUtil.showToastResIdWithDuration(R.string.d6, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Sends the change request that pairs the previous background URL with the newly uploaded one.
     * Success shows a toast through runOnWorker. Failure shows the server's message string s
     * directly.
     */
    private void modifyAnchorInfo(String newUrl) {
        ApiRequest.RequestCallback2 callback = new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.showToastResId(R.string.Xp);
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int i, String s) {
                BitmapUtil.showToast(s);
            }
        };
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", backgroundUrl);
        request.addParam("new_content", newUrl);
        // Type 4 matches the canModifyInfo(4) check in BackgroundInfoCallback.
        request.addParam("type", 4);
        request.setCallback(callback).sendRequest(1);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.of:
                // The viewer opens only when an existing background URL was passed in. An empty or
                // missing extra makes this tap do nothing.
                if(CommonUtils.isNotEmptyText(backgroundUrl)){
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(backgroundUrl);
                    ActivityNavigator.openImageViewer(this,urls,0);
                }
                break;
            case R.id.pf:
                // Blocks picking until the anchor-info check has allowed changes. Taps made before
                // that reply, or after a failed one, are ignored.
                if(!canChangeBackground){
                    return;
                }
                checkMediaPermission();
                break;
        }
    }

    private void checkMediaPermission() {
        // The result is cached in permissionGranted. The picker dialog opens at once if image-read
        // access is already held; otherwise a request is made first.
        permissionGranted = XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES);
        if (permissionGranted) {
            showImageSourceDialog();
        } else {
            requestMediaPermission();
        }
    }

    /**
     * The reply is handled by BackgroundInfoCallback, which fills anchorInfo and
     * canChangeBackground on this activity.
     */
    private void loadAnchorInfo() {
        ApiRequest.RequestCallback2 callback = new BackgroundInfoCallback(this);
        ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
        request.setResponseClass(AnchorInfoCheckModel.class);
        request.setCallback(callback).execute();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setTitle(R.string.Wp);
        backgroundImage = findViewById(R.id.of);
        // Limits decoded bitmaps to the view's declared layout width. The layout from myLayoutId
        // must already be in place after super.onCreate for these lookups to work.
        backgroundImage.setMaxBitmapSize(backgroundImage.getLayoutParams().width);
        backgroundImage.setRoundCorners(false,0);
        backgroundImage.setOnClickListener(this);
        newBackgroundImage = findViewById(R.id.pf);
        newBackgroundImage.setMaxBitmapSize(newBackgroundImage.getLayoutParams().width);
        newBackgroundImage.setRoundCorners(false,0);
        newBackgroundImage.setOnClickListener(this);
        hintText = findViewById(R.id.Hp);
        statusText = findViewById(R.id.qf);
        hintText.setText(String.format(getString(R.string.Vp),60,1));
        currentUser = SessionManager.getInstance().getCurrentUserOrRestore();
        // With no restorable session user, a toast is shown and finish is called. The remaining
        // setup lines still run afterwards.
        if (currentUser == null) {
            ToastUtils.show(R.string.sp);
            finish();
        }
        backgroundUrl = getIntent().getStringExtra("background");
        if(CommonUtils.isNotEmptyText(backgroundUrl)){
            backgroundImage.setImageUrl(backgroundUrl);
        }
        // Started last so the callback finds statusText and the image views already bound.
        loadAnchorInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Asks an external crop activity for a 1:1 crop of 720 by 720 pixels, saved as JPEG to
     * photoUri. Any exception, such as no activity handling the crop action, is caught and shown
     * as a toast.
     */
    private void cropImage(Uri uri, boolean isCameraType) {

        try{
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // The grant flags let the crop app read the source URI and write its output.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.setDataAndType(uri, "image/*");


            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("crop", "true");

            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            cropIntent.putExtra("outputX", 720);
            cropIntent.putExtra("outputY", 720);
            cropIntent.putExtra("noFaceDetection", true);

            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  // specify your desired crop output uri
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            startActivityForResult(cropIntent, cropRequestCode);

        }catch (Exception e){
            e.printStackTrace();
            BitmapUtil.showToastResId(R.string.jq);
        }
    }


    private void showImageSourceDialog() {
        OptionListDialog listDialog = new OptionListDialog(this, new int[]{R.string.Fh, R.string.Ch});
        listDialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(Dialog dialog, int which) {
                // Each selection gets a fresh temp path, and missing parent directories are
                // created. The camera can then write into the file, or the gallery copy can fill
                // it.
                photoFile = new File(NetWorkManager.newCaptureTempPath());
                if (!photoFile.getParentFile().exists()) {
                    photoFile.getParentFile().mkdirs();
                }
                // Index 0 is the first dialog entry and leads to the camera after a separate
                // CAMERA permission request. Any other index opens the system gallery picker.
                if (which == 0) {
                    XXPermissions.with(EditUserBackgroundActivity.this)
                            .permission(Permission.CAMERA)
                            .interceptor(new PermissionInterceptor(R.string.E4))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                    try {
                                        // photoUri is set before launching the camera, which
                                        // writes the photo there. onActivityResult then crops the
                                        // same URI for request code 5.
                                        photoUri = UriFileUtils.getFileUri(EditUserBackgroundActivity.this,photoFile);
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        EditUserBackgroundActivity.this.startActivityForResult(cameraIntent, 5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BitmapUtil.showToastResId(R.string.gq);
                                    }
                                }

                                // A denied camera permission leaves the dialog choice without
                                // effect; nothing is shown.
                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {

                                }
                            });

                } else {
                    try {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        EditUserBackgroundActivity.this.startActivityForResult(galleryIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BitmapUtil.showToastResId(R.string.hq);
                    }
                }
            }
        });

        listDialog.show();
    }


    /**
     * Requests image-read access through XXPermissions with PermissionInterceptor. When granted,
     * the source dialog opens directly.
     */
    public void requestMediaPermission() {
        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_IMAGES)
                .interceptor(new PermissionInterceptor(R.string.E4))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        showImageSourceDialog();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Only a permanent denial offers a shortcut to the app's permission
                        // settings. An ordinary denial is silent, and the user can tap again to
                        // retry.
                        if (doNotAskAgain) {
                            showPermissionNameRemind(getString(R.string.iq),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The reminder dialog is dismissed here as well as by
                                            // setDismissOnClick, so it is closed whichever one
                                            // takes effect.
                                            XXPermissions.startPermissionActivity(EditUserBackgroundActivity.this, new String[]{Permission.READ_MEDIA_IMAGES});
                                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                                permissionDialog.dismiss();
                                            }
                                        }
                                    });
                        }

                    }
                });
    }

    /**
     * Reuses one lazily created ConfirmDialog2 and rewrites its title, message and button on every
     * call. The named permission is inserted into the message format R.string.te.
     */
    void showPermissionNameRemind(String name, DialogInterface.OnClickListener listener){
        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog2(this);
        }
        permissionDialog.setDismissOnClick(true);
        permissionDialog.setTitle(R.string.ve);
        permissionDialog.setMessage(getString(R.string.te, name));
        permissionDialog.setPositiveButton(R.string.xe,listener);
        permissionDialog.show();
    }


}
