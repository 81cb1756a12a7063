/*
 * Forwards an SDK error to the registered event callback, when set.
 */
package com.selmemex.mobilesdk

internal fun dispatchError(error: SdkError) {
    PrivacyCore.eventCallback?.onError(error)
}
