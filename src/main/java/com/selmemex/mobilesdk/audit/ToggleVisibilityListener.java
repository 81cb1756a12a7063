package com.selmemex.mobilesdk.audit;

import android.view.View;

/**
 * Shows or hides a category's description when its name is clicked.
 */
final class ToggleVisibilityListener implements View.OnClickListener {
    ToggleVisibilityListener(CategoryAdapter.CategoryViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        // Visible (0) becomes gone (8). Gone or invisible becomes visible, so repeated taps
        // alternate.
        if(this.holder.getDescriptionView().getVisibility() == 0) {
            this.holder.getDescriptionView().setVisibility(8);
        } else {
            this.holder.getDescriptionView().setVisibility(0);
        }

    }

    private final CategoryAdapter.CategoryViewHolder holder;
}
