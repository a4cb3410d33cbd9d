// Part of the io.realm stand-in (native Realm can't run here): the rows of one Realm file, kept in
// memory and shared by every Realm instance opened on that file, with one writer at a time.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {

    private static final Map<String, RealmStore> stores = new HashMap<>();

    // Rows per model class, keyed by their primary key (rows without one get a key of their own).
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    // The tables as they were when the write transaction began, for a cancel.
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> backup;
    private Thread writer;

    static synchronized RealmStore forPath(String path) {
        RealmStore store = stores.get(path);
        if (store == null) {
            store = new RealmStore();
            stores.put(path, store);
        }
        return store;
    }

    synchronized boolean isWriter() {
        return writer == Thread.currentThread();
    }

    synchronized void beginWrite() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the write transaction.", e);
            }
        }
        writer = Thread.currentThread();
        backup = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            backup.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
        }
    }

    synchronized void commitWrite() {
        checkWrite();
        endWrite();
    }

    // Rows added in the transaction go and rows deleted in it come back (field values set on
    // stored rows are not undone).
    synchronized void cancelWrite() {
        checkWrite();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject row : table.values()) {
                row.store = null;
            }
        }
        tables = backup;
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject row : table.values()) {
                row.store = this;
            }
        }
        endWrite();
    }

    private void endWrite() {
        writer = null;
        backup = null;
        notifyAll();
    }

    synchronized void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }

    // A row with the same primary key takes the object's field values; otherwise a copy of the
    // object becomes a new row. The object passed in stays unmanaged.
    synchronized void insertOrUpdate(RealmObject object) {
        checkWrite();
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(object.getClass(), table);
        }
        Field keyField = primaryKeyField(object.getClass());
        Object key = keyField != null ? read(keyField, object) : new Object();
        RealmObject row = table.get(key);
        if (row == null) {
            row = newInstance(object.getClass());
            row.store = this;
            table.put(key, row);
        }
        if (row != object) {
            for (Field field : persistedFields(object.getClass())) {
                try {
                    field.set(row, field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    synchronized void delete(RealmObject row) {
        checkWrite();
        LinkedHashMap<Object, RealmObject> table = tables.get(row.getClass());
        if (table != null) {
            Iterator<RealmObject> rows = table.values().iterator();
            while (rows.hasNext()) {
                if (rows.next() == row) {
                    rows.remove();
                }
            }
        }
        row.store = null;
    }

    synchronized List<RealmObject> rows(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table.values());
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException(
                "Invalid field name: '" + fieldName + "' in class " + clazz.getSimpleName());
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    // The fields a model class stores: its own and its superclasses' up to RealmObject, without
    // static and transient ones.
    private static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            return (RealmObject) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(
                    clazz.getSimpleName() + " needs a public no-argument constructor.", e);
        }
    }
}
