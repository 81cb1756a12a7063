/*
 * Returns a vendor's disclosure list by fetching it from that vendor's disclosure URL, saving
 * fetched data in the background, and reading stored data only when nothing was fetched.
 */
package com.selmemex.mobilesdk.z

import com.selmemex.mobilesdk.GvlProvider
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.network.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VendorProvider(
    private val networkProvider: VendorNetworkProvider?,
    private val database: DatabaseManager?,
    private val vendorLookup: GvlProvider?
) {

    private fun findVendor(id: Int): Vendor? {
        return vendorLookup?.findVendorById(id)
    }

    suspend fun getDisclosureData(vendorId: Int): List<Disclosure>? {
        // An unknown vendor or one with no disclosure URL returns null here, before the
        // stored-data fallback is reached.
        val vendor = findVendor(vendorId) ?: return null
        val disclosureUrl = vendor.deviceStorageDisclosureUrl ?: return null

        val disclosures = networkProvider?.fetchDisclosureData(
            ApiClient("https://vendors.cmp-host.example/", 5),
            disclosureUrl
        )

        // Persist fetched disclosures in the background; fall back to stored data otherwise
        disclosures?.let {
            // The save runs in a fresh scope and is not awaited, so the list is returned before it
            // is stored.
            CoroutineScope(Dispatchers.IO).launch {
                database?.saveDisclosures(vendorId, it)
            }
        }

        // A null network provider also makes disclosures null, so the stored data is used.
        return disclosures ?: database?.getDisclosureDataByVendorId(vendorId)
    }
}
