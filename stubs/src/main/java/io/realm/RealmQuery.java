// Stand-in for io.realm.RealmQuery (native Realm can't run here): conditions on the model fields,
// read by reflection under the names the code passes, and an optional sort.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object fieldValue);
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(RealmStore.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    /**
     * A field of another type simply never matches here, whereas Realm rejects a condition whose
     * value type differs from the field's.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !(value == null ? v == null : value.equals(v)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    // Conditions are joined by AND only (the code has no or()), so a group matches exactly as its
    // conditions do without it.
    public RealmQuery<E> beginGroup() {
        return this;
    }

    public RealmQuery<E> endGroup() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = RealmStore.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return sort(fieldName).findAll();
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject row : store.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < conditions.size() && match; i++) {
                match = conditions.get(i).matches(RealmStore.read(fields.get(i), row));
            }
            if (match) {
                matches.add(clazz.cast(row));
            }
        }
        if (sortField != null) {
            Comparator<E> order = (a, b) -> compare(RealmStore.read(sortField, a), RealmStore.read(sortField, b));
            Collections.sort(matches, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(order) : order);
        }
        // The results are a fixed list taken at this call, whereas Realm's results update live as
        // rows change.
        return new RealmResults<>(store, matches);
    }

    // Nulls sort before any value.
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
