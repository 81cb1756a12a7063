/*
 * Three outcomes of NotificationPolicyKt: foreground, or background keeping or removing the
 * notification.
 */
package com.sollalia.audio.triton;

public enum NotificationMode {
    FOREGROUND, BACKGROUND_KEEP_NOTIFICATION, BACKGROUND_REMOVE_NOTIFICATION
}
