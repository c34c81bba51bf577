/*
 * Runs execute() with the current thread renamed to a name fixed at construction from c.r(format,
 * args); finally restores the previous name even when execute throws.
 */
package m6;

public abstract class NamedTask implements Runnable {
    protected final String threadName;

    public NamedTask(String format, Object... args) {
        this.threadName = c.r(format, args);
    }

    protected abstract void execute();

    @Override
    public final void run() {
        String oldThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.threadName);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldThreadName);
        }
    }
}
