/*
 * Drives one consent tab's screen as a stack of Page objects, and the top of the stack decides
 * what refresh shows. Navigation calls push or pop a Page and then call refresh, which rebuilds
 * the shown list or detail page from ConsentHelper every time, so no row state survives between
 * refreshes. Each Page records in rowKinds the kind of every row it built, and onItemNameClicked
 * uses that record to tell vendor rows from purpose rows. Switch changes write into
 * ConsentHelper's sets and are then passed through ParentHomeScreen to both tabs.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentHelper.INSTANCE as ConsentHelper
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.audit.DisclosureAdapter
import com.selmemex.mobilesdk.audit.PrivacyListAdapter
import com.selmemex.mobilesdk.consent.ui.ConsentStateListener
import com.selmemex.mobilesdk.consent.ui.ItemNameClickListener
import com.selmemex.mobilesdk.consent.ui.VendorClickListener
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.privacymanager.PrivacyCallbacks
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the purposes and vendors tabs share: a list, and over it a stack of detail pages. A purpose
 * (or feature) page shows its switches and the vendors using it; a vendor page shows its switches,
 * its purposes and features, and its device-storage disclosures. Each switch updates
 * ConsentHelper's sets at once, so Save & exit stores what was toggled.
 */
abstract class ConsentDetailsScreen : BaseFragment(), ConsentStateListener, ItemNameClickListener, VendorClickListener {

    /** An open detail page: a vendor (kind [VENDOR]) or a purpose of kind 96 to 100. */
    private class Page(val id: Int, val kind: Int) {
        /** The kind of what each row names, for rows that open another page. */
        val rowKinds = ArrayList<Int>()
    }

    /**
     * The open detail pages, with the last one on top; an empty stack means the tab's own list is
     * shown.
     */
    private val pages = ArrayList<Page>()

    /** True while no detail page is open. */
    protected val isOnList: Boolean
        get() = pages.isEmpty()

    /**
     * Every tab uses this one layout, which holds the list, details and disclosures RecyclerViews
     * that refresh switches between.
     */
    override fun getLayout() = R.layout.lr_privacy_manager_fragment_consent_list

    /** Fills the tab's own list. */
    protected abstract fun bindList(list: RecyclerView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each RecyclerView gets its layout manager before the first refresh sets adapters,
        // because a RecyclerView without one lays out no items.
        for (id in intArrayOf(R.id.pmListRv, R.id.pmDetailsRv, R.id.pmDisclosuresRv)) {
            view.findViewById<RecyclerView>(id).layoutManager = LinearLayoutManager(context)
        }
        refresh()
    }

    /** Closes every detail page. */
    fun startingState() {
        pages.clear()
        refresh()
    }

    /** Closes the top detail page; true while a detail page is still open. */
    fun goBackFromDetails(): Boolean {
        // Popping an empty stack is skipped, so a call made while the list is showing only
        // refreshes and returns false.
        if (pages.isNotEmpty()) pages.removeAt(pages.lastIndex)
        refresh()
        return pages.isNotEmpty()
    }

    fun goToPurposeDetails(id: Int, listOf: Int, position: Int) {
        // listOf becomes the page kind, which decides which GVL list and which switches
        // purposeDetails shows.
        pages.add(Page(id, listOf))
        refresh()
    }

    fun goToVendorDetails(id: Int, position: Int) {
        pages.add(Page(id, VENDOR))
        refresh()
    }

    /**
     * All four notifications ignore their arguments and rebuild whatever is on top, so a change
     * made in the other tab shows here at once.
     */
    fun onPurposeAcceptedNotifyPurposeListScreen(id: Int?, listOf: Int?) = refresh()

    fun onPurposeAcceptedNotifyVendorListScreen(id: Int?, listOf: Int?) = refresh()

    fun onVendorAcceptedNotifyPurposeListScreen(id: Int?) = refresh()

    fun onVendorAcceptedNotifyVendorListScreen(id: Int?) = refresh()

    /** Rebinds the list, or the top detail page, from ConsentHelper's current state. */
    protected fun refresh() {
        // Before onViewCreated, or after the view is gone, nothing is drawn; the stack is kept and
        // the next refresh shows its top page.
        val root = view ?: return
        val list = root.findViewById<RecyclerView>(R.id.pmListRv)
        val details = root.findViewById<RecyclerView>(R.id.pmDetailsRv)
        val disclosures = root.findViewById<RecyclerView>(R.id.pmDisclosuresRv)
        val page = pages.lastOrNull()
        list.visibility = if (page == null) View.VISIBLE else View.GONE
        details.visibility = if (page == null) View.GONE else View.VISIBLE
        // Disclosures show only under a vendor page; purpose pages and the list hide them.
        disclosures.visibility = if (page?.kind == VENDOR) View.VISIBLE else View.GONE
        when {
            page == null -> bindList(list)
            page.kind == VENDOR -> {
                details.adapter = vendorDetails(page)
                disclosures.adapter = disclosures(page.id)
            }
            else -> details.adapter = purposeDetails(page)
        }
    }

