/*
 * Declares named keys and wraps a key with a name into a KeyValue; absent returns one shared empty
 * Option for any type.
 */
package app.keys;

import app.model.KeyValue;

public final class AppKeys {

    public static final Key APPLICATION_KEY = new Key("application_key");
    public static final Key SESSION_KEY = new Key("session_key");
    public static final Key UID = new Key("uid");

    static {
        optionOf(APPLICATION_KEY);
        optionOf(SESSION_KEY);
        optionOf(UID);
    }

    /**
     * The option's name is the key's own name, so optionOf(UID) is named "uid".
     */
    public static KeyValue<Key> optionOf(Key key) {
        return optionNamed(key.toString(), key);
    }

    public static KeyValue<Key> optionNamed(String name, Key key) {
        return new KeyOption(name, key);
    }

    public static <T> Option<T> absent() {
        // One instance can serve every type argument because Option declares no methods that use
        // T.
        return (Option<T>) AbsentOption.ABSENT;
    }

    static final class KeyOption extends KeyValue<Key> {

        private final String name;

        private final Key key;

        @Override
        protected String getKey() {
            return name;
        }

        @Override
        protected Key getValue() {
            return key;
        }

        private KeyOption(String name, Key key) {
            this.name = name;
            this.key = key;
        }
    }

    /**
     * equals is not overridden, so two Keys with the same name share a hash code but compare equal
     * only when they are the same instance.
     */
    public static final class Key {

        private final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface Option<T> {

    }

    static class AbsentOption implements Option<Object> {
        static final Option<Object> ABSENT = new AbsentOption();
    }
}
