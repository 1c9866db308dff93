/*
 * Stand-in for FirebaseUI's AuthUI, whose dependencies no registry serves; a sign-in service is not
 * rebuilt here. The builder makes the intent that asks for the sign-in screen, carrying what the
 * app set; the screen's result lands through FirebaseAuth.signInFromSignInScreen. signOut signs
 * the FirebaseAuth stand-in out.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in intent here names no activity, only SIGN_IN_ACTION and extras, unlike FirebaseUI's,
 * which opens its own sign-in screen.
 */
public class AuthUI {
    public static final String SIGN_IN_ACTION = "com.firebase.ui.auth.SIGN_IN";

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        // This task is complete at once, unlike FirebaseUI's sign-out, which finishes later.
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent intent = new Intent(SIGN_IN_ACTION);

        public SignInIntentBuilder setLogo(int logo) {
            intent.putExtra("logo", logo);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            intent.putExtra("smartLock", enabled);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra("theme", theme);
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            ArrayList<String> providerIds = new ArrayList<>();
            for (IdpConfig provider : providers) providerIds.add(provider.providerId);
            intent.putStringArrayListExtra("providers", providerIds);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
