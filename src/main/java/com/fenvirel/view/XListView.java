/*
 * Extends ListView with a pull-down header and a pull-up footer driven by raw touch moves.
 * onTouchEvent grows the header's visible height or the footer's bottom margin while the list sits
 * at its top or bottom. On release it starts a refresh or load-more through XListViewListener when
 * the pull passed its threshold. The Scroller then animates header or footer back, with
 * computeScroll applying each step, and callers end the work with stopRefresh or stopLoadMore. The
 * list listens to its own scrolling and forwards to the listener given through
 * setOnScrollListener.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import actionsheet.FooterLoadingView;
import actionsheet.RefreshHeaderView;

/**
 * List with a pull-down refresh header and a pull-up load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger movement is divided by this, so an 18 px drag moves the header or footer 10 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 400;
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    /**
     * -1 means no drag is in progress; onTouchEvent then takes the first event's Y as the start.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * Tells computeScroll whether the running Scroller animation belongs to the header or to the
     * footer.
     */
    private int scrollBack;
    /**
     * The caller's own scroll listener; the list itself is registered as the real one and forwards
     * to this.
     */
    private OnScrollListener scrollListener;
    private XListViewListener listViewListener;

    private RefreshHeaderView headerView;
    private FooterLoadingView footerView;
    /**
     * Visible header height, 60 dp, past which a release starts a refresh.
     */
    private int headerHeight;
    /**
     * Footer bottom margin, 50 dp, past which a release starts loading more.
     */
    private int loadMoreDelta;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded = false;
    /**
     * Item count from the last onScroll; the touch code compares the last visible position with it
     * to tell that the list is at its bottom.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls the super method because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        loadMoreDelta = (int) (50 * density);
        headerView = new RefreshHeaderView(context);
        addHeaderView(headerView);
        footerView = new FooterLoadingView(context);
        // The footer stays hidden until setPullLoadEnable(true).
        footerView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, just before the first adapter is set, however often setAdapter
        // is called.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Collapses any header that is already pulled out.
            headerView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Clears a load that was in progress so the footer click can start a new one.
            pullLoading = false;
            footerView.show();
            footerView.setState(0);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks while a load-more is still running.
                    if (!pullLoading) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void stopRefresh() {
        // Shrinks the header only when a refresh was really running; a second call does nothing.
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(0);
        }
    }

    public void finishRefresh() {
        stopRefresh();
    }

    public void finishLoadMore() {
        stopLoadMore();
    }

    public void stopLoading() {
        stopRefresh();
        stopLoadMore();
    }

    public void setXListViewListener(XListViewListener l) {
        listViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void invokeOnScrolling() {
        if (scrollListener instanceof ScrollListener) {
            ((ScrollListener) scrollListener).onViewScrolled(this);
        }
    }

    /**
     * Adds delta, which may be negative, to the header height and, when no refresh runs, sets
     * state 1 once the height passes headerHeight, else 0.
     */
    private void updateHeaderHeight(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (enablePullRefresh && !pullRefreshing) {
            headerView.setState(headerView.getVisiableHeight() > headerHeight ? 1 : 0);
        }
        // Keeps the list at its first row while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) return;
        // A refreshing header at or under headerHeight stays as it is.
        if (pullRefreshing && height <= headerHeight) return;
        // Snaps back to 0, or to headerHeight while refreshing; e.g. height 200 during a refresh
        // with headerHeight 120 animates by -80.
        int finalHeight = 0;
        if (pullRefreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // Delta is positive for an upward drag, so the margin grows as the user pulls up.
        int height = footerView.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            footerView.setState(height > loadMoreDelta ? 1 : 0);
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            // Animates the margin from its current value down to 0.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        pullLoading = true;
        footerView.setState(2);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Sets the start point when ACTION_DOWN was not seen after lastY was reset.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top, a downward drag or an open header moves the header; at the bottom,
                // an upward drag or an open footer moves the footer.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // Negated so that pulling up, a negative deltaY, grows the margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Any other action, including ACTION_UP and ACTION_CANCEL, ends the drag and decides
            // on a refresh or a load.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && headerView.getVisiableHeight() > headerHeight) {
                        pullRefreshing = true;
                        headerView.setState(2);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    // Runs after the refresh has started, so the header shrinks to headerHeight
                    // instead of 0.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Load-more starts only when enabled, pulled past loadMoreDelta and not
                    // already loading.
                    if (enablePullLoad && footerView.getBottomMargin() > loadMoreDelta && !pullLoading) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The super call still runs so the list scrolls normally.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the Scroller still has steps; each step sets the height or margin and asks
        // for another frame.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for the bottom check in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** Scroll listener that is also told while the header or footer moves. */
    public interface ScrollListener extends OnScrollListener {
        void onViewScrolled(View view);
    }

    /** Pull-down refresh and pull-up load-more callbacks. */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
