/*
 * A cache entry that accepts a URL when its UrlFilter does, falling back to the inherited match
 * otherwise, and always reports priority zero.
 */
package app.network;

import app.filter.UrlFilter;

class FilteredLoader extends PlaybackCacheEntry {
    private final UrlFilter filter;

    FilteredLoader(UrlFilter filter, Sources.Source source, PlayPosition.PositionFactory positionFactory, String url) {
        super(source, positionFactory, url);
        this.filter = filter;
    }

    @Override
    protected boolean matchesFilter(String url) {
        if (filter.accepts(url)) {
            return true;
        }
        // Reached only when the filter rejects the URL.
        return super.matchesFilter(url);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
