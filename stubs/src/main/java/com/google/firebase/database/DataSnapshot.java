// Stand-in for com.google.firebase.database.DataSnapshot (a Google service): a copy of the value at
// a location, as a tree of maps and scalars.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    // In key order: integer keys first, by number, then the others.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromNode(value, valueType);
    }
}
