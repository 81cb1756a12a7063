package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.y0

internal suspend fun loadSdkCoroutine(scope: CoroutineScope) {
    val unknownErrorMessage = "Unknown error occurred!"

    try {
        withContext(y0.b()) {
            configSyncCoroutine(this)
        }

        // Ready is signalled only after config sync completes and before post-load work begins.
        PrivacyCore.onSdkReadyFrom()

        withContext(y0.b()) {
            sdkPostLoadCoroutine(this)
        }

    } catch (e: IllegalArgumentException) {
        // Any failure from sync or post-load is logged and reported as failed init. The fixed
        // message is used when none is given.
        scope.logError(e.localizedMessage)
        PrivacyCore.initCallback?.onStatus(false, SdkError(e.localizedMessage ?: unknownErrorMessage))
    } catch (e: Exception) {
        scope.logError(e.localizedMessage)
        PrivacyCore.initCallback?.onStatus(false, SdkError(e.localizedMessage ?: unknownErrorMessage))
    }
}
