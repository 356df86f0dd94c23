package app.callbacks;

/**
 * Receives one value, such as whether the browse screen's top panel should be shown.
 */
public interface BooleanCallback<T> {
    void call(T value);
}
