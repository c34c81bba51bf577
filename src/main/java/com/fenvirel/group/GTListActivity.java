/*
 * Shows a paged list of group tasks, either for one troop passed in as JSON or, when none is
 * passed, a list with no troop. onCreate parses the troop, wires up scroll paging, item clicks and
 * pull-to-refresh, then starts a reload. loadData builds the data source once, and its finish
 * callbacks pass the data to updateList, which replaces the adapter rows. The canLoadMore flag is
 * shared by loadData, updateList and the scroll listener so that only one page request is pending
 * at a time. Screens opened for detail or editing report back through onActivityResult, which
 * reloads the list.
 */
package com.fenvirel.group;

import app.upload2.GroupUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.group.model.GTListDataSource;
import com.fenvirel.group.model.GTModel;
import com.fenvirel.im.table.Troop;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.PullToRefreshView.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.util2.TimeFormat;

public class GTListActivity extends BaseActivity {

  private ListView listView;
  private GTListAdapter adapter;
  private PullToRefreshView refreshView;
  /**
   * Posted six seconds after a pull-to-refresh starts; it stops the spinner and shows a network
   * message unless onReloadDataFinish removes it first.
   */
  private Runnable refreshTimeoutTask;

  private GTListDataSource dataSource;
  private long troopId;
  private Troop troop;
  /**
   * Set only when the "troop" extra parses to null; it selects the troop-less data source and the
   * creation title, and it skips the floating menu.
   */
  private boolean isNoTroop;
  private final int requestCode = 104;
  /**
   * Cleared at the start of each load and set again by updateList, so scrolling cannot fire a
   * second page request while one is pending.
   */
  private boolean canLoadMore = true;

