// Stand-in for com.google.firebase.database.FirebaseDatabase (a Google service): one in-memory tree
// per app (maps, strings, numbers, booleans); listeners are called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final Gson gson = new Gson();
    // Keys that are 32-bit integers come first, by number; the others follow in text order.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asIndex(a);
        Integer y = asIndex(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Unlike Firebase, nothing is sent to or received from a server; other processes and devices
     * never see these values.
     */
    private Object root;
    private boolean persistenceEnabled;

    private static class Listener {
        final String path;
        final ValueEventListener listener;
        final boolean once;
        Object lastValue;

        Listener(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    // The tree lives in memory for the app's lifetime either way; the setting is only recorded.
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        // Firebase throws a DatabaseException when this is called after the instance was first
        // used; this stub accepts it at any time.
        persistenceEnabled = isEnabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void write(DatabaseReference ref, String path, Object value, DatabaseReference.CompletionListener completion) {
        // Values become a tree through Gson, which reads an object's fields, including private
        // ones, and ignores getters. Firebase maps public fields and getters by its own rules and
        // honours its annotations, so the stored keys can differ.
        Object node = toNode(gson.toJsonTree(value));
        synchronized (this) {
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, node);
            for (Listener registration : listeners) {
                Object current = copy(get(registration.path));
                if (current == null ? registration.lastValue != null : !current.equals(registration.lastValue)) {
                    registration.lastValue = current;
                    deliver(registration, current);
                }
            }
        }
        if (completion != null) {
            mainHandler.post(() -> completion.onComplete(null, ref));
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Listener registration = new Listener(path, listener, once);
        registration.lastValue = copy(get(path));
        if (!once) {
            listeners.add(registration);
        }
        deliver(registration, registration.lastValue);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).listener == listener && listeners.get(i).path.equals(path)) {
                listeners.remove(i);
            }
        }
    }

    // A listener removed before the call runs is not called.
    private void deliver(Listener registration, Object value) {
        mainHandler.post(() -> {
            synchronized (this) {
                if (!registration.once && !listeners.contains(registration)) {
                    return;
                }
            }
            registration.listener.onDataChange(new DataSnapshot(value));
        });
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Writes value (null removes) at keys[i..]; maps left empty are removed as well.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    // JSON to tree: lists become maps keyed "0", "1", ..., whole numbers are kept as Long, other
    // numbers as Double; nulls and empty maps are not stored.
    private static Object toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            Number number = primitive.getAsNumber();
            if (number instanceof Double || number instanceof Float) {
                double d = number.doubleValue();
                return d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE ? (Object) (long) d : (Object) d;
            }
            return number.longValue();
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = toNode(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    // Tree to JSON: a map whose keys are all indexes, with the highest below twice their number,
    // is read back as a list (missing indexes as null).
    private static JsonElement toJson(Object node) {
        if (node == null) {
            return JsonNull.INSTANCE;
        }
        if (node instanceof Boolean) {
            return new JsonPrimitive((Boolean) node);
        }
        if (node instanceof Number) {
            return new JsonPrimitive((Number) node);
        }
        if (node instanceof String) {
            return new JsonPrimitive((String) node);
        }
        Map<?, ?> map = (Map<?, ?>) node;
        boolean indexed = true;
        int highest = -1;
        for (Object key : map.keySet()) {
            Integer index = asIndex((String) key);
            indexed = indexed && index != null && index >= 0;
            highest = indexed ? Math.max(highest, index) : highest;
        }
        if (indexed && highest < 2 * map.size()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i <= highest; i++) {
                array.add(toJson(map.get(String.valueOf(i))));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            object.add((String) entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    static <T> T fromNode(Object node, Class<T> valueType) {
        // Reading back also goes through Gson, not Firebase's class mapper, so the target type is
        // filled field by field by Gson's rules.
        return node == null ? null : gson.fromJson(toJson(node), valueType);
    }

    private static Integer asIndex(String key) {
        try {
            Integer index = Integer.valueOf(key);
            return index.toString().equals(key) ? index : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
