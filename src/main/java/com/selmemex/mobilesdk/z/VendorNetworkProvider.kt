/*
 * Fetches a vendor's disclosure entries from a URL the caller supplies and passes them through
 * ConsentUtils.filterDisclosures; an unsuccessful response or any thrown exception yields null
 * instead.
 */
package com.selmemex.mobilesdk.z

import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.util.ConsentUtils
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo

internal class VendorNetworkProvider {

    /**
     * The class holds no client of its own, so the caller chooses which ApiClient each request
     * uses.
     */
    suspend fun fetchDisclosureData(
        apiClient: ApiClient,
        disclosureUrl: String
    ): List<Disclosure>? {
        logInfo("Fetching vendor disclosure data...")
        return try {
            val response = apiClient.vendorsService.fetchDisclosures(disclosureUrl)
            logDebug("Got vendor disclosure data: $response")

            return if (response.isSuccessful) {
                // A missing body or disclosures field is passed on as null, so the result then
                // depends on filterDisclosures.
                ConsentUtils.filterDisclosures(response.body()?.disclosures)
            } else {
                logError("Fetching vendor disclosure data failed with error.")
                null
            }
        } catch (e: Exception) {
            logError("Fetching vendor disclosure data failed with error.")
            null
        }
    }
}
