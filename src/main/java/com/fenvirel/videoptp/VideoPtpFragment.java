/*
 * Shows one room's list of point-to-point video entries and lets the user add, clean and browse
 * tutorials for them. Models are read from PtpModelCache by roomId into a VideoPtpAdapter, while
 * the host supplies a PtpCallback and a PtpListener and pushes connection state in through
 * updatePtpStatus. Adding a video is a chain: quota and count checks, a permission request via
 * VideoPermissionCallback, a two-entry source menu, an activity result, then importVideo, which
 * names the file, decides on splitting, stores the models and reloads the list. While resumed, a
 * VideoPtpManager listener redraws the rows whenever a model changes.
 */
package com.fenvirel.videoptp;

import app.dialog.ClickItemHolder;
import app.dialog.SwitchableInputDialog;
import app.dialog.TutorialSelectDialog;

import app.upload.NonVipPtpQuota;
import app.upload.PtpModelCache;

import actionsheet.PopupMenuHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyranor.video.utils.VideoInfoUtils;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.synchfun.R;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.crypto.StringUtils;
import app.crypto.VideoHomePaths;
import app.util2.Logger;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.FileSelectUtils;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class VideoPtpFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private LayoutInflater layoutInflater;
    private View rootView;
    private RelativeLayout hintLayout;

    private TextView hintView;
    private ListView listView;
    /**
     * Package-private because CleanVideoClickListener clears it after a successful clean.
     */
    VideoPtpAdapter adapter;
    private PopupMenuHelper popupMenu;

    private CheckBox autoAcceptCheck;

    private CheckBox showHiddenCheck;


    private TextView addVideoView;

    private TextView cleanVideoView;

    private ImageView tutorialButton;

    /**
     * Room whose models are shown; only the one-argument constructor sets it, so the no-argument
     * constructor leaves it at zero.
     */
    long roomId;

    private ClickItemHolder menuHolder;

    private TutorialSelectDialog tutorialDialog;

    /**
     * Created in onCreate, registered in onResume and removed in onPause, so model updates reach
     * the list only while the fragment is resumed.
     */
    private VideoPtpManager.ModelListener modelListener;

    public interface PtpCallback {
        void onHintClick();
        void onCleanRequested();
    }

    /**
     * May stay null, in which case hint taps and cleaning notify no one; CleanVideoClickListener
     * reads it too.
     */
    PtpCallback callback;

    /**
     * Replaced by the stored per-room setting in initView, so the default only holds until the
     * view is built.
     */
    boolean autoAccept = true;

    /**
     * Kept only in this field, not in the cache; initView sets the checkbox from it.
     */
    boolean showHidden = false;

    private List models = new ArrayList();

    /**
     * Held so an adapter created after setListener runs still receives it in initView.
     */
    VideoPtpAdapter.PtpListener listener;

    /**
     * Cached so an adapter built later in initView starts with the last state passed to
     * updatePtpStatus.
     */
    private volatile boolean ptpConnected = false;

    public VideoPtpFragment() {
    }

    public VideoPtpFragment(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Uses the context as the Activity when it is one, otherwise falls back to getActivity().
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = getActivity();
        }
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The changed model itself is not used: any update redraws every row through
        // notifyDataSetChanged.
        modelListener = model -> BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.c3, container, false);
        // A clickable root consumes touches, so taps on empty areas do not reach views beneath the
        // fragment.
        rootView.setClickable(true);
        initView(rootView);
        Log.d("otter-->", "onCreateView VideoPtpFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPtpManager.getInstance().removeListener(modelListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPtpManager.getInstance().addListener(modelListener);
    }

    @Override
    public void onClick(View v) {

    }

    private void initView(View view) {
        hintView = view.findViewById(R.id.dD);
        // The hint text and its surrounding layout both forward to the same callback method.
        hintView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onHintClick();
            }
        });

        hintLayout = view.findViewById(R.id.eD);
        hintLayout.setOnClickListener(v -> {
            if (callback != null) {
                callback.onHintClick();
            }
        });

        listView = view.findViewById(R.id.cD);
        adapter = new VideoPtpAdapter(activity, listView);
        // The adapter is filled from the cache and given the cached connection state and listener
        // before it is attached to the list.
        adapter.setModels(PtpModelCache.getInstance().loadModelsForRoom(roomId));
        adapter.setPtpConnected(ptpConnected);
        if (listener != null) {
            adapter.setListener(listener);
        }
        listView.setAdapter(adapter);

        autoAccept = PtpModelCache.getInstance().isAutoAccept(roomId);
        autoAcceptCheck = view.findViewById(R.id.SC);

        autoAcceptCheck.setChecked(autoAccept);
        // Flips the field instead of reading the checkbox, saves it for this room, then re-sets
        // the checkbox so the view matches the stored value.
        autoAcceptCheck.setOnClickListener(v -> {
            autoAccept = !autoAccept;
            PtpModelCache.getInstance().setAutoAccept(autoAccept, roomId);
            autoAcceptCheck.setChecked(autoAccept);

            ToastUtils.showResource(autoAccept ? R.string.a4 : R.string.b4);
        });

        showHiddenCheck = view.findViewById(R.id.gD);
        showHiddenCheck.setChecked(showHidden);
        showHiddenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showHidden = isChecked;
                if (adapter != null) {
                    adapter.setShowHidden(showHidden);
                }
            }
        });

        addVideoView = view.findViewById(R.id.TC);
        addVideoView.setOnClickListener(v -> {

            // Non-VIP users are limited per day: when NonVipPtpQuota reports 6 or more, a VIP
            // offer replaces the import. With 5 used, the import proceeds and importVideo raises
            // the count to 6, which blocks the next attempt.
            if (!SessionManager.getInstance().isVip()) {
                int num = NonVipPtpQuota.getNonVipTodayPtpVideoNum();
                if (num >= 6) {

                    DialogUtils.showMessageWithTitleDialog(getActivity(),
                            getString(R.string.c4),
                            getString(R.string.d4),
                            new VipBuyClickListener(VideoPtpFragment.this));
                    return;

                }
            }

            // Ten or more entries block everyone, VIP or not, and only a dismissible notice is
            // shown.
            if (adapter != null && adapter.getCount() >= 10) {
                DialogUtils.showMessageWithTitleDialog(getActivity(),
                        getString(R.string.e4),
                        getString(R.string.f4),
                        new DismissClickListener(VideoPtpFragment.this));
                return;
            }

            // Both video and image read permissions are requested through PermissionInterceptor;
            // VideoPermissionCallback opens the source menu once they are granted.
            XXPermissions.with(getActivity())
                    .permission(Permission.READ_MEDIA_VIDEO)
                    .permission(Permission.READ_MEDIA_IMAGES)
                    .interceptor(new PermissionInterceptor(R.string.N4))
                    .request(new VideoPermissionCallback(VideoPtpFragment.this));
        });

        cleanVideoView = view.findViewById(R.id.UC);
        // Nothing is removed here; the cache is cleared only if the user confirms in
        // CleanVideoClickListener.
        cleanVideoView.setOnClickListener((v) -> {
            DialogUtils.showMessageWithTitleDialog(activity, getString(R.string.g4), getString(R.string.c2),
                    new CleanVideoClickListener(VideoPtpFragment.this));
        });

        tutorialButton = view.findViewById(R.id.fD);
        tutorialButton.setOnClickListener(v -> {
            showTutorial();
        });
    }

    /**
     * The click handler is built once and reused on later calls; each tap reads the row position
     * from the view tag and maps it to a state stored by showMenu.
     */
    final void chooseVideoSource() {
        if (menuHolder == null) {
            menuHolder = new ClickItemHolder();
            menuHolder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                    int position = (int) v.getTag();
                    ArrayList listItem = menuHolder.getItems();
                    if (listItem != null) {
                        int currentViewType = (int) listItem.get(position);
                        switch (currentViewType) {
                            case 1:
                                Intent intent = new Intent(activity, VideoPickerActivity.class);
                                Bundle extras = new Bundle();
                                extras.putBoolean(VideoPickerActivity.editVideoKey, false);
                                intent.putExtras(extras);

                                // Request code 0x01 equals the value 1 that onActivityResult
                                // checks for the in-app picker.
                                startActivityForResult(intent, 0x01);
                                break;
                            case 2:
                                Intent getAlbum;
                                getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                                getAlbum.setType("*/*");
                                getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                                // Request code 24 routes the chosen Uri to the branch that
                                // resolves it to a file path.
                                startActivityForResult(getAlbum, 24);
                                break;
                        }
                    }
                }
            });
        }
        showMenu(menuHolder);
    }

    private void showMenu(ClickItemHolder menuHolder) {
        if (popupMenu == null) {
            popupMenu = new PopupMenuHelper();
        }
        ArrayList<String> listItem = new ArrayList<>();
        ArrayList<Integer> states = new ArrayList<>();
        // Labels and states are added in the same order, so row 0 maps to state 1 (in-app picker)
        // and row 1 to state 2 (system content chooser).
        listItem.add(getString(R.string.d2));
        states.add(1);
        listItem.add(getString(R.string.e2));
        states.add(2);
        menuHolder.setItems(states);
        String[] items = listItem.toArray(new String[listItem.size()]);

        // The popup is anchored on the add button.
        popupMenu.show(items, getActivity(), addVideoView, menuHolder);
    }

    private void importVideo(String videoPath) {
        // The name field starts as the file name without its extension; the import happens only
        // when the user confirms.
        DialogUtils.showTextDialog(activity, getString(R.string.g2), FileSelectUtils.getFileNameNoExtension(videoPath), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    SwitchableInputDialog inputDialog = (SwitchableInputDialog) dialog;
                    // A blank name, or one that is empty after ideographic spaces are trimmed,
                    // shows a toast and closes the dialog without importing anything.
                    if (CommonUtils.isEmptyText(inputDialog.getInputText()) ||
                            CommonUtils.isEmptyText(StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString()))) {
                        ToastUtils.showText(getString(R.string.h2));
                        dialog.dismiss();
                        return;
                    }
                    String fileName = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());

                    long availableSize = VideoHomePaths.availableStorageSize();
                    File inputVideoFile = new File(videoPath);
                    long fileSize = inputVideoFile.length();
                    boolean choiceFullVideo = inputDialog.isOptionOneSelected();
                    // Splitting starts as the opposite of the first option in the dialog.
                    boolean isSplit = !choiceFullVideo;
                    // When free space is positive or the full video was chosen, a file whose
                    // doubled size exceeds free space is split anyway. For example, a 300-unit
                    // file with 500 free gives 600 > 500, so it is split even if the full video
                    // was chosen; with 1,000 free the choice stands.
                    if (availableSize > 0 || choiceFullVideo) {
                        if (inputVideoFile.exists() && fileSize * 2 > availableSize) {
                            // video is large
                            if (fileSize > 289826406.4) {
                                ToastUtils.showText(getString(R.string.i2));
                            }
                            isSplit = true;
                        }
                    }

                    List<VideoPtpModel> models = VideoPtpManager.createVideoModels(videoPath, fileName, roomId, 200, 500, isSplit);
                    // Models are saved before the list reloads from the cache, so new entries
                    // appear at once; only a result with more than one model is queued in
                    // VideoPtpManager.
                    PtpModelCache.getInstance().addModels(models);
                    adapter.setModels(PtpModelCache.getInstance().loadModelsForRoom(roomId));
                    if (models != null && models.size() > 1) {
                        VideoPtpManager.getInstance().enqueueAll(models);
                    }

                    // This is the only place the daily non-VIP counter checked by the add button
                    // is raised.
                    if (!SessionManager.getInstance().isVip()) {
                        NonVipPtpQuota.addNonVipPtpVideo();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The in-app picker returns a serialized LocalVideoFile under the "video" extra; an empty
        // path is ignored.
        if (requestCode == 1) {
            if (data != null) {
                LocalImageHelper.LocalVideoFile localVideoFile = (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
                if (localVideoFile != null) {
                    String videoPath = localVideoFile.getFilePath();
                    localVideoFile.getMimeType();
                    if (!CommonUtils.isEmptyText(videoPath)) {
                        importVideo(videoPath);
                    }
                }
            }
        } else if (requestCode == 24) {
            if (data != null) {
                // The Uri is resolved to a path on a worker thread; an empty path, or an empty
                // suffix from VideoInfoUtils, shows a toast instead of importing.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = data.getData();

                        Logger.debug("otter, uri: " + uri);

                        if (uri != null) {
                            try {
                                String videoPath = UriFileUtils.getPathFromUri(getActivity(), uri);
                                Logger.debug("otter, videoPath: " + videoPath);

                                if (CommonUtils.isNotEmptyText(videoPath)) {
                                    String videoSuffixType = VideoInfoUtils.getVideoRealSuffix(videoPath);
                                    Logger.debug("otter, suffix: " + videoSuffixType);
                                    if (CommonUtils.isEmptyText(videoSuffixType)) {
                                        ToastUtils.showResource(R.string.f2);
                                        return;
                                    }
                                    importVideo(videoPath);
                                } else {
                                    ToastUtils.showResource(R.string.f2);
                                }
                            } catch (Exception e) {
                                Logger.debug("otter, 文件选择出错！");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * With updateAll the room's models are reloaded from the cache; otherwise only the rows are
     * redrawn with the adapter's current models.
     */
    public void refreshList(boolean updateAll) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    if (updateAll) {
                        adapter.setModels(PtpModelCache.getInstance().loadModelsForRoom(roomId));
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void setCallback(PtpCallback callback) {
        this.callback = callback;
    }

    /**
     * Works before or after the view exists: the field covers a later initView, and an adapter
     * that already exists gets the listener immediately.
     */
    public void setListener(VideoPtpAdapter.PtpListener listener) {
        this.listener = listener;
        if (listener != null && adapter != null) {
            adapter.setListener(listener);
        }
    }

    /**
     * The analytics event fires on every call; the dialog is built once with three tutorial
     * strings and reused, and both of its buttons only dismiss it.
     */
    public void showTutorial() {
        AnalyticsUtils.trackEvent("cinema_local_ptp_course");
        if (tutorialDialog == null) {
            tutorialDialog = new TutorialSelectDialog(getActivity());
            tutorialDialog.setTitle(R.string.j2);
            ArrayList<String> urls = new ArrayList<>();
            urls.add(getString(R.string.k2));
            urls.add(getString(R.string.l2));
            urls.add(getString(R.string.n2));
            tutorialDialog.setTutorials(urls);
            tutorialDialog.setFirstButtonText(R.string.ae);
            tutorialDialog.setNegativeListener((dialog, which) -> {
                dialog.dismiss();
            });
            tutorialDialog.setPositiveListener((dialog, which) -> {
                dialog.dismiss();
            });
        }
        tutorialDialog.show();
    }

    /**
     * The state is stored even when there is no adapter yet, so initView can apply it to the next
     * adapter it creates.
     */
    public void updatePtpStatus(boolean connected) {
        ptpConnected = connected;
        Logger.debug("otter-->ptp, updateP2PStatus， connected： " + connected + "  mAdapter: " + adapter);
        if (adapter != null) {
            adapter.setPtpConnected(connected);
        }
    }
}
