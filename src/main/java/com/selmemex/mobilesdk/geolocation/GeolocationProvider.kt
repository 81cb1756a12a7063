/*
 * Fetches a geolocation through the ApiClient's geolocation service and returns the response body.
 * It returns null when the response is unsuccessful or the call throws, and it logs failures as
 * warnings instead of passing them to the caller.
 */
package com.selmemex.mobilesdk.geolocation

import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logWarning

internal class GeolocationProvider(private val retrofitClient: ApiClient) {
    suspend fun getGeolocation(): Geolocation? {
        var geolocation: Geolocation? = null
        try {
            retrofitClient.getGeolocationService().fetchGeolocation().apply {
                if (isSuccessful) {
                    logDebug(this@GeolocationProvider, "Response code: ${code()}")
                    geolocation = body()
                }
            }
        } catch (e: Exception) {
            logWarning(this, "Failed to retrieve geolocation. $e")
        }
        return geolocation
    }
}
