/*
 * Stand-in for the Realm database (io.realm), which cannot load on the JVM under Robolectric: its
 * Android library holds only native code and needs Realm's Gradle bytecode transformer. It keeps
 * the records in memory, one store per configuration name, for the life of the process, with only
 * the members this app calls.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Map<String, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> tables;

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    /** Starts the process's stores empty: nothing outlives the process. */
    public static void init(Context context) {
        stores.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) and set a default configuration first");
        }
        return new Realm(stores.computeIfAbsent(defaultConfiguration.getName(), name -> new HashMap<>()));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(table(modelClass));
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /** Stores a copy; a stored record with the same primary key value is replaced. */
    public void insertOrUpdate(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        RealmObject copy;
        try {
            copy = object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(copy, field.get(object));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    Object key = field.get(object);
                    table.removeIf(stored -> key.equals(RealmQuery.read(stored, field.getName())));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        copy.table = table;
        table.add(copy);
    }

    public void close() {
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> table(Class<?> modelClass) {
        return (List<E>) tables.computeIfAbsent(modelClass, c -> new ArrayList<>());
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
