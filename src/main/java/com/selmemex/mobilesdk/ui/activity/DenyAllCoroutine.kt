/*
 * Runs the deny-all choice from the manager screen: PrivacyCore revokes all consent for
 * updateVersion with origin MANAGER, and the events are sent from the status callback, so they
 * fire only after that call reports back.
 */
package com.selmemex.mobilesdk.ui.activity

import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.SdkError
import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.CoroutineScope

internal class DenyAllCoroutine(
    private val updateVersion: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PrivacyCore.revokeAllWithEventOrigin(object : StatusCallback {
            override fun onStatus(status: Boolean, error: SdkError?) {
                // Sent whatever status or error holds, the click event before completion.
                PrivacyCore.notifyEvent(ConsentEvent.DENY_ALL_BUTTON_CLICKED)
                PrivacyCore.notifyEvent(ConsentEvent.USER_ACTION_COMPLETE)
            }
        }, updateVersion, EventOrigin.MANAGER)
    }
}
