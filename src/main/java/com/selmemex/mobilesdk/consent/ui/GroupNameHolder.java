/*
 * View holder for a group header row. It finds its single name text view by id at construction,
 * for GroupNameBinder to fill.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class GroupNameHolder extends RecyclerView.ViewHolder {
    private TextView groupNameText;

    public GroupNameHolder(View view) {
        super(view);
        this.groupNameText = view.findViewById(R.id.tvGroupName);
    }

    public final TextView getGroupNameText() {
        return this.groupNameText;
    }
}
