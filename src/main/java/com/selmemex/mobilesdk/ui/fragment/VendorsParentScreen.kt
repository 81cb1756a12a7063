/*
 * Builds the vendors tab and writes the user's switches straight into ConsentHelper's shared
 * state. bindList lays out the rows in a fixed order: the heading, the consent-all row holding the
 * publisher's switch, one switch row per vendor, and the IAB explanation. A switch click maps its
 * row position back to a vendor through items, changes the allowed-vendor set in place and then
 * calls refresh. Name clicks go to the activity when it implements PrivacyCallbacks.
 */
package com.selmemex.mobilesdk.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentHelper.INSTANCE as ConsentHelper
import com.selmemex.mobilesdk.audit.VendorListAdapter
import com.selmemex.mobilesdk.consent.ui.ItemClickListener
import com.selmemex.mobilesdk.consent.ui.VendorConsentListener
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.privacymanager.PrivacyCallbacks
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen

/**
 * The vendors tab: consent to all / revoke all, the publisher, and a switch per vendor; a vendor's
 * name opens its detail page.
 */
class VendorsParentScreen : ConsentDetailsScreen(), ItemClickListener, VendorConsentListener {

    /**
     * Rows in adapter order, rebuilt by each bindList, so that a position passed to
     * onSwitchClicked finds its vendor.
     */
    private var items = mutableListOf<VendorAdapterItem>()

    override fun bindList(list: RecyclerView) {
        val publisher = ConsentHelper.getConfiguration()?.consentDataConfig?.publisher
        items = mutableListOf(
            VendorAdapterItem(type = TITLE),
            VendorAdapterItem(
                name = publisher?.name, type = CONSENT_ALL, isTurned = ConsentHelper.getTransparencyConsent(),
                isCustom = ConsentHelper.isPublisherEnabled()
            )
        )
        for (vendor in ConsentHelper.getVendorList()?.vendorsList.orEmpty()) {
            items.add(
                VendorAdapterItem(
                    vendor.id, vendor.name, VENDOR_SWITCH, vendor.id in ConsentHelper.getVendorsAllowed(),
                    ConsentHelper.isVendorPurposesLocked(vendor.id), vendor.isFromATPList, ConsentHelper.hasVendorPurposes(vendor)
                )
            )
        }
        items.add(VendorAdapterItem(type = IAB_EXPLANATION))
        list.adapter = VendorListAdapter(requireContext(), items, this, this, regularFontName(), ConsentHelper.getUiConfig())
    }

    override fun onItemNameClicked(id: Int, position: Int) {
        // Rows of an open detail page are the base's; rows of the list open a vendor's page.
        if (isOnList) {
            (activity as? PrivacyCallbacks)?.onScrolledTo(id, position)
        } else {
            super.onItemNameClicked(id, position)
        }
    }

    override fun onSwitchClicked(position: Int) {
        // Rows that have no id are ignored.
        val vendorId = items[position].id ?: return
        val allowed = ConsentHelper.getVendorsAllowed()
        // Toggles membership, because remove reports whether the id was present. With an allowed
        // set of {5}, clicking vendor 5 removes it and clicking vendor 7 adds 7.
        if (!allowed.remove(vendorId)) allowed.add(vendorId)
        (activity as? ParentHomeScreen)?.forwardVendorAcceptedToPurposeList(vendorId)
        refresh()
    }

    /** Consent to all or revoke all: every vendor that asks for consent follows. */
    override fun onConsentClick(allowed: Boolean) {
        val vendorsAllowed = ConsentHelper.getVendorsAllowed()
        for (vendor in ConsentHelper.getVendorList()?.vendorsList.orEmpty()) {
            // Vendors without purposes are left as they are, so revoke all does not clear them
            // either.
            if (!ConsentHelper.hasVendorPurposes(vendor)) continue
            if (allowed) vendorsAllowed.add(vendor.id) else vendorsAllowed.remove(vendor.id)
        }
        // The publisher's transparency consent only follows when the publisher is enabled.
        if (ConsentHelper.isPublisherEnabled()) ConsentHelper.setTransparencyConsent(allowed)
        refresh()
    }

    /** The publisher has no detail page. */
    override fun onPublisherClick(position: Int) {
    }

    override fun onPublisherSwitchClick() {
        ConsentHelper.setTransparencyConsent(!ConsentHelper.getTransparencyConsent())
        refresh()
    }

    private companion object {
        // VendorListAdapter's row types
        const val TITLE = 1
        const val CONSENT_ALL = 2
        const val VENDOR_SWITCH = 3
        const val IAB_EXPLANATION = 4
    }
}
