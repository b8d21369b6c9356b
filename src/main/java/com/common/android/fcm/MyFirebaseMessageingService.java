package com.common.android.fcm;

import com.common.android.utils.TLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessageingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        TLog.d("MyFirebaseMsgService", "From: ", remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            TLog.d("MyFirebaseMsgService", "Message data payload: ", remoteMessage.getData());
            handleDataMessage();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            TLog.d("MyFirebaseMsgService", "Message Notification Body: ", remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the FCM registration token is updated or first generated.
     */
    @Override
    public void onNewToken(String token) {
        TLog.d("MyFirebaseMsgService", "Refreshed token: ", token);
        sendRegistrationToServer(token);
    }

    /**
     * Handles the data payload of a message; currently does nothing.
     */
    private void handleDataMessage() {
    }

    /**
     * Hook for passing on a refreshed token; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
