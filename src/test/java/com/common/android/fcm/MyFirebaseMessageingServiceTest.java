package com.common.android.fcm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessageingServiceTest {

    /**
     * ShadowLog keeps every log line from the whole test, so the counts add up across deliveries.
     */
    private static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    private static void deliver(Intent intent) {
        // Each delivery creates a new service and passes the intent to onStartCommand with start
        // id 1.
        Robolectric.buildService(MyFirebaseMessageingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageAndNewTokenAreReceivedAndLogged() {
        // Extras other than "from" and the "gcm." keys make up the data payload, here {level=7}.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-42")
                .putExtra("level", "7")
                .putExtra("gcm.notification.body", "New levels!"));
        assertEquals(1, logged("From: sender-42"));
        assertEquals(1, logged("Message data payload: {level=7}"));
        assertEquals(1, logged("Message Notification Body: New levels!"));

        // neither data nor notification: only the sender is logged
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-bare"));
        assertEquals(1, logged("From: sender-bare"));
        // Still 1 from the first message: the bare message logged no payload and no body.
        assertEquals(1, logged("Message data payload"));
        assertEquals(1, logged("Message Notification Body"));

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        assertEquals(1, logged("Refreshed token: tok-1"));
    }
}
