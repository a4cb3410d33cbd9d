// Stand-in for io.realm.RealmObject (native Realm can't run here): base of the model classes; a
// stored row knows its store so that it can delete itself.
package io.realm;

public abstract class RealmObject {

    // The store holding this object as a row; null while unmanaged or once deleted.
    transient RealmStore store;

    public final void deleteFromRealm() {
        RealmStore owner = store;
        if (owner == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        owner.delete(this);
    }
}
