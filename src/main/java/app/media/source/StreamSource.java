/*
 * A stream source that reports its state and shutdown, checks URIs and builds URLs.
 */
package app.media.source;

import android.net.Uri;

public interface StreamSource {
    int getState();

    boolean canHandle(Uri uri);

    String buildUrl(String key, String url, boolean isP2p);

    boolean isShutdown();
}
