/*
 * Declares a single source of URL strings, returned as a list.
 */
package app.network;

import java.util.List;

public interface UrlProvider {
    List<String> getUrls();
}
