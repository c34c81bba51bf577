/*
 * Shows a group's shared file space as a swipeable list, and uses one integer mode to switch
 * between browsing, picking and management. init must run before the view is created: it decodes
 * the mode and fixes the group and the local base directory. onCreateView then either loads the
 * root folder or, in embedded form, first shows a chooser of the user's groups. Folder navigation
 * keeps three values in step: currentFolderId, folderStack of parent ids, and currentPath, a local
 * directory under the group's folder. Every listing goes through loadData to a lazily built
 * GroupFileDataSource whose callbacks feed updateFileList, and swipe-menu requests patch the row
 * they were started on when they complete.
 */
package com.fenvirel.group;

import app.callback.DownloadCallback;

import selection.SelectListener;

import app.crypto.VideoHomePaths;

import app.swipe.SwipeMenu;

import app.swipe.SwipeMenuItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvirel.ffmpeg.VideoEditActivity;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.group.model.GroupFileDataSource;
import com.fenvirel.group.model.GroupFileModel;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.swipemenulistview.SwipeMenuListView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ToastUtils;

public class GroupFileFragment extends Fragment {
    private SwipeMenuListView fileListView;
    private ListView chooseListView;
    private GroupFileAdapter fileAdapter;
    private GroupChooseAdapter chooseAdapter;
    private TextView pathText;
    private ImageView backButton;
    private View rootView;
    private GroupFileDataSource dataSource;
    /**
     * Adapter index of the last swiped row. The menu actions read it, and the request methods copy
     * it when they send.
     */
    private int selectedPosition;
    private SelectListener videoSelectListener;
    /**
     * True when init was given a mode in the 300s. The fragment then opens on the group chooser,
     * and onBackPressed can return to it.
     */
    private boolean isEmbedded;
    /**
     * Packs two decimal digits. The tens digit picks the behaviour: 0 browse, 1 multi-select, 2
     * single video pick, 3 task listing, 4 folders only. The units digit picks a file type or
     * filter within it.
     */
    private int mode;
    private List troopList = new ArrayList();
    /**
     * In embedded form, true while the group chooser is showing and false while a group's files
     * are showing. toggleSelectMode keeps it in step with view visibility.
     */
    private boolean selectMode;
    private SelectionModeListener selectionListener;
    private Troop troop;
    private long troopId;
    /**
     * Cleared by each loadData and set again only when updateFileList receives a non-null list.
     * This stops scroll-triggered paging from starting a second page while one is still pending.
     */
    private boolean canLoadMore = true;
    /**
     * Picks survive folder changes. Multi-select mode adds and removes GroupFileModel entries here
     * by id, and getSelectedFiles hands out this same list.
     */
    private List selectedFiles = new ArrayList();
    /**
     * Local directory mirroring the current folder: the group's directory under
     * VideoHomePaths.fileDir() plus one segment per folder entered. Downloads and local renames
     * resolve against it.
     */
    private String currentPath;

