/*
 * Caches the four views of a vendor row, each found by id once when the holder is created: the
 * group-name text, the switch-label text, the swGroup switch and the parentSwitch container.
 * VendorItemBinder fills all four on each bind and uses the container as the row's click target.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class VendorGroupHolder extends RecyclerView.ViewHolder {
    private final LinearLayout parentLayout;
    private final SwitchCompat switchCompat;
    private final TextView groupSwitchText;
    private TextView groupNameView;

    public VendorGroupHolder(View itemView) {
        super(itemView);

        this.groupNameView = itemView.findViewById(R.id.tvGroupName);

        this.groupSwitchText = itemView.findViewById(R.id.tvGroupSwitch);

        // Only the lookup happens here; VendorItemBinder sets the switch's visibility, checked
        // state, touch handling and click listener.
        this.switchCompat = itemView.findViewById(R.id.swGroup);

        this.parentLayout = itemView.findViewById(R.id.parentSwitch);
    }

    public final TextView getGroupNameView() {
        return this.groupNameView;
    }

    public final LinearLayout getParentLayout() {
        return this.parentLayout;
    }

    public final SwitchCompat getSwitchCompat() {
        return this.switchCompat;
    }

    public final TextView getGroupSwitchText() {
        return this.groupSwitchText;
    }
}
