/*
 * Base for key/value pairs whose subclasses supply both parts; hashCode and toString are derived
 * from them.
 */
package app.model;

/**
 * Пара ключ/значение
 */
public abstract class KeyValue<T> {

    protected abstract String getKey();

    protected abstract T getValue();

    @Override
    public int hashCode() {
        String key = getKey();
        T value = getValue();

        // The key must be non-null, while a null value hashes as 0.
        return key.hashCode() * 31 + (value != null? value.hashCode(): 0);
    }

    @Override
    public String toString() {
        return getKey() + " = " + getValue();
    }
}
