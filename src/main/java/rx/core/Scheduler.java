/*
 * Runs tasks on Workers. Each task scheduled directly gets its own new Worker, which is disposed
 * when the task ends. The task first passes through the RxJavaPlugins.onSchedule hook. It is then
 * wrapped in a ScheduledRunnable, which is returned so the caller can cancel it.
 */
package rx.core;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class Scheduler {
    /**
     * Reads minutes from the system property rx2.scheduler.drift-tolerance, with 15 as the
     * default, and stores them as nanoseconds.
     */
    static final long driftToleranceNanos = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L));

    public abstract Worker createWorker();

    public Disposable scheduleDirect(Runnable run) {
        return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }

    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        Worker w = createWorker();
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

        w.scheduleDelayed(sr, delay, unit);

        return sr;
    }

    static final class ScheduledRunnable
            implements Disposable, Runnable {

        final Runnable task;
        final Worker worker;
        Thread runner;

        ScheduledRunnable(Runnable task, Worker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public void run() {
            // The recorded thread lets dispose tell whether it is being called from inside the
            // task.
            runner = Thread.currentThread();
            try {
                task.run();
            } finally {
                // Placed in finally, so the worker is released even when the task throws.
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            // disposing from the worker's own running thread shuts it down directly
            if (runner == Thread.currentThread() && worker instanceof NewThreadWorker) {
                NewThreadWorker executor = (NewThreadWorker) worker;
                executor.shutdown();
            } else {
                worker.dispose();
            }
        }
    }

    public static abstract class Worker implements Disposable {

        /**
         * Wall-clock time converted with truncation, e.g. 1,500 ms in SECONDS gives 1.
         */
        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public Disposable scheduleNow(Runnable run) {
            return scheduleDelayed(run, 0, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable scheduleDelayed(Runnable run, long delayTime, TimeUnit unit);
    }
}
