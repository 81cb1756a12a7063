/*
 * Holds the group-name text, the switch-label text and the parent container of a group header row,
 * each found by id once when the holder is created. It uses the same ids tvGroupName,
 * tvGroupSwitch and parentSwitch as VendorGroupHolder, which also finds the swGroup switch.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class GroupHeaderHolder extends RecyclerView.ViewHolder {
    private final LinearLayout parentLayout;
    private final TextView groupSwitchText;
    private TextView groupNameView;

    public GroupHeaderHolder(View itemView) {
        super(itemView);

        this.groupNameView = itemView.findViewById(R.id.tvGroupName);

        this.groupSwitchText = itemView.findViewById(R.id.tvGroupSwitch);

        this.parentLayout = itemView.findViewById(R.id.parentSwitch);
    }

    public final TextView getGroupNameView() {
        return this.groupNameView;
    }

    public final LinearLayout getParentLayout() {
        return this.parentLayout;
    }

    public final TextView getGroupSwitchText() {
        return this.groupSwitchText;
    }
}
