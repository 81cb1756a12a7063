// Stand-in for the Leanplum SDK's push service (see Leanplum.java): it posts each push as a
// notification on the channel the message names, after the app's customizer has seen it.
package com.leanplum;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import java.util.Map;

public class LeanplumPushService {
    private static LeanplumPushNotificationCustomizer customizer;
    private static int nextId = 1;

    public static void setCustomizer(LeanplumPushNotificationCustomizer notificationCustomizer) {
        customizer = notificationCustomizer;
    }

    static synchronized void showNotification(Context context, Map<String, String> data) {
        Bundle payload = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) payload.putString(entry.getKey(), entry.getValue());
        String channel = data.containsKey("lp_channel") ? data.get("lp_channel") : "default";
        // No tap action is set here, unlike Leanplum, whose pushes open the app.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(data.get("lp_message"))
                .setAutoCancel(true);
        if (customizer != null) customizer.customize(builder, payload);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(nextId++, builder.build());
    }
}
