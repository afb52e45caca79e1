/*
 * Declares the read-only cache view of a playlist, which callers query for a strategy, a priority,
 * masks and a JSON form, plus a nested per-source contract with fixed defaults.
 */
package app.network;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 一个播放列表的缓存视图: 各段缓存百分比 (100 = 全有), 分片掩码, 优先级, 是否不限量。
 */
public interface Sources {
    CacheInfo.Strategy DEFAULT = CacheInfo.Strategy.DEFAULT;

    CacheInfo.Strategy getStrategy(int max);

    JSONArray getArray(int pieceCount) throws JSONException;

    int getPriority();

    boolean[] getMask();

    boolean[] getFlags();

    boolean isUnlimited();

    /** 有序的分片地址, 频道序号与模式 */
    interface Source {
        List<String> getUrls();

        /**
         * Returns -1 unless an implementation supplies a channel index.
         */
        default byte getIndex() {
            return -1;
        }

        default byte getMode() {
            return 0;
        }
    }
}
