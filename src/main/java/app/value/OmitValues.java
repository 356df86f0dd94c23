/*
 * Helpers for request bodies that also implement Omittable. canOmit reports whether a body's value
 * is marked omitted, and requireOmit marks it. Bodies without that support make requireOmit throw
 * UnsupportedOperationException.
 */
package app.value;

import app.model.RequestBody;

/**
 * Пропуск значений для {@link RequestBody}, реализующих {@link Omittable}.
 */
public final class OmitValues {
    public interface Omittable {
        void omit();

        boolean isOmitted();
    }

    public static boolean canOmit(RequestBody entity) {
        // Returns false for any body that is not Omittable.
        return entity instanceof Omittable && isOmitted((Omittable) entity);
    }

    public static boolean isOmitted(Omittable entity) {
        return entity.isOmitted();
    }

    public static void requireOmit(RequestBody entity) {
        if (entity instanceof Omittable) {
            omitValue((Omittable) entity);
        } else {
            throw new UnsupportedOperationException("Cannot omitValue");
        }
    }

    public static void omitValue(Omittable entity) {
        entity.omit();
    }
}
