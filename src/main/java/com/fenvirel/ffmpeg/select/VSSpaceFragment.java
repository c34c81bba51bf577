/*
 * Lets the signed-in user browse their space media in two modes: a folder list and a two-column
 * video grid. onCreateView builds the views, then setupDataSources creates a folder source, which
 * starts loading at once, and an item source for single folders; the all-items source is only
 * built the first time the file tab is shown. The data-source callbacks push results into
 * FolderAdapter or the grid adapter, and scrolling the grid pulls further pages. showState, shared
 * by the tab clicks, enterFolder and switchShowState, decides which source feeds the grid and
 * which list is visible.
 */
package com.fenvirel.ffmpeg.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.social.model.SpaceAllItemDataSource;
import com.fenvirel.social.model.SpaceFolderDataSource;
import com.fenvirel.social.model.SpaceFolderModel;
import com.fenvirel.social.model.SpaceItemDataSource;
import com.fenvirel.social.space.SpaceActivity.ShowState;
import com.fenvirel.social.space.SpaceVideoGridAdapter;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.GridViewWithHeaderAndFooter;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

/**
 * Acts as its own tab click handler and data-source listener, so this one instance is registered
 * on both tabs and on every source it creates.
 */
public class VSSpaceFragment extends Fragment implements View.OnClickListener, DataSource.OnDataSourceFinishListener {

    private View rootView;

    private long userId;
    private String mediaType;
    /**
     * Id given to setupDataSources and passed to both item sources; the root setup uses 0.
     */
    protected int parentId;
    /**
     * Passed unchanged to every data source this fragment creates.
     */
    protected int filterMode = 0;

    private TextView titleText;
    private TextView pathText;

    /**
     * Starts at ALL_FOLDER to match the folder tab that initViews marks selected.
     */
    public ShowState showState = ShowState.ALL_FOLDER;

    public FolderAdapter folderAdapter;
    private SpaceVideoGridAdapter videoGridAdapter;

    private ImageView folderTab;
    private ImageView fileTab;

    protected GridViewWithHeaderAndFooter videoGridView;
    protected XListView folderListView;
    protected XListView itemListView;
    /**
     * View shown in the file modes; setupDataSources sets it to the grid at root and to
     * itemListView otherwise, replacing the value set in initViews.
     */
    protected View activeListView;

    protected SpaceFolderDataSource folderDataSource;
    protected SpaceItemDataSource itemDataSource;
    protected SpaceAllItemDataSource allItemDataSource;

    /**
     * Page size for every data source; with two grid columns one page of 18 fills nine rows.
     */
    public final int pageSize = 18;

    /**
     * Flips the given tab and gives the other the opposite state, so one tab stays selected:
     * clicking the unselected file tab selects it and unselects the folder tab.
     */
    private void toggleSelection(View tab) {
        tab.setSelected(!tab.isSelected());
        if (tab == fileTab)
            folderTab.setSelected(!tab.isSelected());
        else
            fileTab.setSelected(!tab.isSelected());
    }