    private fun purposeDetails(page: Page): PrivacyListAdapter {
        val id = page.id
        val lang = ConsentHelper.getCurrentLocale()
        val vendorList = ConsentHelper.getVendorList()
        // PURPOSES, LEG_INT_PURPOSES and any other kind read purposesList. A missing id or a
        // missing translation leaves the texts null.
        val texts: Triple<String?, String?, String?>? = when (page.kind) {
            SPECIAL_PURPOSES -> vendorList?.specialPurposesList?.find { it.id == id }?.getTranslated(lang)
                ?.let { Triple(it.name, it.description, it.descriptionLegal) }
            FEATURES -> vendorList?.featuresList?.find { it.id == id }?.getTranslated(lang)
                ?.let { Triple(it.name, it.description, it.descriptionLegal) }
            SPECIAL_FEATURES -> vendorList?.specialFeaturesList?.find { it.id == id }?.getTranslated(lang)
                ?.let { Triple(it.name, it.description, it.descriptionLegal) }
            else -> vendorList?.purposesList?.find { it.id == id }?.getTranslated(lang)
                ?.let { Triple(it.name, it.description, it.descriptionLegal) }
        }
        val isPurpose = page.kind == PURPOSES || page.kind == LEG_INT_PURPOSES
        // A vendor counts for a purpose page when it names the id as either a consent purpose or a
        // legitimate-interest purpose. For kind 99, only the vendor's features are checked.
        val usedBy: (Vendor) -> Boolean = { vendor ->
            when (page.kind) {
                SPECIAL_PURPOSES -> vendor.specialPurposes?.contains(id) == true
                FEATURES -> vendor.features?.contains(id) == true
                SPECIAL_FEATURES -> vendor.specialFeatures?.contains(id) == true
                else -> vendor.purposes?.contains(id) == true || vendor.legIntPurposes?.contains(id) == true
            }
        }
        val items = mutableListOf(VendorAdapterItem(type = HEADER))
        // rowKinds is refilled on every refresh and gets one entry for each row added to items, in
        // the same order, so one click position indexes both. Every items.add below is therefore
        // paired with a rowKinds.add.
        page.rowKinds.clear()
        page.rowKinds.add(0)
        val vendors = vendorList?.vendorsList.orEmpty().filter(usedBy)
        if (vendors.isNotEmpty()) {
            items.add(VendorAdapterItem(name = ConsentHelper.getLangLocalization()?.vendors, type = GROUP_NAME))
            page.rowKinds.add(0)
            for (vendor in vendors) {
                // The VendorAdapterItem arguments are positional: isTurned carries the vendor's
                // consent, isLocked its locked purposes, and isCustom carries isFromATPList.
                items.add(VendorAdapterItem(vendor.id, vendor.name, VENDOR_ROW, vendor.id in ConsentHelper.getVendorsAllowed(),
                    ConsentHelper.isVendorPurposesLocked(vendor.id), vendor.isFromATPList))
                page.rowKinds.add(VENDOR)
            }
        }
        items.add(VendorAdapterItem(type = IAB_EXPLANATION))
        page.rowKinds.add(0)
        // The consent switch shows for purposes and special features. The legitimate-interest
        // switch shows only for purposes that some vendor or the publisher claims on that ground.
        // For kinds other than 96 and 98, the consent state is read from the special features set.
        return detailsAdapter(
            page.kind, texts, items,
            isConsentShown = isPurpose || page.kind == SPECIAL_FEATURES,
            isLegIntShown = isPurpose && (id in ConsentHelper.getVendorLegIntPurposeIds() || ConsentHelper.isPublisherLegIntPurpose(id)),
            isConsentChecked = if (isPurpose) id in ConsentHelper.getPurposesAllowed() else id in ConsentHelper.getSpecialFeaturesAllowed(),
            isLegIntChecked = id in ConsentHelper.getPurposesLegIntAllowed(),
            isConsentLocked = isPurpose && ConsentHelper.isPurposeAllowed(id),
            isLegIntLocked = isPurpose && ConsentHelper.isLegIntPurposeAllowed(id)
        )
    }

