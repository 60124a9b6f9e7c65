// Stands in for Firebase's Realtime Database client and server: an in-memory tree on this device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {

    /** Events reach listeners this long after the call that caused them, so after an activity's first frame. */
    static final long EVENT_DELAY_MS = 50;

    /** Children sort as the server sorts keys: whole numbers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y == null) return -1;
            if (x == null && y != null) return 1;
            if (x != null && !x.equals(y)) return x.compareTo(y);
            return a.compareTo(b);
        }
    };

    private static final Pattern BAD_KEY = Pattern.compile("[/.#$\\[\\]\\x00-\\x1f\\x7f]");

    static FirebaseDatabase instance;

    // The data: null, a leaf (String, Long, Double, Boolean) or a TreeMap of children (never empty).
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushId;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // ---- used by DatabaseReference and DataSnapshot ----

    String pushKey() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return "-K" + String.format(Locale.US, "%018d", lastPushId);
    }

    Task<Void> set(String path, Object value) {
        root = put(root, split(path), 0, normalize(value));
        changed(Collections.singletonList(path));
        return done();
    }

    Task<Void> update(String path, Map<String, Object> values) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            writes.put(join(path, e.getKey()), normalize(e.getValue()));
        }
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = put(root, split(e.getKey()), 0, e.getValue());
        }
        changed(writes.keySet());
        return done();
    }

    void listen(DatabaseReference ref, ValueEventListener listener, boolean once) {
        Object data = copy(read(ref.path));
        Registration registration = once ? null : new Registration(ref, listener, data);
        if (!once) {
            registrations.add(registration);
        }
        deliver(ref, listener, data, registration);
    }

    /** Stops a listener added at the same path; events not yet delivered to it are dropped. */
    void unlisten(DatabaseReference ref, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.ref.path.equals(ref.path));
    }

    /** Joins a path and a child path ("a/b" allowed), checking each key as the server does. */
    static String join(String path, String childPath) {
        if (childPath == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        StringBuilder sb = new StringBuilder(path);
        for (String key : childPath.split("/")) {
            if (key.isEmpty()) continue;
            checkKey(key, childPath);
            if (sb.length() > 0) sb.append('/');
            sb.append(key);
        }
        return sb.toString();
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    static Object childOf(Object node, String key) {
        return node instanceof TreeMap ? ((TreeMap<String, Object>) node).get(key) : null;
    }

    /** A node as the app sees it: a leaf value, or a HashMap of its children's values. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
            map.put(e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    // ---- the tree ----

    private Object read(String path) {
        Object node = root;
        for (String key : split(path)) {
            node = childOf(node, key);
        }
        return node;
    }

    /** Returns the node with value set at keys[i..] (null value deletes); empty nodes disappear. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> children;
        if (node instanceof TreeMap) {
            children = (TreeMap<String, Object>) node;
        } else if (value == null) {
            return node; // nothing below a leaf or a missing node to delete
        } else {
            children = new TreeMap<>(KEY_ORDER);
        }
        Object child = put(children.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            children.remove(keys[i]);
        } else {
            children.put(keys[i], child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Turns a written value into tree form: Long for whole numbers, Maps and Lists into children. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            value = map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                checkKey(key, key);
                Object child = normalize(e.getValue());
                if (child != null) children.put(key, child);
            }
            return children.isEmpty() ? null : children;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName()
                + ": use String, a number, Boolean, Map or List");
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
            children.put(e.getKey(), copy(e.getValue()));
        }
        return children;
    }

    private static void checkKey(String key, String path) {
        if (key.isEmpty() || BAD_KEY.matcher(key).find()) {
            throw new IllegalArgumentException("Invalid Firebase Database path: " + path
                    + ". Keys must not be empty or contain '/', '.', '#', '$', '[', ']' or control characters");
        }
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- events ----

    /** After a write: each listener at, under or above a written path gets the new data, if it changed. */
    private void changed(Collection<String> paths) {
        // Snapshots are never changed, so listeners at the same path share one copy.
        Map<String, Object> copies = new HashMap<>();
        for (Registration r : new ArrayList<>(registrations)) {
            boolean related = false;
            for (String path : paths) {
                related |= path.isEmpty() || r.ref.path.isEmpty() || path.equals(r.ref.path)
                        || path.startsWith(r.ref.path + "/") || r.ref.path.startsWith(path + "/");
            }
            if (!related) continue;
            Object data = read(r.ref.path);
            if (!Objects.equals(data, r.last)) {
                if (!copies.containsKey(r.ref.path)) copies.put(r.ref.path, copy(data));
                r.last = copies.get(r.ref.path);
                deliver(r.ref, r.listener, r.last, r);
            }
        }
    }

    /** Sends data to a one-time listener (registration null), or to a registered one that is still registered. */
    private void deliver(final DatabaseReference ref, final ValueEventListener listener, final Object data,
                         final Registration registration) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (registration != null && !registrations.contains(registration)) return;
                listener.onDataChange(new DataSnapshot(ref, data));
            }
        }, EVENT_DELAY_MS);
    }

    private static Task<Void> done() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private static class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        Object last; // the data last sent to the listener

        Registration(DatabaseReference ref, ValueEventListener listener, Object last) {
            this.ref = ref;
            this.listener = listener;
            this.last = last;
        }
    }
}
