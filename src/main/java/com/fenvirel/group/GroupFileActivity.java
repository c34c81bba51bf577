/*
 * Hosts a GroupFileFragment that lists a troop's shared files, and drives the toolbar, dialogs and
 * uploads according to an integer mode read from the intent's "type" extra. A single name dialog
 * serves both new-folder and rename, told apart by the message it currently shows; validated names
 * are handed to the fragment. An upload starts from the toolbar, which records the fragment's
 * current folder and troop and opens a file chooser. The picked file goes through
 * BigFileUploadUtils and is then registered with api/space/upload_files. In picker modes the
 * toolbar text button ends the activity and returns either the selected file IDs or a destination
 * folder.
 */
package com.fenvirel.group;

import app.dialog.MessageDialog3;

import app.crypto.VideoHomePaths;

import app.upload.UploadTask;

import app.upload2.GroupUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.group.model.GroupFileModel;
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.utils.FileTypeUtils;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.FileSelectUtils;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class GroupFileActivity extends BaseActivity {

    /**
     * Mode read from the intent and decoded by its decimal digits: 0 is the full browser, type /
     * 100 == 3 and type % 100 / 10 == 4 select other modes, and type / 10 picks what the text
     * button returns. For example, 340 has hundreds digit 3 and tens digit 4.
     */
    private int type;
    private MessageDialog3 dialog;
    private EditText nameInput;
    private GroupFileFragment fragment;
    /**
     * File name passed in for tens-digit-4 modes; the fragment makes it unique before it is
     * returned.
     */
    private String fileName;
    /**
     * Suffix that showRenameDialog removed from a file name, kept so the positive button can
     * reattach it; it is empty for folders.
     */
    private String extension;

    private Troop troop;
    private long troopId;
    /**
     * Destination of the pending upload: set when the upload menu is tapped, consumed and cleared
     * by uploadFile, and restored from a snapshot by the upload callback just before that callback
     * calls uploadFile.
     */
    private String folderId;
    private long uploadTroopId;
    /**
     * True once the first progress event of an upload has shown the start toast; reset when the
     * upload finishes.
     */
    private boolean uploading;

    //初始化对话框
    private void initDialog() {
        // One dialog for both naming actions: its message is set to R.string.xh for a new folder
        // or R.string.Eh for a rename, and the positive button reads it back to choose the action.
        dialog = new MessageDialog3(this);
        View view = View.inflate(this, R.layout.d5, null);
        nameInput = view.findViewById(R.id.t8);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = GroupFileActivity.this.nameInput.getEditableText().toString();
                if (CommonUtils.isEmptyText(name)) {
                    ToastUtils.showToast(GroupFileActivity.this, GroupFileActivity.this.getResources().getString(R.string.Y9));
                    return;
                }

                // A slash is refused, so a name cannot add a path level.
                if (name.contains("/")) {
                    ToastUtils.showToast(GroupFileActivity.this, GroupFileActivity.this.getResources().getString(R.string.I5));
                    return;
                }

                // Rename mode is recognised by comparing the dialog's message with R.string.Eh,
                // which showNameDialog sets.
                boolean rename = GroupFileActivity.this.dialog.getMessage().equals(GroupFileActivity.this.getResources().getString(R.string.Eh));
                // Rename puts back the suffix that showRenameDialog stripped before the name is
                // checked. For example "report" plus ".pdf" gives "report.pdf".
                if (rename && CommonUtils.isNotEmptyText(extension)) {
                    name += extension;
                }
                // The duplicate check runs on the full name, so entering "report" with suffix
                // ".pdf" is rejected when "report.pdf" is already listed.
                if (fragment.fileNameExists(name)) {
                    ToastUtils.showToast(GroupFileActivity.this, GroupFileActivity.this.getResources().getString(R.string.Dd));
                    return;
                }

                if (GroupFileActivity.this.dialog.getMessage().equals(GroupFileActivity.this.getResources().getString(R.string.xh))) {//新建文件夹
                    fragment.createFolder(name);
                } else if (rename) {//重命名
                    fragment.renameFolder(name);
                }
                // Clearing the input keeps the typed name from reappearing when the dialog is next
                // opened for a new folder.
                nameInput.setText("");
            }
        });
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nameInput.setText("");
                GroupFileActivity.this.dialog.dismiss();
            }
        });
    }

    //显示重命名对话框
    private void showNameDialog(String msg) {
        // Setting the rename message is what makes the positive button treat the input as a
        // rename.
        dialog.setMessage(R.string.Eh);
        nameInput.setText(msg);
        dialog.show();
    }

    //显示重命名对话框，文件名不含后缀
    public void showRenameDialog(GroupFileModel fileModel) {
        // Reset first so that a folder rename, which returns early, never reuses an earlier file's
        // suffix.
        extension = "";
        String name = fileModel.getName();
        //判断类型，如果是文件夹
        if (fileModel.isFolder()) {
            showNameDialog(fileModel.getName());
            return;
        }
        //非文件夹截取后缀
        try {
            // Splits at the last dot: "a.b.pdf" gives name "a.b" and extension ".pdf". With no
            // dot, lastIndexOf returns -1 and substring throws; the catch leaves extension empty,
            // and the full name is shown.
            int index = name.lastIndexOf(".");
            extension = name.substring(index, name.length());
            name = name.substring(0, index);
        } catch (Exception e) {
        }
        showNameDialog(name);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.E;
    }

    @Override
    protected List myTitleBarMenus() {
        // Only the full browser mode gets the two icon menus; onTitleBarMenuClicked treats index 0
        // as upload and index 1 as new folder.
        if (type == 0) {
            List<LabelItem> items = new ArrayList();
            items.add(new LabelItem(R.drawable.w1, 0, 0));
            items.add(new LabelItem(R.drawable.K, 0, 0));
            return items;
        } else {
            return null;
        }
    }

    @Override
    protected int myTitleBarTextMenu() {
        // The text button appears only when the tens digit is 4. If the hundreds digit is also 3,
        // as in 340, the fragment must also exist and not be in select mode; with type 40 the
        // button shows regardless. The null check covers calls made before onCreate creates the
        // fragment.
        if (type % 100 / 10 == 4 && ((fragment != null && !fragment.isSelectMode()) || type / 100 != 3)) {
            return R.string.ae;
        } else {
            return 0;
        }
    }

    //上传文件
    protected void uploadFile(String path, int res_id, int res_type) {
        File file = new File(path);
        // Missing paths and directories end the upload without any message.
        if (!file.isFile() || !file.exists()) {//判断文件是否有效
            return;
        }
        long size = 0;
        try {
            // The stream is opened only to confirm the file can be read; if opening throws, size
            // stays 0 and the size check below stops the upload.
            FileInputStream arquivo = new FileInputStream(file);
            size = file.length();
            arquivo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (size == 0) {//判断文件大小
            return;
        }
        //生成不重复的文件名
        String generateName = fragment.generateUniqueName(file.getName());

        // uploadFile needs a destination set by the menu click or restored by the upload callback;
        // without one it shows the failure toast and sends nothing.
        if (CommonUtils.isEmptyText(folderId) || this.uploadTroopId == 0) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getResources().getString(R.string.Ep));
                }
            });
            return;
        }

        ApiRequest request = new ApiRequest("api/space/upload_files");
        request.addParam("troop_id", uploadTroopId);
        request.addParam("folder_id", folderId);//上传到哪个文件夹
        // Cleared right after being copied into the request, so a later call without a fresh
        // destination fails the check above.
        this.uploadTroopId = 0;
        folderId = "";
        // r_id is the id the storage upload returned for this media kind; type uses the same 0 to
        // 3 codes chosen in onActivityResult.
        request.addParam("r_id", res_id);//返回的文件id
        request.addParam("name", generateName);//生成的文件名
        request.addParam("type", res_type);//上传文件类型
        request.addParam("from", 1);
        request.addParam("size", size);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error_code, String errMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getResources().getString(R.string.Ep));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The fragment reloads its listing so the new file appears, then the success toast
                // is shown.
                fragment.loadData(true);//上传成功刷新一下
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getResources().getString(R.string.Hp));
                    }
                });
            }
        }).sendRequest(1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code the upload menu passes to FileSelectUtils.openFileChooser.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String path;
            FileTypeUtils.FileType type;
            // file: URIs carry a direct path; other schemes are turned into a path by
            // UriFileUtils.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
                type = FileTypeUtils.getFileType(path);
            } else {
                path = UriFileUtils.getPathFromUri(this, uri);
                type = FileTypeUtils.getFileType(path);
            }
            BigFileUploadUtils.MediaType mType;
            final int res_type;
            // Each detected kind maps to a BigFileUploadUtils media type and a numeric code: video
            // 0, picture 1, audio 2, anything else 3. The code later selects which id field is
            // read from the response, and it is sent as the type of the registration request.
            if (type == FileTypeUtils.FileType.audio) {
                mType = BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC;
                res_type = 2;
            } else if (type == FileTypeUtils.FileType.video) {
                mType = BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO;
                res_type = 0;
            } else if (type == FileTypeUtils.FileType.picture) {
                mType = BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE;
                res_type = 1;
            } else {
                mType = BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE;
                res_type = 3;
            }
            final String filePath = path;
            // Snapshot of the destination at pick time; the callback writes these values back into
            // the fields because uploadFile clears them.
            final String uploadFolderId = folderId;
            final long uploadTroop = uploadTroopId;
            // Suffix after the last dot, for example "mp3" for "/sdcard/song.mp3".
            int index = path.lastIndexOf(".");
            String suffix = path.substring(index + 1, path.length());
            BigFileUploadUtils.uploadFileWithSuffix(filePath, suffix, mType, 2, new UploadTask.UploadCallback() {
                @Override
                public void onFinished(boolean success, Object result) {
                    uploading = false;
                    if (success) {
                        if (result != null) {
                            // The upload result is parsed as JSON holding a "key" and an id whose
                            // field name depends on res_type; if a field is missing or unreadable,
                            // the catch leaves id at 0.
                            JSONObject jsonObject = JSON.parseObject(result.toString());
                            String key = "";
                            int id = 0;
                            try {
                                key = jsonObject.getString("key");
                                if (res_type == 0) {//视频返回的id字段
                                    id = jsonObject.getInteger("video_id");
                                } else if (res_type == 1) {//图片返回的id字段
                                    id = jsonObject.getInteger("pic_id");
                                } else if (res_type == 2) {//音频返回的id字段
                                    id = jsonObject.getInteger("music_id");
                                } else if (res_type == 3) {//圈子文件返回的id字段
                                    id = jsonObject.getInteger("file_id");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Registration follows only when both key and id arrived; a successful
                            // upload without them ends silently.
                            if (CommonUtils.isNotEmptyText(key) && id != 0) {//判断key是否有值和返回id是否有值（判断是否上传成功）
                                folderId = uploadFolderId;
                                uploadTroopId = uploadTroop;
                                uploadFile(filePath, id, res_type);//上传文件到后台
                            }
                        }
                    } else {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getResources().getString(R.string.Ep));
                            }
                        });
                    }

                }

                @Override
                public void onProgress(long now, long total) {
                    // Progress events raise the start toast just once per upload; the byte counts
                    // are not used.
                    if (!uploading) {//第一次开始上传时提示
                        uploading = true;
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getResources().getString(R.string.Kp));
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the activity closes only when the fragment does
        // not consume it.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any call the base class makes to the title-bar hooks
        // during setup already sees the mode.
        type = getIntent().getIntExtra("type", 0);
        super.onCreate(savedInstanceState);

        // The title follows the mode: 0, any hundreds digit 3, or exactly 40; other modes keep the
        // default title.
        if (type == 0) {
            setTitle(R.string.h7);
        } else if (type / 100 == 3) {
            setTitle(R.string.Q1);
        } else if (type == 40) {
            setTitle(R.string.S1);
        }

        if (type % 100 / 10 == 4) {
            fileName = getIntent().getStringExtra("file_name");
        }
        // Modes with hundreds digit 3 load no troop from the intent, so troop stays null and
        // troopId stays 0; a malformed JSON extra also leaves troop null.
        if (type / 100 != 3) {
            try {
                troop = JSON.parseObject(getIntent().getStringExtra("troop"), Troop.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (troop != null) {
                troopId = troop.getTroopId();
                // Local download folder per troop, under VideoHomePaths.fileDir().
                File groupFilesFolder = new File(VideoHomePaths.fileDir() + File.separator + troopId);
                if (!groupFilesFolder.exists()) {
                    groupFilesFolder.mkdirs();
                }
            }
        }

        fragment = new GroupFileFragment();
        fragment.init(type, troop);
        // Entering and leaving select mode changes both the text button, through
        // myTitleBarTextMenu, and the title.
        fragment.setSelectionListener(new GroupFileFragment.SelectionModeListener() {
            @Override
            public void onSelectionModeChanged(boolean isInSelectionMode) {
                updateToolbarMenu();
                if (isInSelectionMode) {
                    setTitle(R.string.Q1);
                } else {
                    setTitle(R.string.S1);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes any fragment already in the container before the new one is added and
        // shown.
        transaction.replace(R.id.r, fragment);
        transaction.show(fragment);
        transaction.commit();
        // initDialog must run before onTitleBarMenuClicked or showRenameDialog call dialog.show(),
        // since both rely on dialog and nameInput.
        initDialog();
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        if (type == 0) {//默认类型可新建文件夹和上传文件
            // Both actions need a troop, so they do nothing when the intent had none.
            if (this.troop == null) return;
            if (index == 1) {//新建文件夹
                // Showing the dialog with the new-folder message tells the positive button to
                // create a folder.
                if (dialog != null) {
                    dialog.setMessage(R.string.xh);
                }
                dialog.show();
            } else if (index == 0) {//上传文件
                // The destination is read from the fragment now, before the chooser opens, and
                // kept for onActivityResult.
                folderId = fragment.getCurrentFolderId();
                uploadTroopId = fragment.getTroopId();
                FileSelectUtils.openFileChooser(this, 103);
            }

        }

        // Index 9 is checked in every mode. type / 10 == 1 (types 10 to 19) returns the selected
        // file IDs as a JSON array under "data"; an empty selection only shows a toast. type / 10
        // == 2 just closes.
        if (index == 9) {
            if (type / 10 == 1) {
                List<String> fileIds = fragment.getSelectedFiles();
                if (CommonUtils.isEmptyCollection(fileIds)) {
                    ToastUtils.show(GroupFileActivity.this.getResources().getString(R.string.Eg));
                    return;
                }
                JSONArray array = new JSONArray();
                array.addAll(fileIds);
                Intent intent = new Intent();
                intent.putExtra("data", array.toString());
                setResult(GroupUtils.requestCodeThird, intent);

                finish();
            } else if (type / 10 == 2) {
                finish();
            } else if (type % 100 / 10 == 4) {
                Intent intent = new Intent();
                intent.putExtra("file_name", fragment.generateUniqueName(fileName));
                intent.putExtra("folder_id", fragment.getCurrentFolderId());
                intent.putExtra("troop_id", fragment.getTroopId());
                setResult(GroupUtils.requestCodeThird, intent);
                finish();
            }
        }
    }

}
