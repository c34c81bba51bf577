/*
 * Grid of the user's wall content, used to pick one item and return it to the caller. Items load
 * from SSContentListDataSource and sit behind a fixed "publish new" cell at position 0. Tapping an
 * item whose status is not 0 returns it as the "content" extra with result code 1. Both the
 * publish button and the first cell open SSPublishActivity with request code 1, and its result
 * code 1 is passed straight back to this screen's caller. A long press asks for confirmation and
 * then deletes the item through api/synch/delete_content, and scrolling to the end loads the next
 * page.
 */
package com.fenvirel.screenwall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.screenwall.model.SSContentListDataSource;
import com.fenvirel.screenwall.model.SSWallContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.GifView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

public class SSContentListActivity extends BaseActivity {
    private class ContentHolder {
        GifView gifView;
        WebImageView imageView;
    }

    /**
     * Once data arrives, position 0 holds a blank placeholder model, so grid positions and list
     * indices line up with each other, including the placeholder.
     */
    private class ContentAdapter extends BaseAdapter {
        private List items;

        private ContentAdapter() {
            this.items = new ArrayList();
        }

        /**
         * position is a grid position, and because the placeholder is in the list, it indexes
         * items directly.
         */
        public void removeAt(int position) {
            this.items.remove(position);
            notifyDataSetChanged();
        }

        public SSWallContentModel getItem(int position) {
            return (SSWallContentModel) this.items.get(position);
        }

        /**
         * A non-empty result hides emptyView and replaces the whole list, then re-inserts the
         * placeholder. An empty or null result only shows emptyView and keeps the current items.
         */
        public void setItems(List newItems) {
            if (CommonUtils.isNotEmptyCollection(newItems)) {
                SSContentListActivity.this.emptyView.setVisibility(View.GONE);
                this.items.clear();
                this.items.addAll(newItems);
                // Position 0 is the "publish new" entry.
                this.items.add(0, new SSWallContentModel());
                notifyDataSetChanged();
                return;
            }
            SSContentListActivity.this.emptyView.setVisibility(View.VISIBLE);
        }

        public int getCount() {
            return this.items.size();
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SSContentListActivity.this, R.layout.e6, null);
                // Cells are square: the screen width less 40dp, divided by three. For example, if
                // dpToPx(40) gives 120px on a 1080px-wide screen, each cell is (1080 - 120) / 3 =
                // 320px.
                int gridWidth = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(40)) / 3;
                convertView.setLayoutParams(new ViewGroup.LayoutParams(gridWidth, gridWidth));
                ContentHolder holder = new ContentHolder();
                holder.imageView = (WebImageView) convertView.findViewById(R.id.tw);
                holder.gifView = (GifView) convertView.findViewById(R.id.sw);
                convertView.setTag(holder);
            }
            ContentHolder holder = (ContentHolder) convertView.getTag();
            // The placeholder cell shows the fixed image R.mipmap.P instead of a model.
            if (position == 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.mipmap.P);
                holder.gifView.setVisibility(View.GONE);
            } else {
                SSWallContentModel item = getItem(position);
                // Type 1 shows its cover URL. Any other type shows the first picture, so its
                // pictures list must be non-empty. The gif view stays hidden in both branches.
                if (item.getType() == 1) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setImageUrl(item.getCoverUrl());
                    holder.gifView.setVisibility(View.GONE);
                } else {
                    holder.gifView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setImageUrl(item.getPictures().get(0));
                }
            }
            return convertView;
        }
    }

    private ContentAdapter adapter;
    private View emptyView;
    private GridView gridView;
    private boolean isMember;
    private SSContentListDataSource dataSource;

    /**
     * position is the grid position at the time the dialog was confirmed, and the row is removed
     * only after the server reports success. A failure shows R.string.h6 and leaves the grid
     * unchanged.
     */
    private void deleteContent(String contentId, final int position) {
        ApiRequest request = new ApiRequest("api/synch/delete_content");
        request.addParam("content_id", contentId);
        request.setCallback(new ApiRequest.RequestCallback2() {
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.showToastResId(R.string.h6);
            }

            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        SSContentListActivity.this.adapter.removeAt(position);
                        ToastUtils.showRes(R.string.k6);
                    }
                });
            }
        }).sendRequest(1);
    }

    protected int myLayoutId() {
        return R.layout.L0;
    }

    protected View myLayoutView() {
        return this.gridView;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1 with result code 1 is forwarded, and its data intent goes
        // back unchanged to this screen's caller.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Fb);
        this.gridView = (GridView) findViewById(R.id.pt);
        this.emptyView = findViewById(R.id.qt);
        findViewById(R.id.ot).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SSContentListActivity.this.startActivityForResult(new Intent(SSContentListActivity.this, SSPublishActivity.class), 1);
            }
        });
        this.isMember = SessionManager.getInstance().isWifi();
        this.adapter = new ContentAdapter();
        this.dataSource = new SSContentListDataSource(30);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnScrollListener(new XListView.ScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last cell visible, the next page loads, or a
                // "no more" message shows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // When no more pages remain, R.string.bc shows each time scrolling stops at
                    // the end.
                    if (SSContentListActivity.this.dataSource.isHasMore()) {
                        SSContentListActivity.this.dataSource.loadData(false);
                        return;
                    }
                    BitmapUtil.showToastResId(R.string.bc);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onViewScrolled(View view) {
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The placeholder cell opens the publisher instead of returning content.
                if (position == 0) {
                    SSContentListActivity.this.startActivityForResult(new Intent(SSContentListActivity.this, SSPublishActivity.class), 1);
                    return;
                }
                SSWallContentModel content = SSContentListActivity.this.adapter.getItem(position);
                // Content with status 0 cannot be chosen; tapping it only shows a toast.
                if (content.getStatus() == 0) {
                    ToastUtils.showRes(R.string.Pk);
                    return;
                }
                Intent data = new Intent();
                // putExtra accepts this model only as a Serializable or Parcelable extra, so
                // SSWallContentModel must be one of those types.
                data.putExtra("content", content);
                SSContentListActivity.this.setResult(1, data);
                SSContentListActivity.this.finish();
            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so the placeholder also does not receive
                // a click afterwards.
                if (position == 0) {
                    return true;
                }
                // The position is captured here and passed to deleteContent only from the dialog's
                // click listener.
                DialogUtils.showNonCancelableDialog(SSContentListActivity.this, R.string.x5, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SSContentListActivity.this.deleteContent(SSContentListActivity.this.adapter.getItem(position).getId(), position);
                    }
                }, true);
                return true;
            }
        });
        this.dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            // Both finish callbacks replace the adapter's list with getUsedDataList and ignore
            // result, code and message.
            public void onReloadDataFinish(final DataSource dataSource, boolean result, int code, String message) {
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        SSContentListActivity.this.adapter.setItems(dataSource.getUsedDataList());
                    }
                });
            }

            public void onLoadMoreDataFinish(final DataSource dataSource, boolean result, int code, String message) {
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        SSContentListActivity.this.adapter.setItems(dataSource.getUsedDataList());
                    }
                });
            }
        });
        // The initial load passes true; the scroll listener passes false for the pages that
        // follow.
        this.dataSource.loadData(true);
    }
}
