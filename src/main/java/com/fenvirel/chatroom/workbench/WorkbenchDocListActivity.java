/*
 * Lists the user's workbench office files in a one-column grid fed by a paged
 * WorkbenchDocDataSource, with five filter tabs, pull-to-refresh, load-more, and rename and delete
 * for each item. Tapping an item returns it to the caller as JSON and closes the screen. Uploading
 * starts with a permission request and a file picker; slide and doc files go through an office
 * server for pdf conversion, while sheet and pdf files go straight to a confirmation dialog. After
 * confirmation the file is uploaded, its returned key is registered through uploadOfficeFile, and
 * the list reloads. Data source callbacks post the finish tasks, which write straight into the
 * package-visible refreshLayout, emptyView and adapter.
 */
package com.fenvirel.chatroom.workbench;

import app.dialog.ClickItemHolder;
import app.dialog.InputDialog;

import actionsheet.PopupMenuHelper;

import app.util2.Logger;

import app.crypto.ChatFormatUtils;
import app.crypto.StringUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.WorkbenchDocDataSource;
import com.fenvirel.chatroom.workbench.whiteboard.model.DocTransServerModel;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.im.chat.SlothMsgUploadManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.pullrefresh.PullToRefreshLayout;
import com.fenvirel.view.pullrefresh.pullableview.PullableGridView;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import utils.FilePicker;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WorkbenchDocListActivity extends BaseActivity implements DataSource.OnDataSourceFinishListener {

    /**
     * Links the picker launched from requestStoragePermission to its result in onActivityResult;
     * results with any other request code are ignored there.
     */
    private static final int REQUEST_CODE_PICK_FILE = 1001;

    /**
     * Package-visible, like emptyView and adapter, because the finish tasks and
     * PullRefreshListener update them directly.
     */
    PullToRefreshLayout refreshLayout;
    LinearLayout emptyView;

    private TextView backTextView;
    private ImageView uploadButtonIcon;

    protected PullableGridView gridView;
    /**
     * Set in initList; the reload calls elsewhere check it for null because it does not exist
     * before then.
     */
    protected WorkbenchDocDataSource dataSource;
    FileAdapter adapter;

    private Button tabAllButton;
    private Button tabSheetButton;
    private Button tabSlideButton;
    private Button tabDocButton;
    private Button tabPdfButton;

    /**
     * Built once on first use and then reused; its view type holds the position of the item whose
     * menu is open, and onItemMenuAction reads that position back.
     */
    private ClickItemHolder actionMenu;
    private PopupMenuHelper actionDialog;

    /**
     * Read only as the adapter's first items and by the empty-view click check.
     */
    private List fileList = new ArrayList();

    private boolean pendingReload = false;
    /**
     * Selected tab index from 0 to 4, in the order the tab buttons are wired in bindListeners;
     * updateFilterButtons and the data source type both follow it.
     */
    private int currentFilter = 0;
    private boolean skipNextResume = true;

    /**
     * Builds the popup's two labels and stores the matching type list [1, 2] on the holder before
     * showing the popup anchored at view; the popup object is created on first use.
     */
    private void showFileOptions(int position, ClickItemHolder holder, View view) {
        if (actionDialog == null) {
            actionDialog = new PopupMenuHelper();
        }
        ArrayList<String> actions = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        actions.add(getString(R.string.Eh));
        actions.add(getString(R.string.Dh));
        types.add(1);
        types.add(2);
        holder.setItems(types);
        String[] actionNames = actions.toArray(new String[actions.size()]);
        actionDialog.show(actionNames, this, view, holder);
    }

    /**
     * The holder's listener passes the tapped option's tag to onItemMenuAction and then dismisses
     * the popup; the position is stored first so that the action targets the right item.
     */
    private void showItemMenu(int position, View view) {
        if (actionMenu == null) {
            actionMenu = new ClickItemHolder();
            actionMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemMenuAction((Integer) v.getTag());
                    if (actionDialog != null) {
                        actionDialog.dismiss();
                    }
                }
            });
        }
        actionMenu.setViewType(position);
        showFileOptions(position, actionMenu, view);
    }

    /**
     * Uploads the local file through SlothMsgUploadManager; UploadResultCallback carries the name,
     * extension and file on to the key and registration steps.
     */
    private void uploadFile(String fileName, String ext, File file, BigFileUploadUtils.MediaType mediaType) {
        SlothMsgUploadManager.uploadFile(file, false, mediaType, new UploadResultCallback(this, fileName, ext, file));
    }

    /**
     * Only asks for the list of conversion servers; OfficeServerCallback converts filePath to pdf
     * on one of them, then opens showUploadConfirm with the output.
     */
    private void convertAndUpload(File file, String filePath, String fileName, String ext) {
        ApiRequest apiRequest = new ApiRequest("api/file/get_office_server");
        apiRequest.setResponseClass(DocTransServerModel.class);
        apiRequest.setCallback(new OfficeServerCallback(this, filePath, fileName, ext)).sendRequest(0);
    }

    /**
     * The order of steps matters: currentFilter must be set before updateFilterButtons reads it,
     * and the source type must be set before loadData(true) refetches the list for the new tab.
     */
    private void setFilter(int filter) {
        currentFilter = filter;
        updateFilterButtons();
        if (dataSource != null) {
            dataSource.setType(filter);
            dataSource.loadData(true);
        }
    }

    /**
     * Clears every tab, then highlights only the one for currentFilter; a value outside 0 to 4
     * leaves all five tabs unhighlighted.
     */
    private void updateFilterButtons() {
        resetFilterButtons();
        switch (currentFilter) {
            case 0:
                tabAllButton.setBackgroundResource(R.drawable.q2);
                tabAllButton.setTextColor(getColor(R.color.A));
                break;
            case 1:
                tabSheetButton.setBackgroundResource(R.drawable.q2);
                tabSheetButton.setTextColor(getColor(R.color.A));
                break;
            case 2:
                tabSlideButton.setBackgroundResource(R.drawable.q2);
                tabSlideButton.setTextColor(getColor(R.color.A));
                break;
            case 3:
                tabDocButton.setBackgroundResource(R.drawable.q2);
                tabDocButton.setTextColor(getColor(R.color.A));
                break;
            case 4:
                tabPdfButton.setBackgroundResource(R.drawable.q2);
                tabPdfButton.setTextColor(getColor(R.color.A));
                break;
        }
    }

    /**
     * Registers an uploaded file on the space server with its name, its upload key as the URL, its
     * format and its byte size. Success shows a toast and reloads the list; failure only shows a
     * toast. Example: a picked report.csv is sent with format xlsx, while a converted report.docx
     * keeps format docx.
     */
    final void uploadOfficeFile(String fileName, String fileUrl, String ext, long size) {
        String format = ext;
        // CSV files are uploaded with the xlsx format
        if ("csv".equals(ext)) {
            format = "xlsx";
        }
        ApiRequest apiRequest = new ApiRequest("api/space/upload_office_file");
        apiRequest.addParam("size", size);
        apiRequest.addParam("url", fileUrl);
        apiRequest.addParam("name", fileName);
        apiRequest.addParam("format", format);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToastResId(R.string.Ep);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.showToastResId(R.string.Hp);
                // Posted so the reload starts on the main thread, whatever thread this callback
                // runs on.
                BitmapUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSource != null) {
                            dataSource.loadData(true);
                        }
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Deletes the file with the given id on the server; success shows a toast and reloads the
     * list, failure only shows a toast.
     */
    private void deleteOfficeFile(String key) {
        ApiRequest apiRequest = new ApiRequest("api/space/del_office_file");
        apiRequest.addParam("id", key);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToastResId(R.string.h6);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.showToastResId(R.string.k6);
                BitmapUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSource != null) {
                            dataSource.loadData(true);
                        }
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Shows a titled dialog naming the file. On confirm the file is rebuilt from filePath and
     * checked at that moment, so a file missing by then shows the failure toast instead of
     * uploading. Each file goes up as GROUP_UNKNOWN_FILE.
     */
    final void showUploadConfirm(File targetFile, String filePath, String fileName, String ext) {
        DialogUtils.showMessageWithTitleDialog(this, getString(R.string.V), fileName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(filePath);
                Logger.log("sloth, 文件---file: " + file.getAbsolutePath() + "---本地路径： " + filePath + "----是否存在：" + file.exists());
                if (file.exists()) {
                    uploadFile(fileName, ext, file, BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE);
                } else {
                    BitmapUtil.showToastResId(R.string.Ep);
                }
            }
        });
    }

    /**
     * Picks one entry uniformly at random, or returns null for a null or empty list. Example: with
     * three servers, nextInt(3) yields index 0, 1 or 2.
     */
    public static String pickRandomServer(ArrayList<String> server_list) {
        if (server_list != null && !server_list.isEmpty()) {
            return server_list.get(new Random().nextInt(server_list.size()));
        }
        return null;
    }

    /**
     * Acts on the item at the position stored in actionMenu: action 0 opens a rename dialog
     * prefilled with the current name, and action 1 deletes the item by its id.
     */
    private void onItemMenuAction(int action) {
        switch (action) {
            case 0:
                SynchFileInfo fileInfo = adapter.getItem(actionMenu.getViewType());
                DialogUtils.showInputDialog(this, getString(R.string.Eh), fileInfo.getName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputDialog inputDialog = (InputDialog) dialog;
                        if (inputDialog.getInputText() != null) {
                            // The input is trimmed before validation; if nothing is left, a toast
                            // is shown and the name stays unchanged.
                            String inputText = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());
                            if (CommonUtils.isEmptyText(inputText)) {
                                ToastUtils.show(R.string.Y9);
                            } else {
                                // Longer names are cut down to the first 20 characters, so a
                                // 25-character name keeps characters 0 to 19.
                                if (CommonUtils.isNotEmptyText(inputText) && inputText.length() > 20) {
                                    inputText = inputText.substring(0, 20);
                                }
                                String renamedName = inputText;
                                renameOfficeFile(fileInfo.getId(), renamedName);
                            }
                        }
                    }
                });
                break;
            case 1:
                deleteOfficeFile(adapter.getItem(actionMenu.getViewType()).getId());
                break;
        }
    }

    /**
     * Must run before initList and bindListeners, which use the views found here. Both R.id.If and
     * the back text close the screen.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.jm);
        gridView = findViewById(R.id.EE);
        emptyView = findViewById(R.id.K8);
        uploadButtonIcon = findViewById(R.id.lf);
        backTextView = findViewById(R.id.Lz);
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
        findViewById(R.id.If).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.Lz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabAllButton = findViewById(R.id.g2);
        tabSheetButton = findViewById(R.id.k2);
        tabSlideButton = findViewById(R.id.h2);
        tabDocButton = findViewById(R.id.i2);
        tabPdfButton = findViewById(R.id.j2);
    }

    /**
     * The extension tests expect lowercase input, which onActivityResult supplies; csv counts as a
     * sheet, and uploadOfficeFile sends it as xlsx.
     */
    private boolean isSheetExtension(String extension) {
        return "xls".equals(extension) || "xlsx".equals(extension) || "csv".equals(extension);
    }

    private boolean isPdfExtension(String extension) {
        return "pdf".equals(extension);
    }

    private boolean isSlideExtension(String extension) {
        return "ppt".equals(extension) || "pptx".equals(extension);
    }

    private boolean isDocExtension(String extension) {
        return "doc".equals(extension) || "docx".equals(extension);
    }

    /**
     * Hands the tapped file back to the caller as a JSON string under the extra synch_file_info
     * with RESULT_OK, then closes.
     */
    private void returnSelectedFile(SynchFileInfo fileInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("synch_file_info", JSON.toJSONString(fileInfo));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Renames the file with the given id; success shows a toast and reloads the list, failure only
     * shows a toast.
     */
    private void renameOfficeFile(String fileId, String fileName) {
        ApiRequest apiRequest = new ApiRequest("api/space/modify_office_file");
        apiRequest.addParam("id", fileId);
        apiRequest.addParam("name", fileName);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToastResId(R.string.Ec);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.showToastResId(R.string.Ic);
                BitmapUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSource != null) {
                            dataSource.loadData(true);
                        }
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Gives all five tabs the unselected background and text color; updateFilterButtons then
     * restyles one of them.
     */
    private void resetFilterButtons() {
        int actionTextColor = getColor(R.color.B);
        tabAllButton.setBackgroundResource(R.drawable.p2);
        tabSheetButton.setBackgroundResource(R.drawable.p2);
        tabSlideButton.setBackgroundResource(R.drawable.p2);
        tabDocButton.setBackgroundResource(R.drawable.p2);
        tabPdfButton.setBackgroundResource(R.drawable.p2);
        tabAllButton.setTextColor(actionTextColor);
        tabSheetButton.setTextColor(actionTextColor);
        tabSlideButton.setTextColor(actionTextColor);
        tabDocButton.setTextColor(actionTextColor);
        tabPdfButton.setTextColor(actionTextColor);
    }

    /**
     * The adapter starts on fileList and receives the source's data when a load finishes. The
     * listener is set before the first loadData(true) so that the finish callback reaches this
     * activity. Tapping an item returns it, the item's action button opens the rename and delete
     * menu, and a long press does nothing.
     */
    private void initList() {
        adapter = new FileAdapter();
        adapter.setItems(fileList);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(1);
        adapter.setListener(new FileAdapter.FileItemListener() {
            @Override
            public void onItemClick(SynchFileInfo fileInfo) {
                returnSelectedFile(fileInfo);
            }

            @Override
            public void onItemLongClick(SynchFileInfo fileInfo) {
            }

            @Override
            public void onItemActionClick(SynchFileInfo fileInfo, View view, int position) {
                WorkbenchDocListActivity.this.onItemLongClick(fileInfo, view, position);
            }
        });
        dataSource = new WorkbenchDocDataSource(20);
        dataSource.setListener(this);
        dataSource.loadData(true);
    }

    private void bindListeners() {
        // The empty view opens the picker only while fileList is empty.
        uploadButtonIcon.setOnClickListener(v -> requestStoragePermission());
        emptyView.setOnClickListener(v -> {
            if (fileList.isEmpty()) {
                requestStoragePermission();
            }
        });
        tabAllButton.setOnClickListener(v -> setFilter(0));
        tabSheetButton.setOnClickListener(v -> setFilter(1));
        tabSlideButton.setOnClickListener(v -> setFilter(2));
        tabDocButton.setOnClickListener(v -> setFilter(3));
        tabPdfButton.setOnClickListener(v -> setFilter(4));
    }

    /**
     * Requests READ_MEDIA_IMAGES through XXPermissions. On grant the file picker opens; after a
     * permanent denial the permission settings screen opens; after an ordinary denial a toast is
     * shown.
     */
    private void requestStoragePermission() {
        XXPermissions.with(this)
            .permission("android.permission.READ_MEDIA_IMAGES")
            .interceptor(new PermissionInterceptor(R.string.L4))
            .request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    FilePicker.openPicker(WorkbenchDocListActivity.this, REQUEST_CODE_PICK_FILE);
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(WorkbenchDocListActivity.this,
                                new String[]{"android.permission.READ_MEDIA_IMAGES"});
                    } else {
                        ToastUtils.show(R.string.Md);
                    }
                }
            });
    }

    /**
     * Reached from the item's action button, not from a long press.
     */
    private void onItemLongClick(SynchFileInfo fileInfo, View view, int position) {
        showItemMenu(position, view);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.w1;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    /**
     * Handles only the picker's result, and only when it carries data and a URI. The extension is
     * the text after the last dot, in lowercase. Example: report.Q1.DOCX gives docx and goes to
     * conversion, while data.XLSX gives xlsx and goes straight to confirmation. A name with no dot
     * or another extension reaches the unsupported toast; an empty path shows nothing, and
     * exceptions are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_FILE || data == null) {
            return;
        }
        Uri uri = data.getData();
        Logger.log("sloth, uri: " + uri);
        if (uri == null) {
            return;
        }
        try {
            String filePath = UriFileUtils.getPathFromUri(this, uri);
            Logger.log("sloth, filePath: " + filePath);
            if (CommonUtils.isNotEmptyText(filePath)) {
                String fileName = ChatFormatUtils.getFileName(filePath);
                if (CommonUtils.isNotEmptyText(fileName) && fileName.contains(".")) {
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();


                    // Slide and doc files have to be converted to pdf first, so they take the
                    // office-server path.
                    if (isSlideExtension(ext) || isDocExtension(ext)) {
                        convertAndUpload(new File(filePath), filePath, fileName, ext);

                        return;
                    }

                    // Sheet and pdf files are uploaded as they are, after confirmation.
                    if(isSheetExtension(ext) || isPdfExtension(ext)){
                        showUploadConfirm(new File(filePath), filePath, fileName, ext);
                        return;
                    }

                    //不支持得類型
                }
                BitmapUtil.showToast("文件后缀不支持");
            }
        } catch (Exception e) {
            Logger.log("sloth, 文件上传错误！");
        }
    }

    /**
     * initViews has to come first because the later steps use its views; updateFilterButtons then
     * highlights the tab for the default currentFilter of 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initList();
        bindListeners();
        updateFilterButtons();
    }

    /**
     * Neither finish callback looks at hasError; each posts a task that redraws the list and empty
     * view from the source and closes the matching footer or header.
     */
    @Override
    public void onLoadMoreDataFinish(DataSource dataSource, boolean hasError, int errorCode, String errorMessage) {
        BitmapUtil.postToMain(new LoadMoreFinishTask(this, dataSource));
    }

    @Override
    public void onReloadDataFinish(DataSource dataSource, boolean hasError, int errorCode, String errorMessage) {
        BitmapUtil.postToMain(new ReloadFinishTask(this, dataSource));
    }

    /**
     * onResume follows onCreate, so the first call uses up skipNextResume; later resumes and
     * pull-downs reload the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Shared by onResume and pull-down; an exception from the reload is printed and does not
     * propagate.
     */
    public void refreshData() {
        // The first resume is skipped because initList already loads the list
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        try {
            if (dataSource != null) {
                dataSource.loadData(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
