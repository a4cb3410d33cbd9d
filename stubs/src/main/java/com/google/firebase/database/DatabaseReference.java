// Stand-in for com.google.firebase.database.DatabaseReference (a Google service): a location in the
// in-memory database tree, written, read and listened to by path.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    // "a/b" goes two levels down.
    public DatabaseReference child(String pathString) {
        // Unlike Firebase, which throws for keys holding '.', '#', '$', '[' or ']', this stub
        // accepts any text as a key.
        StringBuilder childPath = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(key);
            }
        }
        return new DatabaseReference(database, childPath.toString());
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(this, path, value, listener);
    }

    public void removeValue(CompletionListener listener) {
        database.write(this, path, null, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
