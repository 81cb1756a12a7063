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
        // Visible becomes gone. Gone or invisible becomes visible, so repeated taps
        // alternate.
        if(this.holder.getDescriptionView().getVisibility() == View.VISIBLE) {
            this.holder.getDescriptionView().setVisibility(View.GONE);
        } else {
            this.holder.getDescriptionView().setVisibility(View.VISIBLE);
        }

    }

    private final CategoryAdapter.CategoryViewHolder holder;
}
