/*
 * Filters incoming Firebase pushes on the push setting stored by TRAPLeanplumManager. A message
 * reaches Leanplum's handling only when that setting is true or absent.
 */
package com.sollalia.leanplum;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;

/** The leanplum push message receiver; drops pushes when the user turned them off. */
public final class LeanplumPushMessageReceiver extends LeanplumPushFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        final boolean remindersEnabled =
                sharedPreferences.getBoolean(TRAPLeanplumManager.PUSH_NOTIFICATIONS_ENABLED_KEY, true);
        if (!remindersEnabled) return;

        super.onMessageReceived(remoteMessage);
    }
}
