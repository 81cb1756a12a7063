package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun giveConsent(
    data: ConsentData,
    addPartnerId: Int?,
    callback: StatusCallback,
) {

    try {
        // Null managers are skipped, and a throw from any manager stops the ones after it.
        withContext(Dispatchers.Default) {
            preferenceLinkManager?.giveConsent(data)
            consentManager?.giveConsent(data, addPartnerId, EventOrigin.API)
            secondaryConsentManager?.giveConsent(data, addPartnerId, EventOrigin.API)
        }
        // Reached only after all three managers return without throwing.
        callback.onStatus(true, null)

    } catch (exc: Exception) {
        callback.onStatus(
            false,
            SdkError("Not able to give consent, error occurred ${exc.localizedMessage}.")
        )
    }
}
