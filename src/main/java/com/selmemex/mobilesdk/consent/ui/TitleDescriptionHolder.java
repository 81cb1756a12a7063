/*
 * Holds the title and description text views of a title-plus-description row, found by id once at
 * creation. TitleDescriptionBinder sets their text, colors and fonts on each bind.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class TitleDescriptionHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView descriptionView;

    public TitleDescriptionHolder(View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(R.id.pmTitleTv);

        this.descriptionView = itemView.findViewById(R.id.pmTitleDescTv);
    }

    public final TextView getDescriptionView() {
        return this.descriptionView;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }
}
