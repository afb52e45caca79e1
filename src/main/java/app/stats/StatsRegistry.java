/*
 * Keeps the set of live recorders and a version counter. add, remove and update bump the counter
 * so readers can tell when to refresh.
 */
package app.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 当前活动房间的监控记录, 供调试/监控界面读取。
 */
public final class StatsRegistry {
    private final Set<StatsRecorder> recorders = new CopyOnWriteArraySet<>();
    private volatile long version;

    public void add(StatsRecorder recorder) {
        recorders.add(recorder);
        version++;
    }

    public void remove(StatsRecorder recorder) {
        recorders.remove(recorder);
        version++;
    }

    public void update(StatsRecorder recorder) {
        if (recorders.contains(recorder)) {
            version++;
        }
    }

    public List<StatsRecorder> getAll() {
        // Returns a copy, so callers can iterate while recorders change.
        return new ArrayList<>(recorders);
    }

    public long getVersion() {
        return version;
    }
}
