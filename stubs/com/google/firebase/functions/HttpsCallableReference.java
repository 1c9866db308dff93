/*
 * Stand-in for Cloud Functions for Firebase's HttpsCallableReference (see FirebaseFunctions).
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return new FirebaseFunctions().call(name, data);
    }
}
