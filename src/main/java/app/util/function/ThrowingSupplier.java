/*
 * Like Supplier, except that get may throw an exception of type E.
 */
package app.util.function;

public interface ThrowingSupplier<T, E extends Throwable> {
    T get() throws E;
}
