package app.util.function;

public interface Function<I, O> {
    O apply(I input);
}
