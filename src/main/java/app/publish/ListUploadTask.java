/*
 * Uploads list items one after another on its own thread, compressing each path first. The lock
 * counter holds how many uploads are in flight. Before starting an item, the loop increments it
 * and, if another upload is still running, waits until ItemUploadCallback decrements it and
 * notifies.
 */
package app.publish;

import app.util2.ImageFileHelper;
import app.util2.ImageUploader;
import app.util2.Logger;

import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class ListUploadTask implements Runnable {
    final int size;
    final List list;
    final NetWorkManager.ResultCallback callback;
    final AtomicInteger successCount;
    final AtomicInteger failCount;

    ListUploadTask(int size, List list, NetWorkManager.ResultCallback callback, AtomicInteger successCount, AtomicInteger failCount) {
        this.size = size;
        this.list = list;
        this.callback = callback;
        this.successCount = successCount;
        this.failCount = failCount;
    }

    @Override
    public void run() {
        AtomicInteger lock = new AtomicInteger();
        for (int i = 0; i < size; i++) {
            String path = (String) list.get(i);
            synchronized (lock) {
                //线程锁
                int ret = lock.addAndGet(1);
                if (ret > 1) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A null from compression ends the run and reports failure directly; an item
                // already started still reports through its own callback.
                File file = ImageFileHelper.compressIfNeeded(path);
                if (file != null) {
                    Logger.info("开始上传 " + i);
                    // The original path's file name is sent, not the compressed file's name.
                    ImageUploader.upload(file, new File(path).getName(), 0, false,new ItemUploadCallback(this,i,lock));
                } else {
                    callback.onResult(false, null);
                    break;
                }
            }
        }
    }

}
