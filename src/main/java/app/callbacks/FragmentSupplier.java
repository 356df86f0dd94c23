package app.callbacks;

/**
 * Supplies a value when asked: a tab's page for the browse screen, or whether a card is still
 * selected when its preview is due.
 */
public interface FragmentSupplier<T> {
    T get();
}
