/*
 * Holds one shared filter accepting a URL exactly when PieceStore.contains returns true.
 */
package app.filter;

import app.store.PieceStore;

public final class UrlFilters {
    private static final UrlFilter INSTANCE = PieceStore::contains;

    private UrlFilters() {
    }

    /** 本地分片存储中有该地址即接受 */
    public static UrlFilter getInstance() {
        return INSTANCE;
    }
}
