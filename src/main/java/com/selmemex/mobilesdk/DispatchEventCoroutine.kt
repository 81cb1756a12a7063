/*
 * Forwards a consent event to the registered event callback, when set.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.event.ConsentEvent

internal fun dispatchEvent(event: ConsentEvent) {
    PrivacyCore.eventCallback?.onConsentEvent(event)
}
