// Stand-in for the Firebase Realtime Database client, a small working in-memory replacement. The tree
// is JSON read once from the file that the system property "firebase.database.json" names (empty
// without it). Listeners hear on the main thread, after the registering call has returned; data that
// reaches several listeners together raises child events before value events. setValue plays the
// server's side: it changes the tree and tells the child listeners of the changed children.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Integer keys first, in number order, then the other keys, as the real database orders them. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean numberA = a.matches("-?\\d{1,9}"), numberB = b.matches("-?\\d{1,9}");
        if (numberA && numberB) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return numberA != numberB ? (numberA ? -1 : 1) : a.compareTo(b);
    };
    private static final int ADDED = 0, CHANGED = 1, REMOVED = 2;
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Listening> listening = new ArrayList<>();
    private final List<Runnable> changes = new ArrayList<>();

    private static class Listening {
        final Query query;
        final Object listener;
        boolean live;

        Listening(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.json");
            if (file != null) {
                try {
                    instance.root = normalize(new JSONObject(
                            new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new RuntimeException("cannot read " + file, e);
                }
            }
        }
        return instance;
    }

    public void setPersistenceEnabled(boolean isEnabled) {
        // The tree is held in memory for the whole process.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void listen(Query query, Object listener) {
        listening.add(new Listening(query, listener));
        post();
    }

    void remove(String path, Object listener) {
        listening.removeIf(l -> l.listener == listener && l.query.path.equals(path));
    }

    void set(String path, Object value) {
        Object before = root;
        // Takes any key and value without Firebase's checks, which reject keys holding . # $ [ or
        // ] and values of unsupported types.
        root = with(root, path.isEmpty() ? new String[0] : path.split("/"), 0, normalize(value));
        for (Listening l : listening) {
            if (!l.live || !(l.listener instanceof ChildEventListener)) {
                continue;
            }
            DataSnapshot was = snapshot(before, l.query), now = snapshot(root, l.query);
            for (DataSnapshot child : was.children()) {
                if (now.valueOf(child.getKey()) == null) {
                    changes.add(event(l, REMOVED, child, null));
                }
            }
            String previous = null;
            for (DataSnapshot child : now.children()) {
                Object old = was.valueOf(child.getKey());
                if (old == null) {
                    changes.add(event(l, ADDED, child, previous));
                } else if (!old.equals(child.value)) {
                    changes.add(event(l, CHANGED, child, previous));
                }
                previous = child.getKey();
            }
        }
        post();
    }

    private void post() {
        new Handler(Looper.getMainLooper()).post(this::flush);
    }

    private void flush() {
        List<Runnable> events = new ArrayList<>(changes), values = new ArrayList<>();
        changes.clear();
        for (Listening l : new ArrayList<>(listening)) {
            if (l.live) {
                continue;
            }
            DataSnapshot snapshot = snapshot(root, l.query);
            if (l.listener instanceof ValueEventListener) {
                listening.remove(l);
                values.add(() -> ((ValueEventListener) l.listener).onDataChange(snapshot));
            } else {
                l.live = true;
                String previous = null;
                for (DataSnapshot child : snapshot.children()) {
                    events.add(event(l, ADDED, child, previous));
                    previous = child.getKey();
                }
            }
        }
        events.addAll(values);
        for (Runnable event : events) {
            event.run();
        }
    }

    private Runnable event(Listening l, int kind, DataSnapshot child, String previous) {
        return () -> {
            // A listener removed before the event is delivered hears nothing more.
            if (!listening.contains(l)) {
                return;
            }
            ChildEventListener listener = (ChildEventListener) l.listener;
            if (kind == ADDED) {
                listener.onChildAdded(child, previous);
            } else if (kind == CHANGED) {
                listener.onChildChanged(child, previous);
            } else {
                listener.onChildRemoved(child);
            }
        };
    }

    private static DataSnapshot snapshot(Object tree, Query query) {
        String[] keys = query.path.isEmpty() ? new String[0] : query.path.split("/");
        for (String key : keys) {
            tree = tree instanceof Map ? ((Map<?, ?>) tree).get(key) : null;
        }
        return new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], tree, query.orderBy);
    }

    /** A copy of the node with the value set at keys[i..], leaving the old tree as it was. */
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = with(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Maps, lists and JSON become sorted maps; whole numbers become Long; empty nodes become null. */
    private static Object normalize(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, ((JSONObject) value).opt(key));
            }
            value = map;
        } else if (value instanceof JSONArray) {
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                map.put(String.valueOf(i), ((JSONArray) value).opt(i));
            }
            value = map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return ((Number) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
