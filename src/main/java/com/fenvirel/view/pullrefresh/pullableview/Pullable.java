package com.fenvirel.view.pullrefresh.pullableview;

/**
 * Content of a PullToRefreshLayout: tells whether it sits at its top or bottom edge.
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