    private fun vendorDetails(page: Page): PrivacyListAdapter {
        // An id missing from the vendor list leaves vendor null; the page then has only its
        // header, and its texts are null.
        val vendor = ConsentHelper.getVendorList()?.vendorsList?.find { it.id == page.id }
        val items = mutableListOf(VendorAdapterItem(type = HEADER))
        page.rowKinds.clear()
        page.rowKinds.add(0)
        val vendorList = ConsentHelper.getVendorList()
        val lang = ConsentHelper.getCurrentLocale()
        // Adds one row per id and one rowKinds entry carrying kind, so a click on that row passes
        // that kind on.
        fun addRows(kind: Int, ids: List<Int>?, type: Int, allowed: Set<Int>?) {
            for (id in ids.orEmpty()) {
                val name = when (kind) {
                    SPECIAL_PURPOSES -> vendorList?.specialPurposesList?.find { it.id == id }?.getTranslated(lang)?.name
                    FEATURES -> vendorList?.featuresList?.find { it.id == id }?.getTranslated(lang)?.name
                    SPECIAL_FEATURES -> vendorList?.specialFeaturesList?.find { it.id == id }?.getTranslated(lang)?.name
                    else -> vendorList?.purposesList?.find { it.id == id }?.getTranslated(lang)?.name
                }
                // Special purposes and features need no consent: they show as always on.
                items.add(VendorAdapterItem(id, name, type, allowed?.contains(id) == true, allowed == null, true))
                page.rowKinds.add(kind)
            }
        }
        if (vendor != null) {
            // Rows follow a fixed order. Consent purposes, special features, special purposes and
            // features come under one group name. Legitimate-interest purposes follow under a
            // second group, but only when the vendor declares any.
            items.add(VendorAdapterItem(name = ConsentHelper.getLangLocalization()?.purposes, type = GROUP_NAME))
            page.rowKinds.add(0)
            addRows(PURPOSES, vendor.purposes, VENDOR_ROW, ConsentHelper.getPurposesAllowed())
            addRows(SPECIAL_FEATURES, vendor.specialFeatures, VENDOR_ROW, ConsentHelper.getSpecialFeaturesAllowed())
            // With allowed set to null, these rows get isLocked true and isTurned false.
            addRows(SPECIAL_PURPOSES, vendor.specialPurposes, ALWAYS_ON_ROW, null)
            addRows(FEATURES, vendor.features, ALWAYS_ON_ROW, null)
            if (!vendor.legIntPurposes.isNullOrEmpty()) {
                items.add(VendorAdapterItem(name = ConsentHelper.getLangLocalization()?.legitimateInterest, type = GROUP_NAME))
                page.rowKinds.add(0)
                addRows(LEG_INT_PURPOSES, vendor.legIntPurposes, VENDOR_ROW, ConsentHelper.getPurposesLegIntAllowed())
            }
        }
        // The Triple's slots carry the vendor's name and its deviceStorageDisclosureUrl. Each
        // vendor switch shows only when the vendor declares purposes of that kind.
        return detailsAdapter(
            VENDOR, Triple(vendor?.name, vendor?.deviceStorageDisclosureUrl, null), items,
            isConsentShown = !vendor?.purposes.isNullOrEmpty(),
            isLegIntShown = !vendor?.legIntPurposes.isNullOrEmpty(),
            isConsentChecked = page.id in ConsentHelper.getVendorsAllowed(),
            isLegIntChecked = page.id in ConsentHelper.getVendorLegIntAllowed(),
            isConsentLocked = ConsentHelper.isVendorPurposesLocked(page.id),
            isLegIntLocked = ConsentHelper.isVendorLegIntLocked(page.id)
        )
    }

    /**
     * The arguments below are placed by the binders (PurposeBinder for the header row).
     */
    private fun detailsAdapter(
        kind: Int, texts: Triple<String?, String?, String?>?, items: MutableList<VendorAdapterItem>,
        isConsentShown: Boolean, isLegIntShown: Boolean, isConsentChecked: Boolean, isLegIntChecked: Boolean,
        isConsentLocked: Boolean, isLegIntLocked: Boolean
    ) = PrivacyListAdapter(
        0, kind, texts?.first, texts?.first, texts?.second, texts?.third, requireContext(),
        ConsentHelper.getLangLocalization(), ConsentHelper.getUiConfig(), items,
        this, null, this, this, regularFontName(), boldFontName(),
        isConsentShown, isLegIntShown, isConsentChecked, isLegIntChecked, isConsentLocked, isLegIntLocked
    )

