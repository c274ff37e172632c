/* Stand-in for Firebase's DataSnapshot, which can't be had here: the data at one place, as it was. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** A string, boolean, Long or Double, a Map for a node, or null where nothing is stored. */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.to(value, valueType);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey().toString()), entry.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object childValue = value;
        for (String key : childRef.path.subList(ref.path.size(), childRef.path.size())) {
            childValue = childValue instanceof Map ? ((Map<?, ?>) childValue).get(key) : null;
        }
        return new DataSnapshot(childRef, childValue);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
