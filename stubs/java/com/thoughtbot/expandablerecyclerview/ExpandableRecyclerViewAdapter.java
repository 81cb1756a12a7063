// Stands in for com.thoughtbot:expandablerecyclerview (not served here): a RecyclerView adapter
// over groups whose rows are a header per group and, while it is expanded, one row per item.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Unlike the library's adapter, this one has no onSaveInstanceState or onRestoreInstanceState and
 * no expand/collapse listener, so expanded groups are not kept across recreation and no callback
 * hears of a toggle.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GROUP = 2;
    private static final int CHILD = 1;

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than GROUP gets a child holder here; the library's adapter rejects
        // an unknown type with an exception.
        if (viewType != GROUP) {
            return onCreateChildViewHolder(parent, viewType);
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.setOnGroupClickListener(this::toggleGroup);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] listPosition = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(listPosition[0]);
        if (listPosition[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
            if (expandableList.expandedGroupIndexes[listPosition[0]]) {
                ((GVH) holder).expand();
            } else {
                ((GVH) holder).collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPosition[1]);
        }
    }

    /** Expands a collapsed group or collapses an expanded one; true when it is now expanded. */
    public boolean toggleGroup(int flatPosition) {
        int groupIndex = expandableList.getUnflattenedPosition(flatPosition)[0];
        boolean expanded = !expandableList.expandedGroupIndexes[groupIndex];
        expandableList.expandedGroupIndexes[groupIndex] = expanded;
        int groupFlatPosition = expandableList.getFlattenedGroupIndex(groupIndex);
        notifyItemChanged(groupFlatPosition);
        int count = expandableList.groups.get(groupIndex).getItemCount();
        if (expanded) {
            notifyItemRangeInserted(groupFlatPosition + 1, count);
        } else {
            notifyItemRangeRemoved(groupFlatPosition + 1, count);
        }
        return expanded;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandableList.expandedGroupIndexes[expandableList.groups.indexOf(group)];
    }
}
