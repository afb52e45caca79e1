package app.network;

/**
 * A request argument whose wrapped value keeps its own JSON type when a form body is rewritten.
 */
public interface ParamValue {
    Object getValue();
}
