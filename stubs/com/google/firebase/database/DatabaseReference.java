/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseReference (see FirebaseDatabase): a
 * location in the in-memory tree that can be written and changed in a transaction.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /** Writes the value (null removes the node); the returned task is already complete. */
    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toTree(value));
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.runTransaction(path, handler);
    }
}
