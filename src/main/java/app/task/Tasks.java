/*
 * Runs a task on a shared cached pool and blocks the caller until it returns or the time limit
 * passes.
 */
package app.task;

import app.concurrent.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 在工作线程上执行任务, 至多等待 timeoutMs; 超时或出错返回 null。
 */
public final class Tasks {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("task", "Tasks"));

    private Tasks() {
    }

    public static <T> T run(String name, int timeoutMs, Task<T> task) {
        Future<T> future = executor.submit(task::invoke);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Timeouts, interruptions and task exceptions all end up here, and cancel(true)
            // interrupts a task that is still running.
            future.cancel(true);
            return null;
        }
    }

    public interface Task<T> {
        T invoke();
    }
}
