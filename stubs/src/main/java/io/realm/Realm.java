// Stand-in for io.realm.Realm (native Realm can't run here): an in-memory store per Realm file,
// shared by every instance opened on that file; one instance per thread, as with Realm.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Realm implements Closeable {

    private static String defaultPath;
    private static final ThreadLocal<Map<String, Realm>> threadInstances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final String path;
    private final RealmStore store;
    private int openCount;

    private Realm(String path, RealmStore store) {
        this.path = path;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        defaultPath = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public static Realm getDefaultInstance() {
        String path;
        synchronized (Realm.class) {
            path = defaultPath;
        }
        if (path == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> open = threadInstances.get();
        Realm realm = open.get(path);
        if (realm == null) {
            realm = new Realm(path, RealmStore.forPath(path));
            open.put(path, realm);
        }
        realm.openCount++;
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public boolean isInTransaction() {
        return store.isWriter();
    }

    public void beginTransaction() {
        checkOpen();
        store.beginWrite();
    }

    public void commitTransaction() {
        checkOpen();
        store.commitWrite();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            // Cancelling drops rows added and restores rows deleted, but field values set on
            // stored rows stay, whereas Realm rolls those back too.
            if (isInTransaction()) {
                store.cancelWrite();
            }
            throw e;
        }
    }

    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        store.insertOrUpdate(object);
    }

    // The thread's instance closes when every getDefaultInstance has been matched by a close; a
    // write transaction still open then is cancelled.
    @Override
    public void close() {
        if (openCount > 0 && --openCount == 0) {
            if (isInTransaction()) {
                store.cancelWrite();
            }
            threadInstances.get().remove(path, this);
        }
    }

    /**
     * Only the open count is checked here, whereas Realm also throws when an instance is used from
     * a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
