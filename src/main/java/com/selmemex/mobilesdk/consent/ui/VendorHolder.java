/*
 * View holder for a vendor row. It finds the name text, the status text and the clickable parent
 * layout by id once, at construction, for VendorBinder to fill.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class VendorHolder extends RecyclerView.ViewHolder {
    private TextView groupNameText;
    private final TextView groupSwitchText;
    private final LinearLayout parentLayout;

    /**
     * tvGroupName and tvGroupSwitch are the same ids that ConsentAllHolder looks up, so both row
     * layouts use them.
     */
    public VendorHolder(View view) {
        super(view);
        this.groupNameText = view.findViewById(R.id.tvGroupName);
        this.groupSwitchText = view.findViewById(R.id.tvGroupSwitch);
        this.parentLayout = view.findViewById(R.id.parentSwitch);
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
