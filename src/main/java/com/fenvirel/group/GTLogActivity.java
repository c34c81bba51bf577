/*
 * Shows the history log of one task, identified by the "task_id" extra, as a paged list of entries
 * with time, avatar, nickname and description. onCreate sets the title, attaches GTLogAdapter and
 * a scroll listener, and starts the first load. loadData builds the data source once, and its
 * callbacks hand the accumulated list to updateList, which replaces the adapter rows. canLoadMore
 * is cleared on every load and set again by updateList, which limits scroll paging to one pending
 * request.
 */
package com.fenvirel.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.group.model.GTLogDataSource;
import com.fenvirel.group.model.GTLogModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.util2.TimeFormat;

public class GTLogActivity extends BaseActivity {

  private ListView listView;
  private GTLogAdapter adapter;
  private GTLogDataSource dataSource;
  /**
   * Starts false, so no scroll load can begin before the first result arrives.
   */
  private boolean canLoadMore = false;

  private void loadData(boolean reload){
    canLoadMore = false;
    if(dataSource == null){
      // The task id is read as a long extra, defaulting to 0 when absent, and narrowed to int. The
      // source is built once and reused for every later page.
      dataSource = new GTLogDataSource(20, (int)getIntent().getLongExtra("task_id", 0));
      dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
        @Override
        public void onLoadMoreDataFinish(DataSource dataSource, boolean hasMore, int errorCode, String errorString) {
          if(GTLogActivity.this.dataSource != null){
            updateList(GTLogActivity.this.dataSource);
          }
          if(errorCode != 0){
            Logger.error("GroupTaskLogActivity  errorCode: %s errorString: %s ", errorCode, errorString);
          }
        }

        @Override
        public void onReloadDataFinish(DataSource dataSource, boolean hasMore, int errorCode, String errorString) {
          // Both callbacks read the activity's own dataSource field rather than the callback's
          // parameter.
          if(GTLogActivity.this.dataSource != null){
            updateList(GTLogActivity.this.dataSource);
          }
          if(errorCode != 0){
            Logger.error("GroupTaskLogActivity errorCode: %s errorString: %s ", errorCode, errorString);
          }
        }
      });
    }
    dataSource.loadData(reload);
  }

  /**
   * An empty list shows a no-data toast but still clears the rows and re-enables paging. A null
   * list toasts, logs and returns with canLoadMore still false.
   */
  private void updateList(DataSource dataSource){
    if(dataSource == null){
      return;
    }
    List new_list = dataSource.getDataList() == null ?  null : dataSource.getDataList().getDataList();
    if(new_list == null || new_list.size() == 0){
      BitmapUtil.runOnWorker(new Runnable() {

        @Override
        public void run() {
          ToastUtils.showToast(GTLogActivity.this, getResources().getString(R.string.no_data));
        }
      });
      if(new_list == null){
        Logger.error("GroupTaskLogActivity  List<> is null") ;
        return;
      }
    }
    adapter.setItems(new_list);;
    canLoadMore = true;
  }

  @Override
  protected int myLayoutId() {
    return R.layout.activity_group_task_log;
  } 

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.grouptask_histroy);
    listView = (ListView) findViewById(R.id.grouptask_log_listview);
    adapter = new GTLogAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requests the next page when scrolling stops within two rows of the end, for example at
        // last visible position 18 of 20. When nothing more exists, the no-more toast is skipped
        // while the first row is visible.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 2) {
          if (dataSource.isHasMore()) {
            if (canLoadMore) {
              loadData(false);
            }
          } else {
            if (listView.getFirstVisiblePosition() != 0) {
              ToastUtils.showToast(GTLogActivity.this, getResources().getString(R.string.no_more));
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
    loadData(true);
  } 

  class GTLogAdapter extends BaseAdapter{
    private List items = new ArrayList();
    private Context context;

    public GTLogAdapter(Context context){
      this.context = context;
    }

    public void setItems(final List items){
      BitmapUtil.runOnWorker(new Runnable() {
        @Override
        public void run() {
          GTLogAdapter.this.items.clear();
          GTLogAdapter.this.items.addAll(items);
          notifyDataSetChanged();
        }
      });
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Each row is inflated once, and its holder caches the views and sets the avatar to round
      // corners with a default image, so recycled rows only need their data rebound.
      if(convertView == null){
        convertView = View.inflate(context, R.layout.item_group_task_log_listview, null);
        GTLogViewHolder holder = new GTLogViewHolder();
        holder.timeText = (TextView)convertView.findViewById(R.id.log_time);
        holder.describeText = (TextView)convertView.findViewById(R.id.log_describe); 
        holder.nicknameText = (TextView)convertView.findViewById(R.id.nickname);
        holder.iconImage = (WebImageView)convertView.findViewById(R.id.image);
        holder.iconImage.setRoundCorners(true,0);
        holder.iconImage.setDefaultDrawable(R.mipmap.default_avatar);
        convertView.setTag(holder);
      }
      GTLogViewHolder holder = (GTLogViewHolder)convertView.getTag();
      GTLogModel log = (GTLogModel)items.get(position);
      holder.timeText.setText(TimeFormat.formatDateTime(log.getTime()));
      holder.iconImage.setImageUrl( log.getIconUrl() );
      holder.nicknameText.setText(log.getNickname());
      holder.describeText.setText(log.getDescribe());
      return convertView;
    }

    class GTLogViewHolder{
      TextView timeText,nicknameText,describeText;
      WebImageView iconImage;
    }
  }

}
