/*
 * Stand-in for Cloud Functions for Firebase, which no registry serves and whose server can't be had
 * here. It runs the one function the app calls, "salonViewed", against the FirebaseDatabase
 * stand-in: one more view for the barber named by "salonUID". Any other name fails as NOT_FOUND.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.Map;

public class FirebaseFunctions {

    public static FirebaseFunctions getInstance() {
        return new FirebaseFunctions();
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    Task<HttpsCallableResult> call(String name, Object data) {
        if (!name.equals("salonViewed")) {
            return Tasks.forException(new FirebaseFunctionsException("Function " + name + " not found",
                    FirebaseFunctionsException.Code.NOT_FOUND, null));
        }
        String salonUid = (String) ((Map<?, ?>) data).get("salonUID");
        TaskCompletionSource<HttpsCallableResult> result = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance().getReference().child("barbers").child(salonUid).child("views")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData views) {
                        Long count = views.getValue(Long.class);
                        views.setValue(count == null ? 1 : count + 1);
                        return Transaction.success(views);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot views) {
                        result.setResult(new HttpsCallableResult(null));
                    }
                });
        return result.getTask();
    }
}
