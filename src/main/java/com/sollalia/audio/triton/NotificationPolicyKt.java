/*
 * Maps the integer state of a TritonPlayer to a NotificationMode. Only 203 gives FOREGROUND. 201,
 * 205 and 206 give BACKGROUND_KEEP_NOTIFICATION. 200, 202, 204 and any other value give
 * BACKGROUND_REMOVE_NOTIFICATION.
 */
package com.sollalia.audio.triton;

import sbm.player.TritonPlayer;

public final class NotificationPolicyKt {
    private NotificationPolicyKt() {
    }

    public static final NotificationMode getNotificationMode(TritonPlayer player) {
        switch (player.getState()) {
            case 200:
            case 202:
            case 204:
                return NotificationMode.BACKGROUND_REMOVE_NOTIFICATION;
            case 201:
            case 205:
            case 206:
                return NotificationMode.BACKGROUND_KEEP_NOTIFICATION;
            case 203:
                return NotificationMode.FOREGROUND;
            default:
                return NotificationMode.BACKGROUND_REMOVE_NOTIFICATION;
        }
    }
}
