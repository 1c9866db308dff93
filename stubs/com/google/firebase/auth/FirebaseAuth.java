/*
 * Stand-in for Firebase Authentication, which no registry serves and whose sign-in service is not
 * rebuilt here. It keeps the signed-in user of this process and tells its listeners of each
 * change on the main thread. The user lands through signInFromSignInScreen, where the sign-in
 * screen (AuthUI) would hand on its result.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Stand-in only: forgets the user and the listeners, as a new process would. */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is called with the current state now and after each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        changeUser(null);
    }

    /** Stand-in only: the sign-in screen's result, the user who signed in there. */
    public void signInFromSignInScreen(String uid, String displayName) {
        changeUser(new FirebaseUser(uid, displayName));
    }

    private void changeUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) notifyListener(listener);
    }

    private void notifyListener(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }
}
