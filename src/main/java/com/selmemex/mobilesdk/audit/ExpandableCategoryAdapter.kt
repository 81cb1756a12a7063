package com.selmemex.mobilesdk.audit

import com.selmemex.mobilesdk.model.Category
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.selmemex.mobilesdk.audit.ChildViewHolder
import com.selmemex.mobilesdk.audit.GroupViewHolder

/**
 *  Adapter for a list of categories which can be expanded and collapsed.
 */
abstract class ExpandableCategoryAdapter<GVH : GroupViewHolder, CVH : ChildViewHolder>(
    groups: List<ExpandableGroup<*>>
) :
    ExpandableRecyclerViewAdapter<GVH, CVH>(groups) {

    /**
     * Restores the expand/collapse state of each group from its [Category].
     */
    fun saveExpandedStates() {

        // This allocates a fresh array sized to the current group count, so a changed group list
        // cannot overflow the old one.
        expandableList.expandedGroupIndexes = BooleanArray(groups.size)

        for (i in 0 until groups.size) {
            // Every group must be a Category, or this cast throws.
            expandableList.expandedGroupIndexes[i] = (groups[i] as Category).isExpanded
        }
    }
}
