/*
 * Fills an expandable-list title row: the title text, its color from the paragraph color in
 * uiConfig (null when uiConfig is null), its accessibility description and its regular font.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.widget.TextView;

import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

public final class ExpandableTitleBinder {
    public static final void bindExpandableTitle(
            ExpandableTitleHolder holder,
            String regularFontName,
            ListToggleListener listener,
            UiConfig uiConfig,
            String name,
            int listIndex,
            String contentDescription
    ) {
        TextView titleView = holder.getTitleView();
        ViewExtensionsKt.safeSetTextColor(titleView, uiConfig != null ? uiConfig.getParagraphFontColor() : null);
        titleView.setText(name);
        titleView.setContentDescription(contentDescription);
        ViewExtensionsKt.applyCustomFont(titleView, regularFontName);

        // The tap target is the expand layout, not the title view, and the listIndex captured at
        // this bind is what the listener receives.
        holder.getExpandLayout().setOnClickListener(view -> {
            listener.onShowHideList(listIndex);
        });
    }
}
