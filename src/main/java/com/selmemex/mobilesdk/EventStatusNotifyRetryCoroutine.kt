/*
 * Notifies event status listeners with true and the core's database and preference storage.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler

internal suspend fun eventStatusNotifyRetry() {
    EventStatusListenerCommandHandler.notify(true, PrivacyCore.database, PrivacyCore.preferenceStorage)
}
