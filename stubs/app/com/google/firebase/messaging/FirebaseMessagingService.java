// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase is not served here).
// A push arrives as an Intent started on this service; its string extras are the message data.
// As with Firebase, the callbacks run on a worker thread, so they may block.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Firebase marks dropped messages with message_type "deleted_messages".
        if (extras != null && "deleted_messages".equals(extras.getString("message_type"))) {
            onDeletedMessages();
        } else {
            onMessageReceived(new RemoteMessage(extras));
        }
    }
}
