/*
 * Starts the Sollalia React Native app and exposes native hooks that JS-facing modules call.
 * Before React Native starts, onCreate registers the activity with SOLLALIAAppBoot and begins the
 * remote config fetch. When the fetch completes, the holder keeps the config and tells
 * SOLLALIADeviceManager. The splash, notification icon and channel steps run only when something
 * calls them.
 */
package com.sollalia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.leanplum.LeanplumPushService;
import com.sollalia.appboot.SOLLALIAAppBoot;
import com.sollalia.device.SOLLALIADeviceManager;

/** The launcher: React Native's activity, shown over a splash until JS reports its boot. */
public class MainActivity extends ReactActivity {

    /** The remote config once fetched, null before; TRAPGigyaManager reads it when created. */
    public static final RemoteConfigHolder remoteConfigHolder = new RemoteConfigHolder();
    /**
     * True until showSplashScreenForReal first runs; every later call returns false.
     */
    private boolean splashShowing = true;

    @Override
    protected String getMainComponentName() {
        // Must match the name the JS bundle registers its root component under.
        return "Sollalia";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate starts React Native, so JS's bootFinished finds this activity.
        SOLLALIAAppBoot.Companion.setMainActivity(this);
        // Asynchronous: onCreate does not wait, so remoteConfig may still be null when JS starts.
        remoteConfigHolder.fetch();
        super.onCreate(savedInstanceState);
    }

    /** Swaps the launch theme's splash for the app's background; true if the splash was still up. */
    public boolean showSplashScreenForReal() {
        boolean wasShowing = splashShowing;
        getWindow().setBackgroundDrawableResource(R.color.app_background);
        splashShowing = false;
        return wasShowing;
    }

    /** Push notifications get the app's multicolour icon, tinted with its accent colour. */
    public void enableMultiColorNotificationIcon() {
        int accent = ContextCompat.getColor(this, R.color.notification_accent);
        // The accent colour is read once, at this call, and reused by the customizer afterwards.
        LeanplumPushService.setCustomizer((builder, payload) ->
                builder.setSmallIcon(R.drawable.ic_notification).setColor(accent));
    }

    /** Creates the channel push notifications are posted on (Android 8 and later). */
    public void setupNotificationChannel() {
        // NotificationChannel exists only from API 26, so earlier versions return without creating
        // a channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                getString(R.string.push_notification_channel_id),
                getString(R.string.push_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** Holds the remote config from the moment its fetch completes. */
    public static final class RemoteConfigHolder {
        /**
         * Volatile, so a reader on any thread sees the config once the listener has set it.
         */
        private volatile FirebaseRemoteConfig remoteConfig;

        public FirebaseRemoteConfig remoteConfig() {
            return remoteConfig;
        }

        void fetch() {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // Runs on completion whether the fetch succeeded or failed. Either way, remoteConfig
            // is non-null afterwards and the device manager is marked as fetched.
            config.fetchAndActivate().addOnCompleteListener(task -> {
                remoteConfig = config;
                SOLLALIADeviceManager.Companion.setRemoteConfigFetched(true);
            });
        }
    }
}
