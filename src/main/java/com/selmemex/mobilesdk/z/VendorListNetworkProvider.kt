/*
 * Downloads the vendor list through the client's vendors service and returns it after calling
 * parseVendorList on it, or null when the request fails or throws.
 */
package com.selmemex.mobilesdk.z

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo

internal class VendorListNetworkProvider(private val iabRetrofitClient: ApiClient) {

    suspend fun fetchVendorList(): VendorList? {
        logInfo("Fetching vendor list...")
        return try {
            val response = iabRetrofitClient.vendorsService.fetchVendorList()
            logDebug("Got vendor purposeList: $response")

            return if (response.isSuccessful) {
                // A successful response with no body also yields null, and parseVendorList runs
                // only on a non-null body.
                return response.body()?.also { it.parseVendorList() }
            } else {
                logError("Fetching vendor error.")
                null
            }
        } catch (e: Exception) {
            logError("Fetching vendor error.")
            null
        }
    }
}
