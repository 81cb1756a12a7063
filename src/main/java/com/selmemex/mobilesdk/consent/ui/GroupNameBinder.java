/*
 * Fills a group header row with the item's name, colours it with the tab-title colour from the
 * shared UI config and applies the given font.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

public final class GroupNameBinder {
    @SuppressLint({"ClickableViewAccessibility"})
    public static final void bindGroupName(GroupNameHolder holder, VendorAdapterItem vendor, String fontName) {
        holder.getGroupNameText().setText(vendor.getName());
        TextView groupNameText = holder.getGroupNameText();
        UiConfig uiConfig = ConsentHelper.instance.getUiConfig();
        // With no UI config, null is passed as the colour.
        ViewExtensionsKt.safeSetTextColor(groupNameText, uiConfig != null ? uiConfig.getTabTitleFontColor() : null);
        ViewExtensionsKt.applyCustomFont(holder.getGroupNameText(), fontName);
    }
}
