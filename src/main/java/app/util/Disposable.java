/*
 * Single-method interface whose dispose takes no arguments and returns nothing.
 */
package app.util;

public interface Disposable {
    void dispose();
}
