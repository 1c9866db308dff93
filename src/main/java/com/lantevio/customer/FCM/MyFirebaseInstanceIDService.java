package com.lantevio.customer.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lantevio.customer.SystemManager;

/**
 * Receives FCM token refresh callbacks and keeps the token stored in preferences in step with the
 * current instance ID.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Called when the InstanceID token is updated; stores the new token in the preferences.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG,"Refreshed token: " + refreshedToken);

        // The token is saved exactly as returned by getToken().
        SystemManager.saveFCMTokenInPreferences(MyFirebaseInstanceIDService.this,refreshedToken);

    }
}
