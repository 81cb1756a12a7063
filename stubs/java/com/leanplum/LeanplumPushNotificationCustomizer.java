// Stand-in for the Leanplum SDK's notification customizer (see LeanplumPushService.java).
package com.leanplum;

import android.os.Bundle;
import androidx.core.app.NotificationCompat;

public interface LeanplumPushNotificationCustomizer {
    void customize(NotificationCompat.Builder builder, Bundle notificationPayload);
}
