/*
 * Each change copies the backing map into a new HashMap and wraps that, so earlier instances keep
 * their contents and can be held and shared freely.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Неизменяемое отображение; with возвращает этот же экземпляр, если значение не меняется */
public final class PersistentMap<K, V> {
    /**
     * One empty instance serves every key and value type; the unchecked cast in empty works
     * because it holds no entries.
     */
    private static final PersistentMap<Object, Object> EMPTY = new PersistentMap<>(Collections.emptyMap());

    private final Map<K, V> map;

    private PersistentMap(Map<K, V> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> PersistentMap<K, V> empty() {
        return (PersistentMap<K, V>) EMPTY;
    }

    public V get(K key) {
        return map.get(key);
    }

    public PersistentMap<K, V> with(K key, V value) {
        // containsKey is checked as well, so putting null under a missing key still builds a new
        // map that has the key.
        if (map.containsKey(key) && Objects.equals(map.get(key), value)) {
            return this;
        }
        Map<K, V> copy = new HashMap<>(map);
        copy.put(key, value);
        return new PersistentMap<>(copy);
    }
}
