/*
 * Stand-in for the Firebase Realtime Database SDK's MutableData (see FirebaseDatabase): the copy of
 * a node that a transaction changes before it is written back.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MutableData {
    private final Object[] root;
    private final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<>());
    }

    private MutableData(Object[] root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    public MutableData child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        // The path is added as one key and not split at "/", unlike the SDK, where child takes a
        // relative path such as "a/b".
        childPath.add(path);
        return new MutableData(root, childPath);
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> children = new ArrayList<>();
        Object value = FirebaseDatabase.get(root[0], path);
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toValue(FirebaseDatabase.get(root[0], path), valueType);
    }

    public void setValue(Object value) {
        root[0] = FirebaseDatabase.put(root[0], path, FirebaseDatabase.toTree(value));
    }

    Object getRoot() {
        return root[0];
    }
}
