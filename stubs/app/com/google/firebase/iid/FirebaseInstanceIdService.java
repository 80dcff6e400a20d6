// Stand-in for Firebase's FirebaseInstanceIdService (Firebase is not served here). An Intent
// started on this service means the token changed; onTokenRefresh runs on a worker thread, as
// with Firebase, so it may block.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    public void onTokenRefresh() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onTokenRefresh();
    }
}
