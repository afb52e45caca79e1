package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads "name-n" and creates them in the given group (the caller's group if none).
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final ThreadGroup group;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name, String tag, ThreadGroup group) {
        this.name = tag.isEmpty() ? name : tag + ":" + name;
        this.group = group;
    }

    public NamedThreadFactory(String name, String tag) {
        this(name, tag, null);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(group, r, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
