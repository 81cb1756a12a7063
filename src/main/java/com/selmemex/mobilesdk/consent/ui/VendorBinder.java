/*
 * Binds a vendor row. It sets the name with the paragraph colour and font, adds a ripple to the
 * parent layout and reports clicks with the vendor id and position. It sets the status text to the
 * always-on label for locked vendors and otherwise to on or off according to the caller's isOn,
 * then tints the status text's drawable. UI config and localization come from the shared
 * ConsentHelper.instance and are fetched afresh at each step.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.text.StringsKt;

public final class VendorBinder {
    /**
     * isOn is supplied by the caller, not read from the item, and matters only for vendors that
     * are not locked.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public static final void bindVendor(VendorHolder vendorHolder, VendorClickListener vendorClickListener, VendorAdapterItem vendorAdapterItem, int position, String fontName, boolean isOn) {
        Drawable drawable;
        vendorHolder.getGroupNameText().setText(vendorAdapterItem.getName());
        TextView groupNameText = vendorHolder.getGroupNameText();
        ConsentHelper consentHelper = ConsentHelper.instance;
        UiConfig uiConfig = consentHelper.getUiConfig();
        String tintColor = null;
        ViewExtensionsKt.safeSetTextColor(groupNameText, uiConfig != null ? uiConfig.getParagraphFontColor() : null);
        ViewExtensionsKt.applyCustomFont(vendorHolder.getGroupNameText(), fontName);
        LinearLayout parentLayout = vendorHolder.getParentLayout();
        UiConfig rippleConfig = consentHelper.getUiConfig();
        ViewExtensionsKt.addRippleEffect(parentLayout, rippleConfig != null ? rippleConfig.getParagraphFontColor() : null);
        // The listener captures this item and position. Replacing it on each bind keeps a recycled
        // row from reporting an earlier vendor.
        vendorHolder.getParentLayout().setOnClickListener(view -> {
            Integer id = vendorAdapterItem.getId();
            // 9999 stands in for a vendor without an id
            vendorClickListener.onPublisherClick(id != null ? id : 9999, position);
        });
        // A null isLocked counts as unlocked. Locked wins over isOn, so locked with isOn false
        // still shows the always-on label.
        if (Boolean.TRUE.equals(vendorAdapterItem.isLocked())) {
            TextView groupSwitchText = vendorHolder.getGroupSwitchText();
            LangLocalization langLocalization = consentHelper.getLangLocalization();
            groupSwitchText.setText(langLocalization != null ? langLocalization.getAlwaysOn() : null);
        } else {
            TextView groupSwitchText = vendorHolder.getGroupSwitchText();
            LangLocalization langLocalization = consentHelper.getLangLocalization();
            // isOn true picks the on label, false picks the off label. With no localization,
            // either case sets null.
            groupSwitchText.setText(isOn ? langLocalization != null ? langLocalization.getOn() : null : langLocalization != null ? langLocalization.getOff() : null);
        }
        TextView statusText = vendorHolder.getGroupSwitchText();
        UiConfig statusConfig = consentHelper.getUiConfig();
        ViewExtensionsKt.safeSetTextColor(statusText, statusConfig != null ? statusConfig.getParagraphFontColor() : null);
        ViewExtensionsKt.applyCustomFont(vendorHolder.getGroupSwitchText(), fontName);
        Drawable[] compoundDrawables = vendorHolder.getGroupSwitchText().getCompoundDrawables();
        // Tints the end drawable of the status text with the paragraph colour
        if ((!(compoundDrawables.length == 0)) && (drawable = vendorHolder.getGroupSwitchText().getCompoundDrawables()[2]) != null) {
            UiConfig tintConfig = consentHelper.getUiConfig();
            String paragraphFontColor = tintConfig != null ? tintConfig.getParagraphFontColor() : null;
            // Tinting is skipped for a null or blank colour, such as "" or "  ".
            if (!(paragraphFontColor == null || StringsKt.isBlank(paragraphFontColor))) {
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                UiConfig colorConfig = consentHelper.getUiConfig();
                if (colorConfig != null) {
                    tintColor = colorConfig.getParagraphFontColor();
                }
                // Color.parseColor throws IllegalArgumentException for a non-blank value it cannot
                // parse.
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor(tintColor));
            }
        }
    }
}