    // Use a stack-like storage for folder navigation
    private Stack folderStack = new Stack<>();
    /**
     * Server id of the folder being listed. "root" stands for the top level, and this id is sent
     * as the parent of new folders.
     */
    private String currentFolderId;
    /**
     * Shared by all downloads. It is set on the first partial progress report so the start toast
     * shows once, and cleared when a download reports completion.
     */
    private boolean downloadNotified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.P2, container, false);
        // The file list is built before the embedded branch because the chooser's click handler
        // writes the owner flag into fileAdapter.
        initFileList();
        pathText = rootView.findViewById(R.id.ya);
        backButton = rootView.findViewById(R.id.wa);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (isEmbedded) {
            // Embedded mode: start with the group chooser list.
            selectMode = true;
            pathText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            initChooseList();
            chooseListView.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);

            // The chooser rows are a snapshot of the contact manager's groups, taken when the view
            // is built. The click handler indexes troopList by row position.
            troopList.clear();
            troopList.addAll(ManagerContact.getInstance().troops.values());
            chooseAdapter.setItems(troopList);
        } else {
            // The non-embedded form lists the root of the group passed to init. loadData does
            // nothing if init was given no group (troopId 0).
            currentFolderId = "root";
            loadData(true);
        }

        return rootView;
    }

    private void initFileList() {
        fileListView = rootView.findViewById(R.id.xa);
        // Built from mode, troop and troopId as init left them, so init has to be called before
        // the view exists. The last argument is true only for modes 0 and 20.
        fileAdapter = new GroupFileAdapter(getActivity(), troopId, this.troop != null && this.troop.gainIsTroopOwner(), mode == 0 || mode == 20);
        // Mode 20 also turns on the adapter's selection mode. init does the same if the adapter
        // already exists.
        if (mode == 20) {
            fileAdapter.setSelectionMode(true);
        }
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleItem = view.getLastVisiblePosition();
                int count = view.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Pages in the next batch once scrolling stops within two rows of the end.
                    // With 20 rows, a last visible index of 18 or 19 triggers it, provided the
                    // data source reports more and no load is pending.
                    if (lastVisibleItem >= count - 2 && dataSource.isHasMore()) {
                        if (canLoadMore) {
                            loadData(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        fileListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The rename, delete and download calls keep the row chosen here, so a later swipe
                // does not change which row their completed request updates.
                selectedPosition = position;
                switch (menu.getMenuItems().get(index).getType()) {
                    case 1://rename
                        ((GroupFileActivity) getActivity()).showRenameDialog(fileAdapter.getItem(selectedPosition));
                        break;
                    case 2://delete
                        deleteSelected();
                        break;
                    case 3://download
                        downloadFile();
                        break;
                    case 4://edit video
                        // The editor opens only for files with a local copy; otherwise this action
                        // does nothing. The group, when known, travels as a fastjson string under
                        // the "troop" extra.
                        String localPath = fileAdapter.getItem(selectedPosition).getLocalPath();
                        if (CommonUtils.isNotEmptyText(localPath)) {
                            ArrayList<EditorSimpleVideo> videos = new ArrayList<EditorSimpleVideo>();
                            EditorSimpleVideo video = new EditorSimpleVideo();
                            video.setLocalPathWithDuration(localPath, true);
                            videos.add(video);
                            Intent i = new Intent(getActivity(), VideoEditActivity.class);
                            i.putExtra("videos", videos);
                            if (null != troop) {
                                i.putExtra("troop", JSON.toJSONString(troop));
                            }
                            startActivity(i);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                GroupFileModel file = fileAdapter.getItem(position);
                // Mode 0 is plain browsing: folders are entered and each file type opens its own
                // viewer.
                if (mode == 0) {
                    switch (file.getFileType()) {
                        case 4://folder
                            enterFolder(file);
                            break;
                        case 0://video
                            // Plays the local copy when one exists. An empty local path means no
                            // local copy, so the download URL is streamed instead.
                            if (!file.getLocalPath().equals("")) {
                                ActivityNavigator.openVideoPlayer(getActivity(), file.getLocalPath());
                            } else {
                                ActivityNavigator.openVideoPlayer(getActivity(), file.getDownloadUrl());
                            }
                            break;
                        case 2://audio
                            try {
                                // Player failures are only logged, so a bad row does not end the
                                // click handler with an exception.
                                openMusicPlayer(position);
                            } catch (Exception e) {
                                Logger.error("GroupFileActivity openMusicPlayer failed: %s", e.getMessage());
                            }

                            break;
                        case 1://image
                            openImageViewer(position);
                            break;
                        case 3://other
                            // Files of other types need a local copy to open; without one, only a
                            // toast appears.
                            if (file.getLocalPath().equals("")) {
                                ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.zg));
                            } else {
                                ActivityNavigator.openLocalFile(getActivity(), file.getLocalPath());

                            }

                            break;
                    }
                } else {
                    // The tens digit of mode decides what a tap does. Folders stay navigable in
                    // modes 1x, 2x and 4x.
                    if (mode / 10 == 1) {
                        if (file.isFolder()) {
                            enterFolder(file);
                        } else {
                            // Selected state 1 means selected and 2 means unselected. Deselecting
                            // removes every entry with the same id, walking backwards so each
                            // removal does not shift the indices still to visit.
                            int selectedState = fileAdapter.getItem(position).getSelectedState();
                            if (selectedState == 1) {//选中
                                for (int i = selectedFiles.size() - 1; i >= 0; i--) {
                                    if (((GroupFileModel) selectedFiles.get(i)).getId().equals(file.getId())) {
                                        selectedFiles.remove(i);
                                    }
                                }
                                fileAdapter.getItem(position).setSelectedState(2);
                            } else {
                                fileAdapter.getItem(position).setSelectedState(1);
                                selectedFiles.add(file);
                            }
                            fileAdapter.refreshOnUiThread();
                        }
                    } else if (mode / 10 == 2) {
                        if (file.isFolder()) {
                            enterFolder(file);
                        } else {
                            // In mode 2x only units 0 is acted on, and only files already stored
                            // locally reach the listener. Any other file gets its swipe menu
                            // opened plus a toast.
                            if (mode % 10 == 0) {
                                if (CommonUtils.isNotEmptyText(file.getLocalPath())) {
                                    if (null != videoSelectListener) {
                                        EditorSimpleVideo video = new EditorSimpleVideo();
                                        video.setLocalPathWithDuration(file.getLocalPath(), true);
                                        video.setName(file.getName());
                                        video.setPreviewUrl(file.getVideoIcon());
                                        videoSelectListener.onSelect(video);
                                    }
                                } else {
                                    fileListView.openMenu(position);
                                    ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.u6));
                                }
                            }
                        }
                    } else if (mode / 10 == 3) {
                        // no action in this mode
                    } else if (mode / 10 == 4) {
                        if (file.isFolder()) {
                            enterFolder(file);
                        }
                    }
                }
            }
        });
    }

    private void openImageViewer(int position) {
        // Builds the gallery from every row whose getType() is 1, taking the local path when
        // present and the download URL otherwise, then opens it at the tapped row. If the tapped
        // row is not such a row, curr stays empty, indexOf gives -1 and the viewer starts at 0.
        // indexOf returns the first equal string, so two rows with the same source open at the
        // first one.
        ArrayList<String> images = new ArrayList<>();
        String curr = "";
        for (int i = 0, count = fileAdapter.getCount(); i < count; i++) {
            GroupFileModel fileInfo = fileAdapter.getItem(i);
            if (fileInfo.getType() == 1) {
                if (fileInfo.getLocalPath().equals("")) {
                    images.add(fileInfo.getDownloadUrl());
                    if (i == position) {
                        curr = fileInfo.getDownloadUrl();
                    }
                } else {
                    images.add(fileInfo.getLocalPath());
                    if (i == position) {
                        curr = fileInfo.getLocalPath();
                    }
                }

            }
        }
        int index = images.indexOf(curr);
        if (index == -1) {
            index = 0;
        }

        ActivityNavigator.openImageViewerAtMode(getActivity(), images, index, 0);
    }

    private void openMusicPlayer(int position) {
        // Same pattern for rows whose getType() is 2, converted with
        // MusicUtils.groupFileToColumnModel. The tapped row's model is found again with indexOf,
        // and any miss starts the playlist at index 0.
        List<MusicColumnMusicsModel> musicList = new ArrayList<>();
        MusicColumnMusicsModel currentMusicInfo = new MusicColumnMusicsModel();
        int currentIndex = 0;
        for (int i = 0, count = fileAdapter.getCount(); i < count; i++) {
            GroupFileModel fileInfo = fileAdapter.getItem(i);
            if (fileInfo.getType() == 2) {
                MusicColumnMusicsModel musicInfo = MusicUtils.groupFileToColumnModel(fileInfo);
                musicList.add(musicInfo);
                if (i == position) {
                    currentMusicInfo = musicInfo;
                }
            }
        }
        currentIndex = musicList.indexOf(currentMusicInfo);
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        ActivityNavigator.playMusicList(getActivity(), musicList, currentIndex, MusicDataManager.MusicSource.GROUP);
    }

    /**
     * Pushes the folder being left before switching so onBackPressed can pop it, and appends the
     * name to currentPath as one more segment. Example: at root with currentPath ending /123,
     * entering "Clips" pushes "root" and makes the path end /123/Clips.
     */
    private void enterFolder(GroupFileModel folderModel) {
        folderStack.push(currentFolderId);
        currentFolderId = folderModel.getId();
        currentPath = currentPath + File.separator + folderModel.getName();
        loadData(true);
    }

    private void initChooseList() {
        chooseListView = rootView.findViewById(R.id.va);
        chooseAdapter = new GroupChooseAdapter(getActivity());
        chooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Choosing a group resets the listing to that group's root and extends currentPath
                // by the group id.
                troop = (Troop) troopList.get(position);
                fileAdapter.setTroopOwner(troop.gainIsTroopOwner());
                troopId = troop.getTroopId();
                currentFolderId = "root";
                currentPath = currentPath + File.separator + troopId;
                fileAdapter.setLocalDir(currentPath);
                // Clears the previous group's rows at once, so they are not shown while the new
                // listing loads.
                fileAdapter.setItems(new ArrayList<>());

                // The data source keeps the group id it was given, so switching groups has to
                // update it here.
                if (dataSource != null) {
                    dataSource.setTroopId(troopId);
                }
                loadData(true);
                // Switches from the chooser to the file list.
                toggleSelectMode();
            }
        });
        chooseListView.setAdapter(chooseAdapter);
    }

    protected void loadData(boolean forceReload) {
        // Without a group there is nothing to request, and canLoadMore is left as it was.
        if (troopId == 0) {
            return;
        }
        canLoadMore = false;
        // The data source is built once, with the group id current at that time. Both the reload
        // and load-more callbacks funnel into updateFileList, and non-zero error codes are only
        // logged.
        if (dataSource == null) {
            dataSource = new GroupFileDataSource(20, troopId);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource source, boolean success, int errorCode, String errorString) {
                    if (dataSource != null) {
                        updateFileList(dataSource);
                    }
                    if (errorCode != 0)
                        Logger.error("GroupFileActivity  errorCode: %s errorString: %s ", errorCode, errorString);

                }

                @Override
                public void onReloadDataFinish(DataSource source, boolean success, int errorCode, String errorString) {
                    if (dataSource != null) {
                        updateFileList(dataSource);
                    }
                    if (errorCode != 0)
                        Logger.error("GroupFileActivity errorCode: %s errorString: %s ", errorCode, errorString);
                }
            });
        }
        // The folder id is set on every call, so one data source serves each folder in turn. The
        // scroll handler passes false here to page in more rows.
        dataSource.setFolderID(currentFolderId);
        dataSource.loadData(forceReload);
    }

    private void updateFileList(DataSource dataSources) {
        if (dataSources == null) {
            return;
        }
        // An empty result shows a toast and still clears the list below. A null result also leaves
        // canLoadMore false, so paging stays off until a later load yields a list.
        List<GroupFileModel> data = dataSources.getDataList() == null ? null : dataSources.getDataList().getDataList();
        if (data == null || data.size() == 0) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getActivity(), getResources().getString(com.fenvirel.synchfun.R.string.Id));
                }
            });
            if (data == null) {
                Logger.error("GroupFileActivity  List<> is null");
                return;
            }
        }

        fileAdapter.setLocalDir(currentPath);

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                String id = String.valueOf(troopId);
                // Breadcrumb shown above the list, built from the part of currentPath after the
                // group id. Every segment except the last is shortened to three characters plus
                // ".." when it has four or more. Example: /Documents/Photos/Clips becomes
                // /Doc../Pho../Clips. The split yields a leading empty string, so the loop starts
                // at 1.
                String path = currentPath.substring(currentPath.indexOf(id) + id.length(), currentPath.length());
                String[] paths = path.split("/");
                String result = "";
                for (int i = 1; i < paths.length; i++) {
                    String item = paths[i];
                    if (item.length() < 4 || i == paths.length - 1) {
                        result += ("/" + item);
                    } else {
                        item = item.substring(0, 3) + "..";
                        result += ("/" + item);
                    }
                }
                pathText.setText(getResources().getString(com.fenvirel.synchfun.R.string.v0) + result);
            }
        });
        // How rows reach the adapter depends on mode. Modes 0 and 4x show all rows. Modes 1x and
        // 2x keep folders plus files whose type equals the units digit, so mode 12 keeps folders
        // and type 2 files. Mode 3x lists only at the root: task-type 1 rows when the units digit
        // is 0, and an empty list otherwise. Outside the root in 3x, the adapter keeps its
        // previous rows.
        if (mode == 0 || mode / 10 == 4) {
            fileAdapter.setItems(data);
        } else if (mode / 10 == 1 || mode / 10 == 2) {
            List<GroupFileModel> tempList = new ArrayList<>();
            for (GroupFileModel item : data) {
                if (item.isFolder()) {
                    tempList.add(item);
                } else {
                    if (item.getFileType() == mode % 10) {
                        tempList.add(item);
                    }
                }
            }
            // The running selection, which spans folders, is handed to the adapter before the
            // filtered rows are set.
            fileAdapter.setSelectedItems(selectedFiles);
            fileAdapter.setItems(tempList);
        } else if (mode / 10 == 3 && currentFolderId.equals("root")) {
            List<GroupFileModel> tempList = new ArrayList<>();
            if (mode % 10 == 0) {
                for (GroupFileModel file : data) {
                    if (file.getTaskType() == 1) {
                        tempList.add(file);
                    }
                }
            }
            fileAdapter.setItems(tempList);
        }
        canLoadMore = true;
    }

    public void setVideoSelectListener(SelectListener videoSelectListener) {
        this.videoSelectListener = videoSelectListener;
    }

    /**
     * Must run before onCreateView. A mode in the 300s marks the embedded form and keeps only its
     * last two digits: 320 becomes embedded mode 20, while a plain 20 is mode 20 without the
     * chooser. The group sets troopId (0 when null) and the local base directory, which is the
     * group's subdirectory of the files directory, or the files directory itself when there is no
     * group.
     */
    public void init(int mode, Troop troop) {
        if (mode / 100 == 3) {
            isEmbedded = true;
            this.mode = mode % 100;
        } else {
            isEmbedded = false;
            this.mode = mode;
        }
        // Compares the argument as passed, before the embedded prefix is removed. fileAdapter is
        // null until the view has been created.
        if (mode == 20 && fileAdapter != null) {
            fileAdapter.setSelectionMode(true);
        }
        this.troop = troop;
        if (troop != null) {
            troopId = troop.getTroopId();
        } else {
            troopId = 0;
        }
        if (troopId != 0) {
            currentPath = VideoHomePaths.fileDir() + File.separator + troopId;
        } else {
            currentPath = VideoHomePaths.fileDir();
        }
    }

    /**
     * Returns true when it consumed the back press. Inside a folder, it pops the parent id and
     * drops the last segment of currentPath, matching what enterFolder added. At a group's root in
     * embedded form, it returns to the chooser and resets currentPath to the files directory.
     * Otherwise the caller handles back.
     */
    public boolean onBackPressed() {
        if (folderStack.size() > 0) {
            currentFolderId = (String) folderStack.pop();
            dataSource.setFolderID(currentFolderId);
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            loadData(true);
            return true;
        } else if (isEmbedded && !selectMode) {
            currentPath = VideoHomePaths.fileDir();
            toggleSelectMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flips between the two views: from the chooser (selectMode true) to the file list with path
     * and back button shown, or the other way. The listener is told the new value.
     */
    private void toggleSelectMode() {
        if (selectMode) {
            pathText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            chooseListView.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
        } else {
            pathText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            chooseListView.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);
        }
        selectMode = !selectMode;
        if (selectionListener != null) {
            selectionListener.onSelectionModeChanged(selectMode);
        }
    }

    protected void createFolder(final String newFolderName) {
        // Creates the folder inside the folder being shown and reloads the whole listing on
        // success, so the new folder appears with server data. Failures only show a toast.
        ApiRequest createFolderRequest = new ApiRequest("api/space/create_folder");
        createFolderRequest.addParam("troop_id", troopId);
        createFolderRequest.addParam("parent_id", currentFolderId);
        createFolderRequest.addParam("task_id", 0);
        createFolderRequest.addParam("name", newFolderName);
        createFolderRequest.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int errno, String err) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.ge));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                loadData(true);
            }
        }).sendRequest(1);
    }

    protected void renameFolder(final String newFolderName) {
        final GroupFileModel currentFolder = fileAdapter.getItem(selectedPosition);
        final int position = selectedPosition;
        ApiRequest renameFolderRequest = new ApiRequest("api/space/rename_folder");
        renameFolderRequest.addParam("troop_id", troopId);
        renameFolderRequest.addParam("new_name", newFolderName);
        renameFolderRequest.addParam("folder_id", currentFolder.getId());
        renameFolderRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errno, String err) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.ge));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // On success the local copy, if any, is renamed too, but only when both old and
                // new paths resolve inside currentPath. For example, a new name "../x" resolves
                // outside, so nothing is renamed on disk. The model keeps the new name even when
                // the local rename is skipped or fails, and its local path changes only when
                // renameTo succeeds.
                String oldPath = currentPath + File.separator + currentFolder.getName();
                currentFolder.setName(newFolderName);
                File newDir = new File(oldPath);
                File renamedDir = new File(currentPath + File.separator + newFolderName);
                if (isInsideDir(currentPath, newDir) && isInsideDir(currentPath, renamedDir)
                        && newDir.renameTo(renamedDir)) {
                    currentFolder.setLocalPath(currentPath + File.separator + newFolderName);
                }
                // Replaces the row at the remembered index with the updated model.
                fileAdapter.setItem(position, currentFolder);
            }
        }).sendRequest(1);
    }

    private void deleteSelected() {
        GroupFileModel file = fileAdapter.getItem(selectedPosition);
        // Files are deleted directly. Folders are deleted only when getCount() is 0; otherwise a
        // toast refuses.
        if (!file.isFolder()) {
            deleteFile(file.getId());
        } else {
            if (file.getCount() != 0) {
                ToastUtils.showToast(getActivity(), getResources().getString(com.fenvirel.synchfun.R.string.s0));
            } else {
                deleteFolder(file.getId());
            }
        }
    }

    private void deleteFile(String fileId) {
        final int position = selectedPosition;
        ApiRequest deleteFileRequest = new ApiRequest("api/space/delete_files");
        deleteFileRequest.addParam("troop_id", troopId);
        // Files are sent by a plain id, whereas deleteFolder sends a JSON array string.
        deleteFileRequest.addParam("file_id", fileId);
        deleteFileRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errno, String err) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.h6));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // On success the remembered row is removed locally instead of reloading the
                // listing.
                fileAdapter.removeItem(position);
            }
        }).sendRequest(1);
    }

    private void deleteFolder(String folderId) {
        final int position = selectedPosition;
        ApiRequest deleteFolderRequest = new ApiRequest("api/space/delete_folders");
        deleteFolderRequest.addParam("troop_id", troopId);
        // The id goes as a one-element JSON array string, so id abc is sent as ["abc"].
        deleteFolderRequest.addParam("folder_id", "[" + "\"" + folderId + "\"]");
        deleteFolderRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errno, String err) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.h6));
                    }
                });

            }

            @Override
            public void requestFinished(ApiRequest request) {
                fileAdapter.removeItem(position);
            }
        }).sendRequest(1);
    }


    private void downloadFile() {
        final GroupFileModel file = fileAdapter.getItem(selectedPosition);
        // The download target is the file's name under currentPath. A name that would resolve
        // outside that directory, such as one containing "../", is refused with a toast before any
        // request is made.
        final String aspectPath = currentPath + File.separator + file.getName();
        if (!isInsideDir(currentPath, new File(aspectPath))) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.s6));
                }
            });
            return;
        }
        NetWorkManager.getManager().downloadFile(aspectPath, file.getDownloadUrl(), new DownloadCallback() {
            @Override
            public void onLoading(long totalSize, long savedSize) {
                // Completion is detected by savedSize reaching totalSize. The model then gets its
                // local path, so later taps open the local copy, and the list is refreshed.
                if (savedSize >= totalSize) {
                    file.setLocalPath(aspectPath);
                    downloadNotified = false;
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.k7));
                            fileAdapter.refreshOnUiThread();
                        }
                    });
                } else {
                    // Earlier progress reports show a single start toast, guarded by
                    // downloadNotified.
                    if (!downloadNotified) {
                        downloadNotified = true;
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.v6));
                            }
                        });

                    }
                }

            }

            @Override
            public void onFailure(int errno, String err) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(com.fenvirel.synchfun.R.string.s6));
                    }
                });
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The base
     * gets a trailing separator before the prefix test, which keeps /files/12 from matching
     * /files/123 and means the base directory itself does not count as inside. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks only the rows the adapter holds now, meaning the current folder's loaded pages, and
     * compares names exactly.
     */
    public boolean fileNameExists(String fileName) {
        for (int i = fileAdapter.getCount() - 1; i >= 0; i--) {
            if (fileAdapter.getItem(i).getName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name unchanged if it is free. Otherwise it works on a counter in the last
     * parentheses. When no counter can be read, the substring call throws and "(1)" is inserted
     * before the last dot or at the end: a.mp4 becomes a(1).mp4 and notes becomes notes(1). When a
     * counter is read, it is incremented in place, so a(1).mp4 becomes a(2).mp4. After at most 200
     * tries, the latest candidate is returned even if it is taken.
     */
    public String generateUniqueName(String fileName) {
        if (fileNameExists(fileName)) {
            int index = 1;
            while (true) {
                int curr = -1;
                try {
                    curr = CommonUtils.parseInt(fileName.substring(
                            fileName.lastIndexOf("(") + 1,
                            fileName.lastIndexOf(")")));
                } catch (Exception e) {
                    StringBuilder stringBuilder = new StringBuilder(fileName);
                    // Without an extension the counter goes at the end of the name
                    int dotIndex = fileName.lastIndexOf(".");
                    stringBuilder.insert(dotIndex == -1 ? fileName.length() : dotIndex, "(1)");
                    fileName = stringBuilder.toString();
                }
                if (curr != -1) {
                    String pre = fileName.substring(0, fileName.lastIndexOf("(") + 1);
                    fileName = pre + String.valueOf(curr + 1) + fileName.substring(fileName.lastIndexOf(")"), fileName.length());
                }
                if (!fileNameExists(fileName)) {
                    break;
                }
                index++;
                if (index > 200) {
                    break;
                }
            }
        }
        return fileName;
    }

    /**
     * Called each time toggleSelectMode flips the chooser state, with the new value.
     */
    interface SelectionModeListener {
        void onSelectionModeChanged(boolean selectionMode);
    }

    /**
     * Returns the live list rather than a copy, so callers see later picks and removals.
     */
    public List getSelectedFiles() {
        return selectedFiles;
    }

    public String getCurrentFolderId() {
        return currentFolderId;
    }

    public long getTroopId() {
        return troopId;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectionListener(SelectionModeListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
