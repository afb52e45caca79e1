/*
 * Maps a playlist key to its URL set and counts changes. getEntry snapshots the current count, so
 * a TrackEntry can later tell through isValid whether any put has happened since.
 */
package app.store;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 账号本地记录的播放列表: key → 本地持有的分片地址。存储变动后旧的 TrackEntry 失效。
 */
public final class TrackStore {
    private final Map<String, Set<String>> tracks = new ConcurrentHashMap<>();
    /**
     * Bumped on every put, even when the key is unchanged, which invalidates every entry handed
     * out earlier.
     */
    private final AtomicInteger version = new AtomicInteger();

    public void put(String key, Set<String> urls) {
        tracks.put(key, urls);
        version.incrementAndGet();
    }

    public boolean contains(String key) {
        return tracks.containsKey(key);
    }

    public TrackEntry getEntry(String key) {
        Set<String> urls = tracks.get(key);
        return urls == null ? null : new TrackEntry(urls, version.get());
    }

    public final class TrackEntry {
        private final Set<String> urls;
        private final int version;

        TrackEntry(Set<String> urls, int version) {
            this.urls = urls;
            this.version = version;
        }

        public boolean isValid() {
            return version == TrackStore.this.version.get();
        }

        public String find(String url) {
            // Returns the URL itself on a hit, and null otherwise.
            return urls.contains(url) ? url : null;
        }
    }
}
