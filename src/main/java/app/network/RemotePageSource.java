/*
 * Represents a remote page parsed as a Document and exposes it as a Sources.Source. The text of
 * each TextElement becomes an entry of the list that getUrls returns, and that list is indexed
 * lazily on first use. resolveUrl turns references into absolute URLs against the page's origin or
 * directory, each computed once under its own lock, and then maps them through the ResourceLoader.
 * markLoaded clears the initial flag that isReady reports.
 */
package app.network;

import java.io.InputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

final class RemotePageSource extends Document implements Sources.Source {
    private final String url;
    private final ResourceLoader loader;

    /**
     * Computed lazily from url; volatile so the double-checked reads in getOrigin and getDirectory
     * see a fully assigned string.
     */
    private volatile String origin;
    private volatile String directory;
    private final boolean cacheEnabled;

    private boolean initial = true;

    /**
     * A read-only view: only get and size are overridden, so AbstractList's mutating methods throw
     * UnsupportedOperationException.
     */
    private final List<String> urls = new AbstractList<String>() {
        private volatile List<Integer> indices;

        // Lazily collects the positions of the text elements in the parsed document
        private void buildIndices() {
            if (indices == null) {
                synchronized (RemotePageSource.this) {
                    // The second null test stops two threads that both saw null from building the
                    // list twice.
                    if (indices == null) {
                        int index = 0;
                        List<Element> elements = getElements();
                        List<Integer> textIndices = new ArrayList<>(elements.size() / 2);
                        for (Element element : getElements()) {
                            // index counts every element, so each stored value is a position in
                            // the full list, e.g. elements [Text, Other, Text] give indices [0,
                            // 2].
                            if (element instanceof TextElement) {
                                textIndices.add(index);
                            }

                            index++;
                        }
                        indices = textIndices;
                    }
                }
            }
        }

        @Override
        public String get(int index) {
            buildIndices();
            // For example, get(1) with indices [0, 2] reads the text of element 2; an index of
            // size() or more throws from indices.get.
            return ((TextElement) RemotePageSource.this.elements.get(indices.get(index))).getText();
        }

        @Override
        public int size() {
            buildIndices();
            return indices.size();
        }
    };

    private final Object originLock = new Object();
    private final Object directoryLock = new Object();

    public RemotePageSource(String url, InputStream in, ResourceLoader loader, boolean loadAll, boolean cacheEnabled) {
        super(in, loadAll, true);
        this.url = url;
        this.loader = loader;
        this.cacheEnabled = cacheEnabled;
    }

    private String getOrigin() {
        if (origin == null) {
            synchronized (originLock) {
                if (origin == null) {
                    // The slash added ends the host of a bare "http://host" too.
                    String page = url + "/";
                    origin = page.startsWith("http://") ? page.substring(0, 7 + page.substring(7).indexOf('/')) :
                            page.startsWith("https://") ? page.substring(0, 8 + page.substring(8).indexOf('/')) :
                                    "";
                }
            }
        }
        return origin;
    }

    private String getDirectory() {
        if (directory == null) {
            synchronized (directoryLock) {
                if (directory == null) {
                    // A bare "http://host" is its own directory: the scheme's slashes end no path.
                    directory = url.lastIndexOf("/") == url.indexOf("//") + 1 ? url + "/" : url.substring(0, url.lastIndexOf("/") + 1);
                }
            }
        }
        return directory;
    }

    @Override
    public List<String> getUrls() {
        return urls;
    }

    @Override
    public byte getMode() {
        return mode;
    }

    @Override
    protected String resolveUrl(String url, Request req) {
        final String absoluteURL;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            absoluteURL = url;
        } else if (url.startsWith("/")) {
            absoluteURL = getOrigin() + url;
        } else {
            absoluteURL = getDirectory() + url;
        }

        // The absolute URL is stored on the request before mapping.
        req.url = absoluteURL;
        // needsMapping chooses between the loader's mapping, which also receives this page's own
        // url, and the static direct mapping; both receive cacheEnabled.
        return req.needsMapping(absoluteURL) ? loader.mapUrl(absoluteURL, true, this.url, null, cacheEnabled) : ResourceLoader.mapUrlDirect(absoluteURL, cacheEnabled);
    }

    @Override
    public void markLoaded() {
        if (initial) {
            initial = false;
        }
    }

    final boolean isReady() {
        // getElements() is called before the flag is read.
        getElements();
        // True until markLoaded has been called.
        return initial;
    }

    void setMode(byte mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // Only a real change clears cache; setting the same mode again keeps it.
            cache = null;
        }
    }
}
