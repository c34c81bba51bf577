/*
 * Lets the signed-in user view their current avatar and submit a new one. Startup loads the user
 * and asks the server whether the avatar may be changed; AnchorInfoCallback answers by filling
 * anchorInfo and canModifyAvatar. A tap on the edit view, when allowed, leads through the image
 * permission to a camera-or-gallery choice. Both sources write into tempPhotoFile, which is
 * cropped in place and then uploaded. The uploaded URL is submitted as the new avatar. If changes
 * are locked, a paid unlock through ChargeDialog and PriceConfirmListener calls
 * resetHeadiconStatus to re-enable editing. The three activity results share cropOutputUri.
 */
package com.fenvirel.setting;

import app.dialog.ChargeDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import app.util2.ImageUploader;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class EditUserAvatarActivity extends BaseActivity implements View.OnClickListener {
    private WebImageView avatarImage;
    WebImageView avatarEditView;
    private TextView tipText;
    TextView statusText;
    RelativeLayout checkLayout;
    TextView priceText;
    private File tempPhotoFile;
    /**
     * Crop results use code 1, while gallery picks use 0 and camera captures use 5, so
     * onActivityResult can tell the three apart.
     */
    private int cropRequestCode = 1;
    private SocialContact currentContact;
    /**
     * lastContent holds the head icon seen at startup and is sent as the old avatar when a change
     * is submitted.
     */
    private String lastContent = "", uploadedAvatarUrl;
    private Uri cropOutputUri;
    /**
     * anchorInfo and canModifyAvatar are package-private so that AnchorInfoCallback can write
     * them; canModifyAvatar gates the edit view's click.
     */
    AnchorInfoCheckModel anchorInfo;
    boolean canModifyAvatar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Mp);
        avatarImage = findViewById(R.id.vf);
        // The decoded bitmap is capped at the view's laid-out width.
        avatarImage.setMaxBitmapSize(avatarImage.getLayoutParams().width);
        avatarImage.setRoundCorners(true, 0);
        avatarImage.setOnClickListener(this);
        avatarEditView = findViewById(R.id.wf);
        avatarEditView.setMaxBitmapSize(avatarEditView.getLayoutParams().width);
        avatarEditView.setRoundCorners(true, 0);
        avatarEditView.setOnClickListener(this);

        tipText = findViewById(R.id.Lp);
        statusText = findViewById(R.id.xf);
        tipText.setText(String.format(getString(R.string.Vp), 60, 1));

        checkLayout = findViewById(R.id.Dm);
        priceText = findViewById(R.id.Em);
        // The charge amount is set only if anchorInfo has loaded. Confirming goes through
        // PriceConfirmListener to resetHeadiconStatus.
        checkLayout.setOnClickListener(v -> {
            ChargeDialog chargeDialog = new ChargeDialog(EditUserAvatarActivity.this);
            if (anchorInfo != null) chargeDialog.setAmount(anchorInfo.getAvatar_price());
            chargeDialog.setConfirmListener(new PriceConfirmListener(EditUserAvatarActivity.this));
            chargeDialog.show();
        });
        // The layout stays hidden until AnchorInfoCallback finds a positive avatar price.
        checkLayout.setVisibility(View.GONE);

        currentContact = SessionManager.getInstance().getCurrentUserOrRestore();
        // With no current user, the activity toasts and finishes, and the early return skips the
        // server check entirely.
        if (currentContact == null) {
            ToastUtils.show(R.string.sp);
            finish();
            return;
        }
        lastContent = currentContact.getHeadIcon();
        avatarImage.setImageUrl(currentContact.getHeadIcon());
        loadAnchorInfo();
    }

    private void loadAnchorInfo() {
        // Setting the response class lets AnchorInfoCallback decrypt the reply into an
        // AnchorInfoCheckModel.
        ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
        request.setResponseClass(AnchorInfoCheckModel.class);
        request.setCallback(new AnchorInfoCallback(this)).execute();
    }

    /**
     * Called after a successful upload, with the uploaded image URL as iconid. On failure, the
     * server's message is shown as is; on success, only a toast appears, and canModifyAvatar is
     * left unchanged.
     */
    private void submitAvatarChange(String iconid) {
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", lastContent); //原头像
        request.addParam("new_content", iconid); //新头像
        request.addParam("type", 2); //修改类型，2=修改头像
        request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int error, String msg) {
                        BitmapUtil.showToast(msg);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        BitmapUtil.runOnWorker(() -> {
                            BitmapUtil.showToastResId(R.string.Np);
                        });
                    }
                }
        ).sendRequest(1);
    }

    /**
     * Written by checkImagePermission and read nowhere else in this class.
     */
    private boolean permissionGranted = false;

    /**
     * If READ_MEDIA_IMAGES is already granted, the chooser opens at once; otherwise
     * requestImagePermission opens it once permission is granted.
     */
    private void checkImagePermission() {
        permissionGranted = XXPermissions.isGranted(EditUserAvatarActivity.this, Permission.READ_MEDIA_IMAGES);
        if (permissionGranted) {
            showSourceChooser();
        } else {
            requestImagePermission();
        }
    }

    /**
     * Invoked by PriceConfirmListener after the charge is confirmed. On success it hides the
     * unlock layout, zeroes the cached headicon_time, and sets canModifyAvatar so the edit view
     * accepts taps again.
     */
    final void resetHeadiconStatus() {
        ApiRequest request = new ApiRequest("api/synch/reset_anchor_status_v1");
        request.addParam("type", 2); //修改类型，2=修改头像
        request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int error, String msg) {
                        BitmapUtil.showToast(msg);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        BitmapUtil.runOnWorker(() -> {
                            checkLayout.setVisibility(View.GONE);
                            if (anchorInfo != null) anchorInfo.setHeadicon_time(0L);
                            canModifyAvatar = true;
                            statusText.setText(R.string.Tp);
                            BitmapUtil.showToastResId(R.string.Up);
                        });
                    }
                }
        ).sendRequest(1);
    }


    /**
     * Sends the image to an external crop activity as a 1:1, 480x480 JPEG. If no app handles the
     * crop action, the exception is caught and the jq toast is shown instead.
     */
    private void startCrop(Uri uri, boolean crop) {
        try {
            Intent intent_crop = new Intent("com.android.camera.action.CROP");
            intent_crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent_crop.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent_crop.setDataAndType(uri, "image/*");
            intent_crop.putExtra("scale", true);
            intent_crop.putExtra("crop", "true");
            intent_crop.putExtra("aspectX", 1);
            intent_crop.putExtra("aspectY", 1);
            intent_crop.putExtra("outputX", 480);
            intent_crop.putExtra("outputY", 480);
            intent_crop.putExtra("noFaceDetection", true);

            // In both paths the input URI is cropOutputUri itself, so the cropped JPEG overwrites
            // tempPhotoFile, and that is the file later uploaded.
            intent_crop.putExtra("output", cropOutputUri);
            intent_crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent_crop, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            BitmapUtil.showToastResId(R.string.jq);
        }
    }

    /**
     * Position 0 takes a photo; any other position picks from the gallery.
     */
    private void showSourceChooser() {
        OptionListDialog optionListDialog = new OptionListDialog(this, new int[]{
                R.string.Fh,
                R.string.Ch
        });
        optionListDialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(Dialog dialog, int position) {
                // Each selection gets a fresh temp path, and its parent directories are created
                // first, because both the camera output and the gallery copy are written there.
                tempPhotoFile = new File(NetWorkManager.newCaptureTempPath());
                if (!tempPhotoFile.getParentFile().exists()) {
                    tempPhotoFile.getParentFile().mkdirs();
                }
                if (position == 0) {
                    //拍照
                    XXPermissions.with(EditUserAvatarActivity.this)
                            .permission(Permission.CAMERA)
                            .interceptor(new PermissionInterceptor(R.string.D4))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    try {
                                        // cropOutputUri is set before launching the camera,
                                        // because the result for code 5 reads the photo back from
                                        // this URI.
                                        cropOutputUri = UriFileUtils.getFileUri(EditUserAvatarActivity.this, tempPhotoFile);
                                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                                        EditUserAvatarActivity.this.startActivityForResult(intent, 5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BitmapUtil.showToastResId(R.string.gq);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                }
                            });
                } else {
                    //相册
                    try {
                        // The picked image arrives as data.getData() in the result for code 0,
                        // where it is copied into tempPhotoFile.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        EditUserAvatarActivity.this.startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BitmapUtil.showToastResId(R.string.hq);
                    }
                }
            }
        });
        optionListDialog.show();
    }

    public void requestImagePermission() {

        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_IMAGES)
                .interceptor(new PermissionInterceptor(R.string.D4))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Only a permanent denial shows the reminder dialog, whose positive button
                        // opens the system permission settings for this app; an ordinary denial is
                        // silent.
                        if (doNotAskAgain) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            showPermissionNameRemind(getString(R.string.iq),
                                    (dialog, which) -> {
                                        XXPermissions.startPermissionActivity(EditUserAvatarActivity.this, new String[]{Permission.READ_MEDIA_IMAGES});
                                        if (permissionDialog != null && permissionDialog.isShowing()) {
                                            permissionDialog.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        showSourceChooser();
                    }

                });

    }

    ConfirmDialog2 permissionDialog = null;

    /**
     * The dialog is created once and reused, with its title, message and button set again on each
     * call.
     */
    void showPermissionNameRemind(String permissionName,
                                  DialogInterface.OnClickListener onPositiveClickListener) {
        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog2(this);
        }
        permissionDialog.setDismissOnClick(true);
        permissionDialog.setTitle(R.string.ve);
        permissionDialog.setMessage(getString(R.string.te, permissionName));
        permissionDialog.setPositiveButton(R.string.xe, onPositiveClickListener);

        permissionDialog.show();
    }


    @Override
    protected int myLayoutId() {
        return R.layout.e1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.log("kestrel,-----requestCode: " + requestCode + "---" +
                "resultCode: " + resultCode + "--data:" + data + "---" +
                "uriFile: " + cropOutputUri);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 || requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                Uri uriCrop = null;
                // A gallery result is handled only when it carries a data URI. The copy into
                // tempPhotoFile gives the crop step a file URI of this app's own.
                if (requestCode == 0 && data != null && data.getData() != null) {
                    //相册
                    FileCopier.copyUriToFile(this, data.getData(), tempPhotoFile);
                    cropOutputUri = UriFileUtils.getFileUri(EditUserAvatarActivity.this, tempPhotoFile);
                    uriCrop = cropOutputUri;
                } else if (requestCode == 5) {
                    //拍照
                    uriCrop = cropOutputUri;
                }
                // uriCrop stays null for a gallery result without data, so nothing is cropped or
                // uploaded.
                if (uriCrop != null) {
                    startCrop(uriCrop, requestCode == 5);
                }
            }
        }
        // Code 1 never equals 0 or 5, so a crop result never enters the branch above.
        if (requestCode == cropRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The cropped file is uploaded with type 2. On success, the callback's result is
                // cast to the image URL string, shown in the edit view, and submitted.
                ImageUploader.uploadUri(cropOutputUri, 2, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        if (success) {
                            BitmapUtil.runOnWorker(() -> {
                                uploadedAvatarUrl = (String) result;
                                avatarEditView.setImageUrl(uploadedAvatarUrl);
                                submitAvatarChange(uploadedAvatarUrl);
                            });
                        } else {
                            BitmapUtil.showToastResIdWithDuration(R.string.Gp, Toast.LENGTH_SHORT);
                        }
                    }
                });
            } else if (resultCode != Activity.RESULT_CANCELED) {
                BitmapUtil.showToastResIdWithDuration(R.string.d6, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The current avatar is always viewable, while the edit view opens the picker only after
        // canModifyAvatar has been set by AnchorInfoCallback or resetHeadiconStatus.
        if (id == R.id.vf) {
            if (currentContact != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(currentContact.getHeadIcon());
                ActivityNavigator.openImageViewer(this, list, 0);
            }
        } else {
            if (id == R.id.wf && canModifyAvatar) {
                checkImagePermission();
            }
        }
    }
}