    /**
     * Needs rootView to be inflated already, and starts with the folder tab selected and the file
     * tab not.
     */
    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.Is);
        pathText = (TextView) rootView.findViewById(R.id.Js);

        folderTab = (ImageView) rootView.findViewById(R.id.H9);
        folderTab.setSelected(true);
        fileTab = (ImageView) rootView.findViewById(R.id.Mf);
        fileTab.setSelected(false);

        itemListView = (XListView) rootView.findViewById(R.id.ss);
        // Pull gestures start off; bindDataSource later turns load-more on when a source reports
        // more pages.
        itemListView.setPullRefreshEnable(false);
        itemListView.setPullLoadEnable(false);

        folderListView = (XListView) rootView.findViewById(R.id.qs);
        folderListView.setPullRefreshEnable(false);
        folderListView.setPullLoadEnable(false);
        folderAdapter = new FolderAdapter();
        folderListView.setAdapter(folderAdapter);

        videoGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.rs);
        videoGridView.setNumColumns(2);
        videoGridView.setHorizontalSpacing(BitmapUtil.dpToPx(10));
        videoGridView.setVerticalSpacing(BitmapUtil.dpToPx(10));

        videoGridAdapter = new SpaceVideoGridAdapter(getActivity());
        videoGridView.setAdapter(videoGridAdapter);
        videoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // load the next page once the last item becomes visible
                DataSource dataSource = showState == ShowState.ALL_FILE ? allItemDataSource : itemDataSource;
                // Uses the source that feeds the grid in the current mode; nothing loads while
                // that source is absent (allItemDataSource before the first switch) or has no more
                // pages.
                if (dataSource != null && dataSource.isHasMore()) {
                    // Checks that the last visible position is the adapter's last index: with 8
                    // items visible from position 10 and 18 items loaded, 10+8-1=17 equals
                    // 18-1=17, so the next page is requested unless a load is already running.
                    if (firstVisibleItem + visibleItemCount - 1 == view.getAdapter()
                            .getCount() - 1) {
                        if (!dataSource.isLoading()) {
                            dataSource.loadData(false);
                        }
                    }
                }
            }
        });

        // Holds only until setupDataSources replaces it, which onCreateView calls right after
        // initViews.
        activeListView = itemListView;

        folderTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
    }

    /**
     * The folder tab goes back to the folder list only from a file mode; the file tab reacts only
     * from SINGLE_FILES or ALL_FOLDER. A click on a tab that is already selected does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == folderTab) {
            if (folderTab.isSelected()) return;
            toggleSelection(view);
            if (showState == ShowState.ALL_FILE || showState == ShowState.SINGLE_FILES)
                switchShowState(false);

        } else if (view == fileTab) {
            if (fileTab.isSelected()) return;
            if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FOLDER) {
                toggleSelection(view);
                switchShowState(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = SessionManager.getInstance().getUserId();
        // Fixed media type passed to every data source.
        mediaType = "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.I0, container, false);
        initViews();
        // Root setup with parent id 0; this also starts the first folder load.
        setupDataSources(0, true);
        return rootView;
    }

    /**
     * Applies a loaded page whatever the success flag: folder results refill the folder list, item
     * results reach the grid through bindDataSource, and results from any other source are
     * ignored.
     */
    @Override
    public void onLoadMoreDataFinish(final DataSource dataSource, boolean success, int errCode, String msg) {
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (dataSource == folderDataSource) {
                    folderAdapter.setItems(folderDataSource.getUsedDataList());
                    folderListView.setPullLoadEnable(dataSource.isHasMore());
                } else if (dataSource == itemDataSource) {
                    bindDataSource(itemDataSource);
                } else if (dataSource == allItemDataSource) {
                    bindDataSource(allItemDataSource);
                }
            }
        });
    }

    /**
     * Routes results the same way as onLoadMoreDataFinish, but a failed reload only shows a short
     * toast and leaves both lists as they were.
     */
    @Override
    public void onReloadDataFinish(final DataSource dataSource, final boolean success, final int errCode, String msg) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    if (dataSource == folderDataSource) {
                        folderAdapter.setItems(dataSource.getUsedDataList());
                        folderListView.setPullLoadEnable(dataSource.isHasMore());
                    } else if (dataSource == itemDataSource) {
                        bindDataSource(itemDataSource);
                    } else if (dataSource == allItemDataSource) {
                        bindDataSource(allItemDataSource);
                    }
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Shows the source's loaded items in the grid; the load-more flag goes on itemListView, not on
     * the grid.
     */
    protected void bindDataSource(DataSource dataSource) {
        videoGridAdapter.setVideos(dataSource.getUsedDataList());
        itemListView.setPullLoadEnable(dataSource.isHasMore());
    }

    /**
     * Opens one folder: hides both tabs, clears the grid and enters SINGLE_FILES. Here the folder
     * id is only set on itemDataSource, with no loadData call.
     */
    public void enterFolder(final SpaceFolderModel spaceFolder) {
        folderTab.setVisibility(View.GONE);
        fileTab.setVisibility(View.GONE);
        showState = ShowState.SINGLE_FILES;
        titleText.setText(R.string.Uj);
        pathText.setText(spaceFolder.getName());
        pathText.setVisibility(View.VISIBLE);

        videoGridAdapter.setVideos(null);
        activeListView.setVisibility(View.VISIBLE);
        folderListView.setVisibility(View.GONE);

        // itemDataSource must already exist, so setupDataSources has to have run first.
        itemDataSource.setFolderId(spaceFolder.getId());
    }

    /**
     * Replaces the folder and item sources on each call and keeps allItemDataSource as it is. Only
     * the folder source is loaded here.
     */
    protected void setupDataSources(int id, boolean isRoot) {
        parentId = id;
        if (isRoot) {
            activeListView = videoGridView;
        } else {
            activeListView = itemListView;
        }

        folderDataSource = new SpaceFolderDataSource(pageSize, id, userId, filterMode, mediaType);
        folderDataSource.setListener(this);
        folderDataSource.loadData(true);

        itemDataSource = new SpaceItemDataSource(pageSize, parentId, userId, filterMode, mediaType);
        itemDataSource.setListener(this);
    }

    /**
     * With showAll true, moves to ALL_FILE from SINGLE_FILES or ALL_FOLDER; with false, returns to
     * ALL_FOLDER from either file mode and shows the tabs again. Calls from any other state change
     * nothing.
     */
    public void switchShowState(boolean showAll) {
        if (showAll && (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FOLDER)) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    showState = ShowState.ALL_FILE;
                    titleText.setText(R.string.Uj);
                    pathText.setVisibility(View.INVISIBLE);
                    activeListView.setVisibility(View.VISIBLE);
                    folderListView.setVisibility(View.GONE);

                    // Built and loaded once; later switches reuse it and the pages it already
                    // holds.
                    if (allItemDataSource == null) {
                        allItemDataSource = new SpaceAllItemDataSource(pageSize, parentId, userId, filterMode, mediaType);
                        allItemDataSource.setListener(VSSpaceFragment.this);
                        allItemDataSource.loadData(true);
                    }
                    // showState was just set to ALL_FILE, so allItemDataSource is the source bound
                    // here.
                    bindDataSource(showState == ShowState.SINGLE_FILES ? itemDataSource : allItemDataSource);
                }
            });
        } else if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE) {
            BitmapUtil.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    folderTab.setVisibility(View.VISIBLE);
                    fileTab.setVisibility(View.VISIBLE);
                    showState = ShowState.ALL_FOLDER;
                    titleText.setText(R.string.Vj);
                    pathText.setVisibility(View.INVISIBLE);
                    activeListView.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Backs the folder list; tapping a row opens that folder through enterFolder.
     */
    class FolderAdapter extends BaseAdapter {

        private List<SpaceFolderModel> items = new ArrayList<>();

        public void setItems(final List<SpaceFolderModel> spaceFolders) {
            BitmapUtil.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    // A null or empty list empties the adapter; otherwise a copy is stored, so
                    // later changes to the source's list reach the rows only through another
                    // setItems call.
                    if (CommonUtils.isEmptyCollection(spaceFolders)) {
                        if (items != null) items.clear();
                    } else items = new ArrayList<>(spaceFolders);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is refilled.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only for a new row;
            // recycled rows reuse the cached views.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.u4, null);
                holder = new ViewHolder();
                holder.coverImage = (WebImageView) convertView.findViewById(R.id.Fs);
                holder.coverImage.setMaxBitmapSize(BitmapUtil.dpToPx(75));
                holder.coverImage.setDefaultDrawable(R.drawable.l0);
                holder.nameText = (TextView) convertView.findViewById(R.id.Gs);
                holder.countText = (TextView) convertView.findViewById(R.id.Es);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            final SpaceFolderModel folder = items.get(i);
            holder.nameText.setText(folder.getName());
            holder.countText.setText(folder.getCount() + "个视频");

            // The listener is set again on every bind, recycled rows included, so a reused row
            // opens the folder it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    enterFolder(folder);
                }
            });
            return convertView;
        }


        class ViewHolder {
            WebImageView coverImage;
            TextView nameText;
            TextView countText;
        }
    }

}
