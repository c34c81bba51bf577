/*
 * Music list screen with a header holding a tag button and a grid of tags that collapses and
 * expands. Picking a tag rewrites tagIds and reloads the list, and onBeforeLoad pushes the current
 * tag values into the data source before each load. The list asks for the next page when scrolling
 * stops near its end. The header must exist before the list is set up, because it is attached as a
 * ListView header.
 */
package com.fenvirel.music;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvirel.model.DataSource;
import com.fenvirel.model.VideoTag;
import com.fenvirel.music.model.MusicFilterDataSource;
import com.fenvirel.synchfun.R;

import java.lang.ref.WeakReference;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class MusicFilterFragment extends MusicBaseFragment implements View.OnClickListener {
    /**
     * Always a one-element array; 123456 is both the starting value and the value that position 0
     * of the grid resets to.
     */
    private int[] tagIds;
    private int tagType;
    private VideoTag selectedTag;
    private TagListAdapter tagAdapter;
    private View headerView;
    private ImageView arrowIcon;
    private Button tagButton;
    private GridView tagGrid;
    private RelativeLayout headerLayout;
    /**
     * Whether the tag grid is showing; the two toggle helpers below keep it in step with the arrow
     * icon and the grid's visibility.
     */
    private boolean expanded ;
    /**
     * Kept on the fragment, so when the view is rebuilt, initHeader reapplies the last picked tag
     * with setSelection.
     */
    private int selectedTagPosition;

    public MusicFilterFragment() {
        this.tagIds = new int[]{123456};
        this.tagType = 0;
        this.expanded = false;
    }

    /**
     * Acts only when the grid is open, so calling it while collapsed does nothing; afterwards the
     * arrow shows drawable L.
     */
    private void collapseTagGrid() {
        if (expanded) {
            expanded = !expanded;
            arrowIcon.setImageResource(expanded ? R.drawable.N : R.drawable.L);
            tagGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the grid is closed; afterwards the arrow shows drawable N.
     */
    private void expandTagGrid() {
        if (!expanded) {
            expanded = !expanded;
            arrowIcon.setImageResource(expanded ? R.drawable.N : R.drawable.L);
            tagGrid.setVisibility(View.VISIBLE);
        }
    }

    public int getTagId() {
        return tagIds[0];
    }

    /**
     * activityRef must already be set, as onCreateView does first. The header is inflated without
     * a parent and gets AbsListView.LayoutParams explicitly, because a ListView header needs that
     * type.
     */
    public void initHeader() {
        headerView = LayoutInflater.from(activityRef.get()).inflate(R.layout.J4, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerLayout = headerView.findViewById(R.id.si);
        arrowIcon = headerView.findViewById(R.id.vi);
        tagButton = headerView.findViewById(R.id.wi);
        tagGrid = headerView.findViewById(R.id.ti);
        tagGrid.setVerticalSpacing(8);
        tagGrid.setHorizontalSpacing(15);
        tagGrid.setSelector(new ColorDrawable(getResources().getColor(R.color.D)));

        arrowIcon.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        // Adds a leading entry with classify 2 named from string Qc, which the item click handler
        // treats specially as position 0.
        selectedTag = new VideoTag();
        tagAdapter = new TagListAdapter(activityRef.get(), 2);
        VideoTag first = new VideoTag();
        first.setName(getString(R.string.Qc));
        first.setClassify(2);
        tagAdapter.addTagAt(0, first);

        tagGrid.setAdapter(tagAdapter);
        tagGrid.setSelection(selectedTagPosition);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With classify 2 the tag's id is parsed with a fallback of 123456. For example, a
                // tag with id "57" gives {57}. Other classifies leave tagIds unchanged. Position 0
                // is then forced back to {123456}, overriding its own unset id.
                selectedTag = (VideoTag) parent.getItemAtPosition(position);
                selectedTagPosition = position;
                tagButton.setText(selectedTag.getName());
                if (selectedTag.getClassify() == 2) {
                    tagIds = new int[]{CommonUtils.parseIntObjectOr(selectedTag.getId(), 123456)};
                }
                if (position == 0) {
                    tagIds = new int[]{123456};
                }
                // The reload goes through the base class, and onBeforeLoad hands the new tagIds to
                // the data source before fetching.
                loadData(true, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The arrow, the button and the header row all toggle the same grid.
        switch (v.getId()) {
            case R.id.vi:// 箭头
            case R.id.wi:// 按钮
            case R.id.si:
                if (!expanded) {
                    expandTagGrid();
                } else {
                    collapseTagGrid();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initHeader, which inflates the header from this reference.
        activityRef = new WeakReference<>(getActivity());

        initHeader();
        rootView = inflater.inflate(R.layout.W2, container, false);
        listView = rootView.findViewById(R.id.xi);
        adapter = createAdapter();
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // 添加footer
        View footer = new View(getActivity());
        // Blank 50 dp footer appended after the rows; getCount below includes it and the header.
        AbsListView.LayoutParams footerDpams = new AbsListView.LayoutParams(ScreenInfo.screenWidth, BitmapUtil.dpToPx(50));
        footer.setLayoutParams(footerDpams);
        listView.addFooterView(footer);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last visible row within
                // three of the end. For example, with a count of 23 it triggers once the last
                // visible position is 20 or more. It also needs the source to report more pages
                // and canLoadMore to be set.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 3 && dataSource.isHasMore() && canLoadMore) {
                    loadMore(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        loadData(true, false);
        return rootView;
    }

    @Override
    protected MusicBaseAdapter createAdapter() {
        return new MusicFilterListViewAdapter(getActivity(), listView);
    }

    @Override
    protected DataSource createDataSource() {
        // Captures tagIds and tagType as they are when the data source is created; later tag picks
        // reach it only through onBeforeLoad.
        return new MusicFilterDataSource(MusicFilterFragment.PAGE_SIZE, tagIds, tagType);
    }

    @Override
    protected MusicDataManager.MusicSource getMusicSource() {
        return MusicDataManager.MusicSource.MFF;
    }

    @Override
    protected void onBeforeLoad() {
        super.onBeforeLoad();
        ((MusicFilterDataSource) dataSource).setTagAndType(tagIds, tagType);
    }
}
