/*
 * Keeps one process-wide manager that caches a StreamSource per stream type, keyed by the type's
 * key string. A URL is first mapped to a type by its path extension, then getOrCreateSource
 * returns the cached source. A source that reports shutdown is dropped, and a new one is created
 * only when create is true. The default manager builds HLS sources through ResourceLoader and
 * throws for every other type.
 */
package app.media.source;

import app.network.ResourceLoader;
import app.core.StreamType;

import java.util.HashMap;
import java.util.Map;

public abstract class SourceManager {
    /**
     * Built once by getInstance under the class lock; volatile so other threads see the fully
     * built manager.
     */
    private static volatile SourceManager INSTANCE;
    private final Map<String, StreamSource> sources;

    /**
     * Cuts the query after the last '?' (the URL is kept whole when '?' is absent or first). It
     * returns "m3u8" only for paths ending in .m3u8 and null otherwise; e.g. "a/b.m3u8?t=1" yields
     * "m3u8".
     */
    private static String detectFormat(String url) {
        int qIndex = url.lastIndexOf("?");
        String pathPart = (qIndex <= 0 ? url : url.substring(0, qIndex));
        return pathPart.endsWith(".m3u8") ? "m3u8" : null;
    }

    public static SourceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SourceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DefaultSourceManager();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized StreamSource getOrCreateSource(StreamType type, boolean create) {
        if (type == null) {
            return null;
        }

        String key = type.key;
        StreamSource source = sources.get(key);

        // A shut-down source is removed here, so the create step below can put a fresh one in its
        // place.
        if (source != null && source.isShutdown()) {
            sources.remove(key);
            source = null;
        }

        if (create && source == null) {
            synchronized (sources) {
                source = createSource(type);
                sources.put(key, source);
            }
        }

        return source;
    }

    public StreamSource getSource(String url) {
        return getSourceForUrl(url, true);
    }

    public StreamSource getSourceForUrl(String url, boolean create) {
        if (url == null) {
            return null;
        }
        StreamType type = StreamType.fromFormat(detectFormat(url));
        return getOrCreateSource(type, create);
    }

    private SourceManager() {
        this.sources = new HashMap();
    }

    protected abstract StreamSource createSource(StreamType type);

    private static class DefaultSourceManager extends SourceManager {
        @Override
        protected StreamSource createSource(StreamType streamType) {
            if (StreamType.HLS == streamType) {
                return ResourceLoader.createHlsSource();
            }

            // Any type other than HLS that reaches creation throws, so a create request yields
            // only HLS sources.
            throw new IllegalArgumentException("type error");
        }

        private DefaultSourceManager() {
        }
    }
}
