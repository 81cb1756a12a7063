package com.selmemex.mobilesdk.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * An expandable group of [Description] items
 *
 * @param name The category name
 * @param iconResource Its icon resource
 * @param childItems Its child items
 * @param noticeList List of consent notices
 * @param isAudit Audit flag
 * @param isExpanded Expansion state of the group
 * @param isStack Represent a stack or not
 * @param stackDetailsList List of stack details as [Category]
 */
data class Category(
    val name: String,
    val iconResource: Int,
    val childItems: List<Description>,
    val noticeList: MutableList<ConsentNotice> = mutableListOf(),
    val isAudit: Boolean = false,
    val isExpanded: Boolean = false,
    val isStack: Boolean = false,
    val stackDetailsList: MutableList<Category> = mutableListOf(),
) : ExpandableGroup<Description>(name, childItems)
