/*
 * Maps playlist entries to byte channel indexes in an access-ordered map, so iteration runs from
 * least to most recently used. Every put, unregister, adjustLimit and resize ends in trim, which
 * evicts from the old end and reports through onRemoved with evicted true. register refreshes the
 * entry holding a task's index and, when dirty, pins that index so trim skips it. Size is the sum
 * of countOf plus reservedCountOf, one per entry by default.
 */
package cn.fxlcy.pcdn.collection;

import app.model.ChannelInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * 播放列表条目 → 频道序号 (0..126) 的 LRU。只计非空闲条目; 有已连接对端的任务
 * (register 的 dirty) 固定其序号不被淘汰; 淘汰时回调 onRemoved(true, …)。
 */
public class IndexLruCache {
    /**
     * Access order (third argument true) makes get and put move an entry to the end, which touch
     * and trim rely on.
     */
    private final LinkedHashMap<Entry, Byte> map = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Indexes trim must not evict; remove and unregister clear them, and register sets or clears
     * them.
     */
    private final Set<Byte> pinned = new HashSet<>();
    private int maxSize;
    private int adjust;

    public IndexLruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    protected void onRemoved(boolean evicted, Entry value, Byte oldValue, Byte newValue) {
    }

    protected int countOf(Entry entry) {
        return 1;
    }

    protected int reservedCountOf(Entry entry) {
        return 0;
    }

    /**
     * Reads the JSON written by Entry.toString; null input, malformed JSON or a missing key give
     * null, and an absent count or flag defaults to 0 or false.
     */
    public static Entry parse(String value) {
        if (value == null) return null;
        try {
            JSONObject json = new JSONObject(value);
            Entry entry = new Entry(json.getString("key"), json.optInt("count"), json.optBoolean("unlimited"));
            entry.recycled = json.optBoolean("recycled");
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    public static Entry create(String key, int pieceCount, boolean unlimited) {
        return new Entry(key, pieceCount, unlimited);
    }

    public synchronized void put(Entry entry, byte index) {
        Byte old = map.put(entry, index);
        // Byte against byte unboxes, so values are compared; a first put of an entry reports
        // nothing, only a changed index does.
        if (old != null && old != index) {
            onRemoved(false, entry, old, index);
        }
        trim();
    }

    public synchronized Byte indexOf(Entry entry) {
        return map.get(entry);
    }

    public synchronized boolean containsIndex(Byte index) {
        return map.containsValue(index);
    }

    public synchronized void remove(Entry entry) {
        Byte index = map.remove(entry);
        if (index != null) {
            pinned.remove(index);
            onRemoved(false, entry, index, null);
        }
    }

    /** task = (播放列表 key, 频道序号) */
    public synchronized void register(ChannelInfo task, boolean dirty) {
        // The scene value is narrowed to a byte; touch refreshes the entry holding that index, if
        // there is one.
        byte index = (byte) task.getScene();
        touch(index);
        if (dirty) pinned.add(index);
        else pinned.remove(index);
    }

    public synchronized void unregister(ChannelInfo task, boolean dirty) {
        byte index = (byte) task.getScene();
        pinned.remove(index);
        // Only a dirty task's entry moves to the most recent end before trim runs.
        if (dirty) touch(index);
        trim();
    }

    public synchronized void adjustLimit(int delta) {
        // Grow 只撤回 Shrink, 上限不超过配置
        adjust = Math.max(-1, Math.min(0, adjust + delta));
        trim();
    }

    public synchronized void resize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    private void touch(byte index) {
        for (Map.Entry<Entry, Byte> e : map.entrySet()) {
            if (e.getValue() == index) {
                // The get moves this entry to the most recent end; returning at once keeps the
                // loop from going on over the reordered map.
                map.get(e.getKey());
                return;
            }
        }
    }

    private int size() {
        int size = 0;
        for (Entry entry : map.keySet()) {
            size += countOf(entry) + reservedCountOf(entry);
        }
        return size;
    }

    private void trim() {
        int limit = Math.max(maxSize + adjust, 1);
        while (size() > limit) {
            Entry victim = null;
            for (Map.Entry<Entry, Byte> e : new ArrayList<>(map.entrySet())) {
                // Picks the least recently used entry whose index is not pinned and that counts
                // toward size; if none qualifies, trim stops even while size exceeds the limit.
                if (!pinned.contains(e.getValue()) && countOf(e.getKey()) > 0) {
                    victim = e.getKey();
                    break;
                }
            }
            if (victim == null) return;
            Byte index = map.remove(victim);
            onRemoved(true, victim, index, null);
        }
    }

    public static final class Entry {
        private final String key;
        private final int pieceCount;
        private final boolean unlimited;
        private volatile boolean recycled;

        Entry(String key, int pieceCount, boolean unlimited) {
            this.key = key;
            this.pieceCount = pieceCount;
            this.unlimited = unlimited;
        }

        public void markRecycled() {
            recycled = true;
        }

        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }

        /** 已回收的条目不占名额 */
        public boolean isIdle() {
            return recycled;
        }

        public String getValue() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            // Only the key decides equality, so an entry parsed with another count or recycled
            // flag still finds the same map slot.
            return o instanceof Entry && Objects.equals(key, ((Entry) o).key);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(key);
        }

        @Override
        public String toString() {
            try {
                return new JSONObject().put("key", key).put("count", pieceCount)
                        .put("unlimited", unlimited).put("recycled", recycled).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
