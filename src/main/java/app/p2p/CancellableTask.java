/*
 * Wraps a Runnable so that a scheduled run can be cancelled through Disposable, whichever of
 * scheduling and disposal comes first. dispose cancels the attached future without interrupting
 * it. setFuture cancels the future at once if disposal already happened. run does nothing once
 * disposed, even when the future has already fired.
 */
package app.p2p;

import app.util.Disposable;

import java.util.concurrent.ScheduledFuture;

final class CancellableTask extends CaptureRunnable implements Disposable {
    private ScheduledFuture<?> future;
    private volatile boolean disposed = false;

    private CancellableTask(Runnable runnable) {
        super(runnable);
    }

    static CancellableTask create(Runnable runnable) {
        return new CancellableTask(runnable);
    }

    synchronized void setFuture(ScheduledFuture<?> future) {
        this.future = future;
        if (disposed) {
            future.cancel(false);
            this.future = null;
        }
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    @Override
    public void run() {
        if (disposed) {
            return;
        }

        super.run();
    }
}
