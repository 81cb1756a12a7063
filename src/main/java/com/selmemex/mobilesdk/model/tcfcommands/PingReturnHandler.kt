/*
 * Builds a PingReturn from three sources read at call time: ConsentPreferences over the app's
 * default SharedPreferences, PrivacyCore's load and UI states, and the loaded vendor list's
 * version.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.UiState
import com.selmemex.mobilesdk.listener.tcf.PingCallback
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo

/**
 * Answers __tcfapi ping on the caller's thread, with the states as the IAB TCF v2 API names them.
 */
internal class PingReturnHandler {

    fun executeCommand(callback: Any?, context: Context?) {
        if (callback !is PingCallback) {
            return logError("__tcfapi: ping unexpected callback type.")
        }
        // Without a context, gdprApplies, cmpId and tcfPolicyVersion are all reported as null.
        val consentPreferences = context?.let {
            ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(it.applicationContext), null)
        }
        val loadState = PrivacyCore.getLoadState()
        // A stored gdprApplies of 1 gives true, and any other stored value gives false. cmpStatus
        // is the load-state string in lower case, so a state equal to UiState.LOADED's name is
        // reported as "loaded" and also sets cmpLoaded to true.
        callback.onPing(
            PingReturn(
                consentPreferences?.gdprApplies?.let { it == 1 },
                loadState == UiState.LOADED.name,
                loadState.lowercase(),
                PrivacyCore.getCmpUiState()?.lowercase(),
                "2.0",
                1,
                consentPreferences?.cmpSdkId,
                PrivacyCore.globalVendorListRepository?.getVendorList()?.vendorListVersion,
                consentPreferences?.policyVersion,
            )
        )
        logInfo("__tcfapi: Sent callback for ping.")
    }
}
