/*
 * Stand-in for the Firebase Realtime Database SDK's Query (see FirebaseDatabase): a location with
 * an optional order (by key or by a child path) and an optional equalTo filter.
 */
package com.google.firebase.database;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderByChild;
    private final boolean orderByKey;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, List<String> orderByChild, boolean orderByKey, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.orderByKey = orderByKey;
        this.equalTo = equalTo;
    }

    public Query orderByKey() {
        return new Query(database, path, null, true, null);
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, Arrays.asList(path.split("/")), false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, orderByKey, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        // Values are compared through String.valueOf, so a stored number 5 matches equalTo("5"),
        // which the SDK would not match; the matches also stay in key order rather than being
        // sorted by the ordered child.
        if (equalTo != null && value instanceof Map) {
            ((Map<?, ?>) value).entrySet().removeIf(child -> !equalTo.equals(String.valueOf(
                    orderByKey ? child.getKey() : FirebaseDatabase.get(child.getValue(), orderByChild))));
            if (((Map<?, ?>) value).isEmpty()) value = null;
        } else if (equalTo != null) {
            value = null;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }
}
