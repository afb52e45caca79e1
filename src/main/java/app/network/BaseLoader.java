/*
 * Base Sources over one source's URL list. getMask marks each URL cached when matchesFilter
 * accepts it, and getArray condenses that mask into per-bucket hit percentages. Here matchesFilter
 * always returns false, so subclasses override it, and the remaining interface methods return
 * fixed defaults.
 */
package app.network;

import java.util.List;

import org.json.JSONArray;

/**
 * 由 source 的分片地址构成的 Sources: matchesFilter 为真的分片算已缓存。
 */
abstract class BaseLoader implements Sources {
    protected final Sources.Source source;
    protected final PlayPosition position;

    BaseLoader(Sources.Source source, PlayPosition.PositionFactory factory) {
        this.source = source;
        this.position = factory == null ? null : factory.forKey(source.getIndex());
    }

    protected boolean matchesFilter(String url) {
        return false;
    }

    @Override
    public JSONArray getArray(int pieceCount) {
        boolean[] mask = getMask();
        JSONArray array = new JSONArray();
        for (int i = 0; i < pieceCount; i++) {
            // Buckets split the mask proportionally by integer division; for example, 10 URLs in 3
            // buckets give ranges 0-3, 3-6 and 6-10, and 2 hits in the last range give 50. With
            // more buckets than URLs some ranges are empty and report 0.
            int from = mask.length * i / pieceCount, to = mask.length * (i + 1) / pieceCount, hit = 0;
            for (int j = from; j < to; j++) {
                if (mask[j]) hit++;
            }
            array.put(to > from ? hit * 100 / (to - from) : 0);
        }
        return array;
    }

    @Override
    public boolean[] getMask() {
        List<String> urls = source.getUrls();
        boolean[] mask = new boolean[urls.size()];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = matchesFilter(urls.get(i));
        }
        return mask;
    }

    @Override
    public boolean[] getFlags() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isUnlimited() {
        return false;
    }

    @Override
    public CacheInfo.Strategy getStrategy(int max) {
        return DEFAULT;
    }
}
