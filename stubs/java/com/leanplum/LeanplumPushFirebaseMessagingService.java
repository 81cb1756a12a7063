// Stand-in for the Leanplum SDK's Firebase push service base class (see LeanplumPushService.java).
package com.leanplum;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LeanplumPushFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LeanplumPushService.showNotification(this, remoteMessage.getData());
    }
}
