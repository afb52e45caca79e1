/*
 * Keeps up to maxSize keys in an access-ordered map whose values start as null placeholders for
 * keys read from prefs; get fills a placeholder through load and stores the result. Every public
 * method first loads the key list, once. Eviction and remove delete the key from prefs when
 * deleteOnEvict is set; put never writes prefs.
 */
package cn.fxlcy.pcdn.collection;

import app.core.App2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 键保存在偏好存储中的 LRU; 已存键的值在首次取用时由 load 构建, 未存的键 get 为 null。
 * deleteOnEvict 时, 淘汰与移除也删去偏好中的该键。
 */
public abstract class PrefsLruCache<K, V> {
    public final App2.Preferences prefs;
    private final int maxSize;
    private final boolean deleteOnEvict;
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
    private boolean keysLoaded;

    public PrefsLruCache(int maxSize, App2.Preferences prefs) {
        this(maxSize, prefs, true);
    }

    public PrefsLruCache(int maxSize, App2.Preferences prefs, boolean deleteOnEvict) {
        this.maxSize = maxSize;
        this.prefs = prefs;
        this.deleteOnEvict = deleteOnEvict;
    }

    protected abstract V load(K key);

    @SuppressWarnings("unchecked")
    protected K parseKey(String key) {
        return (K) key;
    }

    protected String keyToString(K key) {
        return String.valueOf(key);
    }

    private void loadKeys() {
        if (keysLoaded) return;
        keysLoaded = true;
        // Keys that parseKey rejects with a RuntimeException are skipped; nothing is trimmed here,
        // so the map can hold more than maxSize until the next put.
        for (String key : prefs.keys()) {
            try {
                map.put(parseKey(key), null);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public synchronized V get(K key) {
        loadKeys();
        V value = map.get(key);
        // containsKey tells a stored key with a null placeholder from an unknown key; if load
        // returns null, the placeholder stays and null is returned.
        if (value == null && map.containsKey(key)) {
            value = load(key);
            if (value != null) {
                put(key, value);
            }
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        loadKeys();
        map.put(key, value);
        while (map.size() > maxSize) {
            // The first key in access order is the least recently used.
            K eldest = map.keySet().iterator().next();
            remove(eldest);
        }
    }

    public synchronized V remove(K key) {
        loadKeys();
        boolean had = map.containsKey(key);
        V value = map.remove(key);
        if (had && deleteOnEvict) {
            // commit writes synchronously before returning.
            prefs.edit().remove(keyToString(key)).commit();
        }
        return value;
    }

    public synchronized Set<K> keySet() {
        loadKeys();
        return new LinkedHashSet<>(map.keySet());
    }

    /** 可修改的副本; 取不到值的键被丢弃 */
    public synchronized Map<K, V> snapshot() {
        loadKeys();
        Map<K, V> copy = new LinkedHashMap<>();
        // Iterates a copy because each get reorders the map and its put may evict keys.
        for (K key : new ArrayList<>(map.keySet())) {
            V value = get(key);
            if (value != null) {
                copy.put(key, value);
            }
        }
        return copy;
    }

    public synchronized int size() {
        loadKeys();
        return map.size();
    }
}
