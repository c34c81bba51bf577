/*
 * Uploads the local images of a share one at a time on its own thread, then triggers the circle
 * share once every path is remote. A path that already starts with http counts as done at once.
 * Each local path is compressed and handed to ImageUploader with an UploadResultCallback, which
 * updates the shared counters and path list and then lets the next upload start.
 */
package app.security;

import com.fenvirel.social.model.BaseSocialModel;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util2.ImageFileHelper;
import app.util2.ImageUploader;

class ImageUploadTask implements Runnable {
    final int count ;
    final List paths ;
    final AtomicInteger okCount ;
    final AtomicInteger failCount;
    final BaseSocialModel model;
    final List list;
    final NetWorkManager. BoolResultCallback callback;

    ImageUploadTask(int count, List paths, AtomicInteger okCount, AtomicInteger failCount, BaseSocialModel model, List list, NetWorkManager. BoolResultCallback callback) {
        this.count = count;
        this.paths = paths;
        this.okCount = okCount;
        this.failCount = failCount;
        this.model = model;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void run() {
        // uploads one local file at a time; the callback releases the lock
        final AtomicInteger locker = new AtomicInteger();
        for (int i = 0; i < count; i++) {
            final String str = (String) paths.get(i);
            if (str != null && str.startsWith("http")) {
                okCount.incrementAndGet();
                int comp = CircleShareHelper.compareProgress(okCount, failCount, count);
                if (comp > 0) {
                    CircleShareHelper.shareToCircle(model, list, callback);
                } else if (comp < 0) {
                    CircleShareHelper.notifyShareResult(callback, false);
                }
                continue;
            }
            synchronized (locker) {
                // Trace for two local paths: the first raises locker to 1 and uploads at once. The
                // second raises it to 2 and waits until the first callback drops it back to 1 and
                // notifies.
                if (locker.addAndGet(1) > 1) {
                    try {
                        locker.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag, reports false and abandons the remaining
                        // paths.
                        Thread.currentThread().interrupt();
                        CircleShareHelper.notifyShareResult(callback, false);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                File toUpload = ImageFileHelper.compressIfNeeded(str);
                // A path that cannot be prepared reports false and stops the loop without adding
                // to either counter.
                if (toUpload == null) {
                    CircleShareHelper.notifyShareResult(callback, false);
                    return;
                }
                File file = new File(str);
                final int index = i;
                // The upload name comes from the original path, not from the compressed file.
                ImageUploader.upload(toUpload, file.getName(), 0, false, new UploadResultCallback(this, index, locker));
            }
        }
    }
}
