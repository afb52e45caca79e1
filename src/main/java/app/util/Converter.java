/*
 * Single-method function from a value of type T to type R.
 */
package app.util;

public interface Converter<T, R> {
    R invoke(T value);
}
