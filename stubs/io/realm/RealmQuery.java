/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters the stored records, reading the
 * model's fields by name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final List<E> matches;

    RealmQuery(List<E> table) {
        // Snapshots the table now; Realm's query reads the store when findFirst or max runs.
        matches = new ArrayList<>(table);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(o -> Objects.equals(read(o, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(o -> Objects.equals(read(o, fieldName), value));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return filter(o -> ((Number) read(o, fieldName)).longValue() > value);
    }

    /** The largest value of the field, or null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E o : matches) {
            // Gives Integer for an int field, where Realm gives Long.
            Number n = (Number) read(o, fieldName);
            if (max == null || n.doubleValue() > max.doubleValue()) max = n;
        }
        return max;
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    private RealmQuery<E> filter(Predicate<E> condition) {
        matches.removeIf(condition.negate());
        return this;
    }

    static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
