/*
 * Posted by SearchFinishedCallback to show a non-empty page of local search results, reading
 * contacts from the fragment when it runs rather than when it was posted.
 */
package com.fenvirel.im.fragment;

class SearchResultRunnable implements Runnable {
    final SearchFinishedCallback callback;

    SearchResultRunnable(SearchFinishedCallback searchFinishedCallback) {
        callback = searchFinishedCallback;
    }

    @Override
    public void run() {
        callback.fragment.listView.stopLoadMore();
        callback.fragment.listView.setPullLoadEnable(callback.fragment.hasMore);
        // Page 1 replaces the adapter's contacts; later pages, such as page 2 from load-more, are
        // appended.
        if (callback.page == 1) {
            callback.fragment.adapter.replaceContacts(callback.fragment.contacts);
        } else {
            callback.fragment.adapter.appendContacts(callback.fragment.contacts);
        }
    }
}
