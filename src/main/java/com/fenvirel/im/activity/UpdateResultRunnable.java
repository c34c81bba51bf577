/*
 * Applies the stored result page to the list. It ends the load-more indicator, enables pull-load
 * only while more pages remain, and then replaces or appends rows depending on the page number. It
 * reads searchResults when it runs, not when it is queued.
 */
package com.fenvirel.im.activity;

class UpdateResultRunnable implements Runnable {

  final SearchResultCallback callback;
  UpdateResultRunnable(SearchResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.activity.listView.stopLoadMore();
    callback.activity.listView.setPullLoadEnable(callback.activity.hasMore);
    // Page 1 comes from a new query or the initial load and replaces the rows; pages 2 and up come
    // from load-more and are appended.
    if (callback.page == 1) {
      callback.activity.messageAdapter.replaceMessages(callback.activity.searchResults);
    } else {
      callback.activity.messageAdapter.appendMessages(callback.activity.searchResults);
    }
  }
}
