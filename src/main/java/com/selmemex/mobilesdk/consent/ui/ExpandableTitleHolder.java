/*
 * Holds the two views of an expandable-title row, found by id once at creation: the title text and
 * the ConstraintLayout that ExpandableTitleBinder uses as the tap target reporting the list index.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class ExpandableTitleHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private ConstraintLayout expandLayout;

    public ExpandableTitleHolder(View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(R.id.tvExpandTitle);

        this.expandLayout = itemView.findViewById(R.id.pmPdFirstExpandableTitle);
    }

    public final ConstraintLayout getExpandLayout() {
        return this.expandLayout;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }
}
