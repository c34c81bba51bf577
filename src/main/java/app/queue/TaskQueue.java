package app.queue;

import lifecycle.Disposable;

/**
 * 扩展的任务队列。
 */
public interface TaskQueue extends SizedQueue, Disposable {

}
