/*
 * Per-channel cache snapshot. The fingerprint is whatever the Sources reports per section, the
 * scene is its priority, and caching counts as enabled only when the sources are not unlimited.
 * The play position comes from CacheManager's position factory at construction.
 */
package app.network;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 房间的缓存快照: type 为频道序号, 指纹为各段缓存百分比, 位置为当前播放所在段。
 */
public final class CacheInfo {
    private final byte type;
    private final Sources sources;
    private final PlayPosition position;

    public CacheInfo(byte type, Sources sources) {
        this.type = type;
        this.sources = sources;
        this.position = CacheManager.getInstance().positionFactory.forKey(type);
    }

    public int getType() {
        return type;
    }

    public JSONArray getFingerprint(int sections) throws JSONException {
        return sources.getArray(sections);
    }

    public Fragment getFragment(int sections) {
        // A negative section from the position, such as -1, is clamped to 0.
        return new Fragment(Math.max(position.indexFor(sections), 0));
    }

    public int getScene() {
        return sources.getPriority();
    }

    public boolean isCacheEnabled() {
        return !sources.isUnlimited();
    }

    public enum Strategy {
        DEFAULT
    }

    public static final class Fragment {
        public final int position;

        Fragment(int position) {
            this.position = position;
        }
    }
}
