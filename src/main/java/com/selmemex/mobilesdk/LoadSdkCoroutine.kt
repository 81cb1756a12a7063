/*
 * Runs configuration sync on the IO dispatcher, signals readiness on the caller's context, then
 * starts post-load jobs on IO. Any exception from these steps is logged and reported as a failed
 * initialization through the init callback.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSdkCoroutine(scope: CoroutineScope) {
    val unknownErrorMessage = "Unknown error occurred!"

    try {
        withContext(Dispatchers.IO) {
            configSyncCoroutine(this)
        }

        PrivacyCore.onSdkReady()

        withContext(Dispatchers.IO) {
            sdkPostLoadCoroutine(this)
        }

    } catch (e: IllegalArgumentException) {
        scope.logError(e.localizedMessage)
        // Uses a fixed message when the exception has none.
        PrivacyCore.initCallback?.onStatus(false, SdkError(e.localizedMessage ?: unknownErrorMessage))
    } catch (e: Exception) {
        scope.logError(e.localizedMessage)
        PrivacyCore.initCallback?.onStatus(false, SdkError(e.localizedMessage ?: unknownErrorMessage))
    }
}
