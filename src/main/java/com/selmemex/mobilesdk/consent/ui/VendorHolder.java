package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

/**
 * parentLayout is the clickable row area and groupSwitchText carries the on, off or always-on
 * status. All three views are looked up once, at construction.
 */
public final class VendorHolder extends RecyclerView.ViewHolder {
    private TextView groupNameText;
    private final TextView groupSwitchText;
    private final LinearLayout parentLayout;

    public VendorHolder(View view) {
        super(view);
        View groupNameView = view.findViewById(R.id.tvGroupName);
        this.groupNameText = (TextView) groupNameView;
        View groupSwitchView = view.findViewById(R.id.tvGroupSwitch);
        this.groupSwitchText = (TextView) groupSwitchView;
        View parentView = view.findViewById(R.id.parentSwitch);
        this.parentLayout = (LinearLayout) parentView;
    }

    public final TextView getGroupNameText() {
        return this.groupNameText;
    }

    public final LinearLayout getParentLayout() {
        return this.parentLayout;
    }

    public final TextView getGroupSwitchText() {
        return this.groupSwitchText;
    }
}