    /** The vendor's device-storage disclosures, from the server or, offline, from the database. */
    private fun disclosures(vendorId: Int): DisclosureAdapter {
        val uiConfig = ConsentHelper.getUiConfig()
        val adapter = DisclosureAdapter(
            uiConfig?.paragraphFontColor, boldFontName(), regularFontName(), uiConfig?.secondaryBackgroundColor,
            ConsentHelper.getLangLocalization(), ConsentHelper.getCurrentLocale()
        )
        // The adapter is returned empty and filled once the lookup finishes; a null result fills
        // it with an empty list.
        CoroutineScope(Dispatchers.Main).launch {
            // The lookup runs on the IO dispatcher, off the main thread, and its result is applied
            // back on Main.
            val disclosures = withContext(Dispatchers.IO) { PrivacyCore.getDisclosureData(vendorId) }
            adapter.setDisclosures(disclosures.orEmpty())
        }
        return adapter
    }

    /**
     * An unset font name becomes an empty string.
     */
    protected fun regularFontName(): String =
        ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

    protected fun boldFontName(): String =
        ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""

    /** The header's arrow: back, as the system back does it, so the screen's flags follow. */
    override fun onBackClick() {
        requireActivity().onBackPressed()
    }

    override fun onConsentStateChanged(checked: Boolean) {
        // With no page open, the event is ignored.
        val page = pages.lastOrNull() ?: return
        // The set depends on the top page. Vendor pages edit the vendor consent set and special
        // feature pages edit the special features set. Every other kind edits the purpose consent
        // set, which is also where pages of kinds 96 and 98 read their switch state.
        val set = when (page.kind) {
            VENDOR -> ConsentHelper.getVendorsAllowed()
            SPECIAL_FEATURES -> ConsentHelper.getSpecialFeaturesAllowed()
            else -> ConsentHelper.getPurposesAllowed()
        }
        // The set is changed in place. For example, unticking on purpose 3's page removes 3 from
        // ConsentHelper's own purpose consent set, which the next refresh reads.
        if (checked) set.add(page.id) else set.remove(page.id)
        notifyOthers(page)
    }

    override fun onLegIntStateChanged(checked: Boolean) {
        val page = pages.lastOrNull() ?: return
        // Vendor pages edit the vendor legitimate-interest set, and every purpose kind edits the
        // purpose legitimate-interest set.
        val set = if (page.kind == VENDOR) ConsentHelper.getVendorLegIntAllowed() else ConsentHelper.getPurposesLegIntAllowed()
        if (checked) set.add(page.id) else set.remove(page.id)
        notifyOthers(page)
    }

    private fun notifyOthers(page: Page) {
        // Outside a ParentHomeScreen no other screen is told, but the sets have already been
        // changed.
        val home = activity as? ParentHomeScreen ?: return
        // Both tabs are told, because purpose pages show vendor switch states and vendor pages
        // show purpose switch states.
        if (page.kind == VENDOR) {
            home.forwardVendorAcceptedToPurposeList(page.id)
            home.forwardVendorAcceptedToVendorList(page.id)
        } else {
            home.forwardPurposeAcceptedToPurposeList(null, page.id)
            home.forwardPurposeAcceptedToVendorList(null, page.id)
        }
    }

    /** A row of a detail page: a vendor opens its page, a purpose or feature its own. */
    override fun onItemNameClicked(id: Int, position: Int) {
        // The position indexes the top page's rowKinds. If no page is open, or the position has no
        // entry, the click is ignored.
        val kind = pages.lastOrNull()?.rowKinds?.getOrNull(position) ?: return
        val callbacks = activity as? PrivacyCallbacks ?: return
        // Rows recorded as VENDOR go to onScrolledTo; all other rows pass their kind to
        // onVendorChanged.
        if (kind == VENDOR) callbacks.onScrolledTo(id, position) else callbacks.onVendorChanged(id, kind, position)
    }

    /**
     * Publisher rows take the same path as other name clicks.
     */
    override fun onPublisherClick(id: Int, position: Int) = onItemNameClicked(id, position)

    /**
     * VENDOR and the values 96 to 100 are page kinds. goToPurposeDetails receives one of the
     * latter, and rowKinds stores them per row.
     */
    companion object {
        const val VENDOR = 0
        const val PURPOSES = 96
        const val SPECIAL_PURPOSES = 97
        const val LEG_INT_PURPOSES = 98
        const val FEATURES = 99
        const val SPECIAL_FEATURES = 100

        // PrivacyListAdapter's row types
        private const val HEADER = 2
        // Used on vendor pages for special purposes and features, whose rows have no allowed set.
        private const val ALWAYS_ON_ROW = 4
        private const val GROUP_NAME = 5
        // Used for vendor rows on purpose pages and for switchable purpose rows on vendor pages.
        private const val VENDOR_ROW = 6
        private const val IAB_EXPLANATION = 7
    }
}
