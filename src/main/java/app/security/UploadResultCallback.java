/*
 * Receives one image upload result for ImageUploadTask and writes the URL into the task's paths by
 * index. It updates the shared counters, and once every image has finished it starts the share or
 * reports failure. Finally it releases the lock so the task thread can start the next upload.
 */
package app.security;

import com.fenvirel.web.NetWorkManager;

import java.util.concurrent.atomic.AtomicInteger;

class UploadResultCallback implements NetWorkManager.ResultCallback {
    final ImageUploadTask owner ;
    final int index ;
    final AtomicInteger lock ;

    UploadResultCallback(ImageUploadTask owner, int index, AtomicInteger lock) {
        this.owner = owner;
        this.index = index;
        this.lock = lock;
    }

    @Override
    public void onResult(boolean result, Object object) {
        if (result) {
            String filePath = (String) object;
            owner.paths.set(index, filePath);
            owner.okCount.incrementAndGet();
        } else {
            owner.failCount.incrementAndGet();
        }
        // This check runs before the lock is released, so it completes before the next upload
        // begins.
        int comp = CircleShareHelper.compareProgress(owner.okCount, owner.failCount, owner.count);
        if (comp > 0) {
            CircleShareHelper.shareToCircle(owner.model, owner.list, owner.callback);
        } else if (comp < 0) {
            CircleShareHelper.notifyShareResult(owner.callback, false);
        }
        synchronized (lock) {
            lock.decrementAndGet();
            lock.notify();
        }
    }
}