  /**
   * Builds the data source on the first call, choosing the constructor by isNoTroop, and reuses it
   * afterwards; reload true asks for the first page again, and false asks for the next page. Both
   * callbacks send the source's accumulated list through updateList and only log errors.
   */
  private void loadData(boolean reload) {
    canLoadMore = false;
    if (dataSource == null) {
      if (isNoTroop) {
        dataSource = new GTListDataSource(20);
      } else {
        dataSource = new GTListDataSource(20, troopId);
      }
      dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
        @Override
        public void onLoadMoreDataFinish(DataSource source, boolean hasMore, int errorCode, String errorString) {
          if (dataSource != null) {
            updateList(dataSource);
          }
          if (errorCode != 0) {
            Logger.error("GroupTaskListActivity  errorCode: %s errorString: %s ", errorCode, errorString);
          }
        }

        @Override
        public void onReloadDataFinish(DataSource source, boolean hasMore, int errorCode, String errorString) {
          // Cancels the pending timeout along with the spinner, so the network-failure message
          // does not appear after a reload that did finish.
          BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
              refreshView.removeCallbacks(refreshTimeoutTask);
              refreshView.setRefreshing(false);
            }
          });
          if (dataSource != null) {
            updateList(dataSource);
          }
          if (errorCode != 0) {
            Logger.error("GroupTaskListActivity errorCode: %s errorString: %s ", errorCode, errorString);
          }
        }
      });
    }
    dataSource.loadData(reload);
  }

  /**
   * Hands the whole nested list to the adapter, which replaces its rows rather than appending. An
   * empty list shows a no-data toast but is still set and re-enables paging. A null list toasts,
   * logs and returns before canLoadMore is reset, so scroll loads stay off until a later load
   * delivers a list.
   */
  private void updateList(DataSource dataSource) {
    if (dataSource == null) {
      return;
    }
    List new_list = dataSource.getDataList() == null ? null : dataSource.getDataList().getDataList();
    if (new_list == null || new_list.size() == 0) {
      BitmapUtil.runOnWorker(new Runnable() {

        @Override
        public void run() {
          ToastUtils.showToast(GTListActivity.this, getResources().getString(R.string.no_data));
        }
      });
      if (new_list == null) {
        Logger.info("GroupTaskListActivity  List<> is null");
        return;
      }
    }
    adapter.setItems(new_list);
    canLoadMore = true;
  }

  @Override
  protected int myLayoutId() {
    return R.layout.activity_group_task_list;
  }

  /**
   * The menu entries are built only for a troop list, and their order fixes the positions handled
   * in onFabMenuClicked. The method returns null in every case, so the title bar gets no items
   * from here.
   */
  @Override
  protected List myTitleBarMenus() {
    List<LabelItem> labels = null;
    if (!isNoTroop) {
      labels = new ArrayList<>();
      LabelItem item1 = new LabelItem(R.drawable.ic_task_person, R.drawable.ic_task_person, R.string.grouptask_person);
      LabelItem item2 = new LabelItem(R.drawable.ic_task_group, R.drawable.ic_task_group, R.string.grouptask_group);
      labels.add(item1);
      labels.add(item2);
      setFabMenu(labels, R.drawable.ic_fab_menu);
    }
    return null;

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from screens opened with requestCode 104 that report
    // GroupUtils.requestCodeSecond trigger a full reload.
    if (requestCode == this.requestCode && resultCode == GroupUtils.requestCodeSecond) {
      loadData(true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If parsing throws, the exception is only printed and neither branch runs, so troop stays
    // null, troopId stays 0 and isNoTroop stays false.
    try {
      String troopJson = getIntent().getStringExtra("troop");
      troop = JSON.parseObject(troopJson, Troop.class);
      if (troop != null) {
        troopId = troop.getTroopId();
        setTitle(R.string.grouptask_groupinfo_grouptask);
      } else {
        isNoTroop = true;
        setTitle(R.string.grouptask_create);
        updateToolbarMenu();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    listView = (ListView) findViewById(R.id.grouptask_listview);
    adapter = new GTListAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once scrolling stops with the last visible row within two of the end; with 20
        // rows, a last visible position of 18 or 19 qualifies.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 2) {
          if (dataSource.isHasMore()) {
            if (canLoadMore) {
              loadData(false);
            }
          } else {
            // The no-more toast is skipped while the first row is still visible, so a short list
            // that fits on screen shows no toast.
            if (listView.getFirstVisiblePosition() != 0) {
              ToastUtils.showToast(GTListActivity.this, getResources().getString(R.string.no_more));
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GTModel model = (GTModel) adapter.getItem(position);
        boolean isOwner = troop != null?troop.gainIsTroopOwner():false;
        ActivityNavigator.openTaskDetails(GTListActivity.this, model, isOwner, requestCode);
      }
    });
    refreshTimeoutTask = new Runnable() {
      @Override
      public void run() {
        refreshView.setRefreshing(false);
        ToastUtils.showMessage(getResources().getString(R.string.netword_fai));
      }
    };
    refreshView = (PullToRefreshView) findViewById(R.id.swipe_ly);
    refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadData(true);
        // The 6000 ms timeout is cancelled in onReloadDataFinish; if no reload result arrives
        // first, refreshTimeoutTask ends the spinner.
        refreshView.postDelayed(refreshTimeoutTask, 1000 * 6);
      }
    });
    loadData(true);
  }

  @Override
  protected void onFabMenuClicked(int position) {
    // The first entry passes type 2 and the second passes type 1; getView prefixes type-1 tasks
    // with the group label.
    if (position == 0) { // 私人
      ActivityNavigator.openTaskEdit(this, null, troopId, 2, requestCode);
    } else if (position == 1) { // 群组
      ActivityNavigator.openTaskEdit(this, null, troopId, 1, requestCode);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  class GTListAdapter extends BaseAdapter {
    private List items = new ArrayList();
    private Context context;

    public GTListAdapter(Context context) {
      this.context = context;
    }

    /**
     * Copies the given list into the adapter's own list inside the runnable passed to
     * BitmapUtil.runOnWorker, then notifies the list view.
     */
    public void setItems(final List items) {
      BitmapUtil.runOnWorker(new Runnable() {
        @Override
        public void run() {
          GTListAdapter.this.items.clear();
          GTListAdapter.this.items.addAll(items);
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
      // Each row is inflated once, with its text views cached in a holder stored as the view tag,
      // so recycled rows only rebind data.
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.item_group_task_list_listview, null);
        convertView.setBackground(
            getResources().getDrawable(R.drawable.bg_list_item)
        );
        GTListViewHolder holder = new GTListViewHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.name);
        holder.durationText = (TextView) convertView.findViewById(R.id.duration);
        holder.progressText = (TextView) convertView.findViewById(R.id.progress);
        holder.stateText = (TextView) convertView.findViewById(R.id.status);
        holder.personNumText = (TextView) convertView.findViewById(R.id.person_num);
        holder.describeText = (TextView) convertView.findViewById(R.id.describe);
        holder.dateText = (TextView) convertView.findViewById(R.id.date);
        convertView.setTag(holder);
      }
      GTModel model = (GTModel) items.get(position);
      GTListViewHolder holder = (GTListViewHolder) convertView.getTag();
      String group = model.getTaskType() == 1 ? "(" + getResources().getString(R.string.grouptask_group) + ")" : "";
      holder.nameText.setText(group + model.getName());
      // Times are compared in seconds, so the current millis are divided by 1000. Elapsed seconds
      // are divided by 86400, plus one, so the creation day counts as day 1: 90000 seconds gives 1
      // + 1 = 2.
      int currentDays = (int) (System.currentTimeMillis() / 1000 - model.getCreateTime()) / (60 * 60 * 24) + 1;
      int historyDays = (model.getFinishTime() - model.getCreateTime()) / (60 * 60 * 24) + 1;
      // State-2 tasks show the days they ran only when that count is between 1 and duration minus
      // 1. With a duration of 7 and a finish time 172800 seconds after creation, 172800 / 86400 +
      // 1 = 3 picks the second format; other cases show the current day count.
      if (model.getState() != 2) {
        holder.durationText.setText(String.format(getResources().getString(R.string.grouptask_duration_f), model.getDuration(), currentDays));
      } else {
        if (historyDays > 0 && historyDays < model.getDuration()) {
          holder.durationText.setText(String.format(getResources().getString(R.string.grouptask_duration_f_1), model.getDuration(), historyDays));
        } else {
          holder.durationText.setText(String.format(getResources().getString(R.string.grouptask_duration_f), model.getDuration(), currentDays));
        }
      }
      holder.personNumText.setText(String.format(getResources().getString(R.string.person_num), model.getPersonNum()));
      holder.describeText.setText(getResources().getString(R.string.grouptask_s) + model.getDescribe());
      holder.stateText.setText(getResources().getString(GroupUtils.getStatusHintRes(model.getState())));
      holder.progressText.setText(model.getContentFinish() + "/" + model.getContentCount());
      // Only the first ten characters of the formatted creation time are shown.
      holder.dateText.setText(TimeFormat.formatDateTime(model.getCreateTime()).substring(0, 10));
      return convertView;
    }

    class GTListViewHolder {
      TextView nameText, durationText, stateText, describeText, personNumText, progressText, dateText;
    }
  }

}
