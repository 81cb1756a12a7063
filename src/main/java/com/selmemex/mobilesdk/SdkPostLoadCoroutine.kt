package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun sdkPostLoadCoroutine(scope: CoroutineScope) {
    scope.launch { clearDatabaseCoroutine() }

    // The daily-report job goes to setCoroutineJob, while clearing runs on its own.
    PrivacyCore.setCoroutineJob(
        scope.launch {
            delayedRetryCoroutine(this)
        }
    )
}
