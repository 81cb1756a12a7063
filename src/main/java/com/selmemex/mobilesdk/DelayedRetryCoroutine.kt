/*
 * Reports a daily active user only on a new day, waiting 15 seconds first when no TC string is
 * stored.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun delayedRetryCoroutine(scope: CoroutineScope) {
    if (!PrivacyCore.isNewDay()) return

    var userAcceptedTcf: String? = null
    PrivacyCore.preferenceStorage?.apply {
        userAcceptedTcf = tcString
    }

    if (userAcceptedTcf.isNullOrEmpty()) {
        delay(15000L)
    }

    // Skips the report if the scope was cancelled meanwhile.
    if (scope.isActive) {
        PrivacyCore.sendDailyActiveUser()
    }
}
