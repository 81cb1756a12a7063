// Stands in for com.thoughtbot:expandablerecyclerview's list model (not served here): the groups,
// which of them are expanded, and the mapping between flat adapter positions and (group, child).
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int visibleRows(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += visibleRows(i);
        }
        return count;
    }

    /** {group index, child index}, the child index -1 for the group's own row. */
    public int[] getUnflattenedPosition(int flatPosition) {
        int remaining = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int rows = visibleRows(i);
            if (remaining < rows) {
                return new int[]{i, remaining - 1};
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("Unknown flat position " + flatPosition);
    }

    public int getFlattenedGroupIndex(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += visibleRows(i);
        }
        return position;
    }
}
