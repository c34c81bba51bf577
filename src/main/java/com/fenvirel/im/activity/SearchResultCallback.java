/*
 * Receives the result of one page request from ImSearchHelp.searchMessage. It records hasMore and
 * the returned list on the activity, queues an UpdateResultRunnable for a non-empty list, and
 * switches between the list and the empty hint.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ImSearchHelp;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.Logger;

class SearchResultCallback implements ImSearchHelp.OnSearchFinished {
  final ImSearchMessageActivity activity;
  final int page;

  SearchResultCallback(ImSearchMessageActivity activity, int page) {
    this.activity = activity;
    this.page = page;
  }

  @Override
  public void onFinished(boolean isOk, Object data, boolean hasMore) {
    Logger.info("sloth, 搜索的结果为" + "isOk： " + isOk + "---" + data);
    // Written before checking isOk, so a failed request also updates hasMore.
    activity.hasMore = hasMore;
    if (isOk) {
      if (data != null) {
        try {
          activity.searchResults = (List) data;
          // A null or empty list queues no update, so the adapter keeps its rows and stopLoadMore
          // is not called from here.
          if (activity.searchResults != null && !activity.searchResults.isEmpty()) {
            BitmapUtil.runOnWorker(new UpdateResultRunnable(this));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Shows the list whenever data is non-null, even when it is empty.
        activity.showList();
      }
    } else {
      activity.showEmptyHint(R.string.Bg);
    }
    // Cleared on every path that returns normally, which allows the next load-more.
    activity.searching = false;
  }
}
