// Stand-in for io.realm.RealmResults (native Realm can't run here): the rows a query found, in
// query order; they are the stored rows themselves.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A fixed list here; Realm's results update live as rows change.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final List<E> rows;

    RealmResults(RealmStore store, List<E> rows) {
        this.store = store;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        store.checkWrite();
        boolean deleted = false;
        for (E row : rows) {
            if (row.store == store) {
                store.delete(row);
                deleted = true;
            }
        }
        rows.clear();
        return deleted;
    }
}
