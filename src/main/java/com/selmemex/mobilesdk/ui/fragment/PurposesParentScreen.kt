/*
 * Builds the purposes tab as one list of groups and passes clicks on consent notices up to the
 * hosting activity. bindList fixes the order of the groups. First comes a group with the purposes
 * title, the IAB explanation and the consent notices. Then comes one group per vendor-list stack,
 * then ConsentHelper's other categories, and last the audit-id group. Clicks only reach the
 * activity when it implements PrivacyCallbacks.
 */
package com.selmemex.mobilesdk.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentHelper.INSTANCE as ConsentHelper
import com.selmemex.mobilesdk.audit.PrivacyGroupAdapter
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.privacymanager.PrivacyCallbacks

/**
 * The purposes tab: expandable groups for the purposes and special features to decide on (each
 * opening its detail page), the stacks with what they hold, the remaining purposes and features,
 * and the audit id.
 */
class PurposesParentScreen : ConsentDetailsScreen(), PrivacyGroupAdapter.OnItemClickListener {

    override fun bindList(list: RecyclerView) {
        val localization = ConsentHelper.getLangLocalization()
        val lang = ConsentHelper.getCurrentLocale()
        val categories = mutableListOf(
            Category(
                localization?.purposes ?: "", 0, listOf(Description(localization?.iabExplanation, "")),
                ConsentHelper.getConsentNotices()
            )
        )
        // Each stack shows its name and description translated into the current locale, is marked
        // as a stack and carries its own categories; a missing vendor list adds no stacks.
        for (stack in ConsentHelper.getVendorList()?.stacksList.orEmpty()) {
            val translated = stack.getTranslated(lang)
            categories.add(
                Category(
                    translated.name ?: "", 0, listOf(Description(translated.description, "")),
                    isStack = true, stackDetailsList = ConsentHelper.getStackCategories(stack)
                )
            )
        }
        categories.addAll(ConsentHelper.getCategories())
        // The audit group is always last and carries an empty description.
        categories.add(Category(localization?.myAuditId ?: "", 0, listOf(Description("", "")), isAudit = true))
        val uiConfig = ConsentHelper.getUiConfig()
        list.adapter = PrivacyGroupAdapter(
            requireContext(), categories, uiConfig?.tabTitleFontColor, uiConfig?.paragraphFontColor, this,
            regularFontName(), boldFontName()
        )
    }

    /** A consent notice reports (position, list, id); its detail page takes them the other way round. */
    override fun onItemClicked(position: Int, listOf: Int, id: Int) {
        (activity as? PrivacyCallbacks)?.onPurposeChanged(id, listOf, position)
    }
}
