/*
 * Handles one list item's upload result. It writes the returned string into the task's list at its
 * index and updates the shared counters. It reports the overall outcome to the task's callback
 * once every item has reported. It then releases the lock that the task loop waits on, so the next
 * item can start.
 */
package app.publish;

import com.alibaba.fastjson.JSON;

import app.util2.Logger;

import com.fenvirel.web.NetWorkManager;

import java.util.concurrent.atomic.AtomicInteger;

class ItemUploadCallback implements NetWorkManager.ResultCallback{

    final ListUploadTask listUploadTask;
    final int index;
    final AtomicInteger lock;

    ItemUploadCallback(ListUploadTask listUploadTask, int index, AtomicInteger lock) {
        this.listUploadTask = listUploadTask;
        this.index = index;
        this.lock = lock;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        if (success) {
            //上传成功
            listUploadTask.list.set(index, (String) obj);
            listUploadTask.successCount.incrementAndGet();
            Logger.info("上传成功 " + listUploadTask.successCount.toString());
        } else {
            listUploadTask.failCount.incrementAndGet();
            Logger.info("上传失败 " + listUploadTask.failCount.toString());
        }
        int ret = ContentPublisher.checkUploadState(listUploadTask.successCount, listUploadTask.failCount, listUploadTask.size);
        if (ret > 0) {
            //成功
            Logger.info("全部上传成功 " + listUploadTask.successCount.toString());
            listUploadTask.callback.onResult(true, JSON.toJSONString(listUploadTask.list));
        } else if (ret < 0) {
            //失败
            listUploadTask.callback.onResult(false, null);
        }
        // Decrementing and notifying under the monitor wakes ListUploadTask's wait. This runs on
        // both success and failure, so a failed item does not stall the loop.
        synchronized (lock) {
            lock.decrementAndGet();
            lock.notify();
        }
    }

}
