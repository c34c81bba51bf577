/*
 * Applies a successful topic operation to local state, then reloads the first page and shows a
 * toast.
 */
package com.fenvirel.circle;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

class TopicOperationRunnable implements Runnable {

    final TopicOperationCallback callback;

    TopicOperationRunnable(TopicOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The essence flag is read before any change, so both the delete and the essence toggle
        // adjust the counts by the old value.
        boolean wasEssence = this.callback.topic.isEssence();
        if (this.callback.operation == 0) {
            // 删除
            this.callback.activity.topicDataSource.loadData(true);
            // Example: deleting an essence topic with 12 topics and 3 essence sets the header to
            // 11 and 2; deleting a plain topic leaves the essence count at 3.
            this.callback.activity.topicCount--;
            this.callback.activity.topicCountText.setText(CommonUtils.formatCountShort(this.callback.activity.topicCount));
            if (wasEssence) {
                this.callback.activity.goldenCount--;
                this.callback.activity.goldenCountText.setText(CommonUtils.formatCountShort(this.callback.activity.goldenCount));
            }
        } else if (this.callback.operation == 1) {
            // 加精
            this.callback.topic.setIsEssence(!wasEssence);
            if (wasEssence) {
                this.callback.activity.goldenCount--;
            } else {
                this.callback.activity.goldenCount++;
            }
            this.callback.activity.goldenCountText.setText(CommonUtils.formatCountShort(this.callback.activity.goldenCount));
        } else {
            // 置顶
            this.callback.topic.setIsTop(!this.callback.topic.isTop());
        }
        // This runs for every operation, so a delete reloads twice: once in its branch above and
        // once here.
        this.callback.activity.topicDataSource.loadData(true);
        BitmapUtil.showToastResId(R.string.he);
    }
}
