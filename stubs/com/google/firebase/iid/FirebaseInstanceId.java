/*
 * Stand-in for Firebase Instance ID: the served firebase-iid gets its token only through Google
 * Play services on a device and Google's servers. This one makes a token once and keeps it for
 * the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
