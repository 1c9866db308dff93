/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService (see FirebaseInstanceId): the
 * service that Android starts for com.google.firebase.INSTANCE_ID_EVENT, whose onTokenRefresh the
 * app overrides.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
