/*
 * Keeps five process-wide scheduler instances in static fields. Four are built by passing a
 * Callable to a method of H5.a_2; each Callable returns the static field of its own holder class,
 * and Java creates that holder's instance only when the holder class is first initialized, at most
 * once and under the JVM's class-initialization lock. The trampoline instance comes directly from
 * F5.e_2.d(), and computation() passes the stored computation instance through H5.a_2.k on every
 * call rather than caching the result.
 */
package app.rx.scheduler;

import java.util.concurrent.Callable;

/**
 * Holds the shared scheduler instances.
 */
public abstract class SchedulerHolder {

    static final t5.e_2 singleScheduler = H5.a_2.g(new SingleSupplier());

    static final t5.e_2 ioScheduler = H5.a_2.d(new IoSupplier());

    static final t5.e_2 computationScheduler = H5.a_2.e(new ComputationSupplier());

    static final t5.e_2 trampolineScheduler = F5.e_2.d();

    static final t5.e_2 newThreadScheduler = H5.a_2.f(new NewThreadSupplier());

    public static t5.e_2 computation() {
        return H5.a_2.k(computationScheduler);
    }

    static final class SingleSupplier implements Callable<t5.e_2> {
        @Override
        public t5.e_2 call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    abstract static class SingleHolder {
        static final t5.e_2 scheduler = new io.reactivex.internal.schedulers.b_2();
    }

    static final class IoSupplier implements Callable<t5.e_2> {
        @Override
        public t5.e_2 call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    abstract static class IoHolder {
        static final t5.e_2 scheduler = new F5.a_2();
    }

    static final class ComputationSupplier implements Callable<t5.e_2> {
        @Override
        public t5.e_2 call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    abstract static class ComputationHolder {
        static final t5.e_2 scheduler = new F5.b_2();
    }

    static final class NewThreadSupplier implements Callable<t5.e_2> {
        @Override
        public t5.e_2 call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    abstract static class NewThreadHolder {
        static final t5.e_2 scheduler = new F5.c();
    }

}
