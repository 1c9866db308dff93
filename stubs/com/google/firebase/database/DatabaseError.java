/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseError (see FirebaseDatabase). The
 * in-memory tree has no server to fail, so nothing here makes one; the app reads these members.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public String getMessage() {
        return message;
    }
}
