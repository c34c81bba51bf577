package app.queue;

import io.reactivex.disposables.Disposable;

/**
 * 扩展的任务队列。
 */
public interface TaskQueue extends SizedQueue, Disposable {

}
