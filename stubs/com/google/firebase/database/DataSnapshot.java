// Stands in for Firebase's Realtime Database snapshot: a copy of the data at one path, taken when the event arose.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object data; // as in FirebaseDatabase's tree; never changed

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object node = data;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) node = FirebaseDatabase.childOf(node, key);
        }
        return new DataSnapshot(childRef, node);
    }

    public boolean exists() {
        return data != null;
    }

    /** The leaf value, a HashMap of the children's values, or null when nothing is here. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value == null || valueType.isInstance(value)) return (T) value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Long.class) return (T) Long.valueOf(n.longValue());
            if (valueType == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (valueType == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (valueType == Float.class) return (T) Float.valueOf(n.floatValue());
        }
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof TreeMap) {
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) data).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return data instanceof TreeMap ? ((TreeMap<?, ?>) data).size() : 0;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
