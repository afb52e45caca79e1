/*
 * Predicate over segment URLs; UrlFilters implements it as a PieceStore lookup.
 */
package app.filter;

/**
 * 分片地址能否从本地缓存取得。
 */
public interface UrlFilter {
    boolean accepts(String url);
}
