/*
 * Runs a wrapped task and catches any Throwable it throws, logging the stack trace, then exits the
 * process when App2's handleError returns false.
 */
package app.p2p;

import android.util.Log;

import app.core.App2;
import app.util.Logger;

class CaptureRunnable implements Runnable {

    private final Runnable task;

    CaptureRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            Logger.error("CaptureRunnable", Log.getStackTraceString(e));
            if (!App2.getInstance().handleError(e)) {
                System.exit(0);
            }
        }
    }

}
