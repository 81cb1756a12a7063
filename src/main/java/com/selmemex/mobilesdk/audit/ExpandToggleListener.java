/*
 * Each click switches one disclosure row's purposes list from VISIBLE to GONE, or from any other
 * visibility to VISIBLE, using the holder passed to the constructor.
 */
package com.selmemex.mobilesdk.audit;

import android.view.View;

/**
 * Shows or hides the purposes list of a disclosure item.
 */
final class ExpandToggleListener implements View.OnClickListener {
    final DisclosureAdapter.DisclosureViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        this.viewHolder.getPurposesGroup().setVisibility(this.viewHolder.getPurposesGroup().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    ExpandToggleListener(DisclosureAdapter.DisclosureViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
