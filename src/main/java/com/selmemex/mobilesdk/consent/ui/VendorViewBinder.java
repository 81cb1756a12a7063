/*
 * Binds one vendor row of a list: the name text and its color and font, a ripple on the row, a
 * click that reports the vendor id and position, a switch label, and a tint on that label's
 * right-hand drawable. Styling comes from ConsentHelper.INSTANCE, read afresh at each step, so a
 * null UiConfig or LangLocalization only leaves colors or texts null. The label is chosen in this
 * order: lock state first, then kind, then isSwitchChecked.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.text.StringsKt;

public final class VendorViewBinder {

    /**
     * Every value used here is read on each call and none is stored, so a recycled holder is fully
     * rebound, including its click listener, which replaces the one from the previous bind.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static final void bindVendor(
        GroupHeaderHolder holder,
        ItemNameClickListener listener,
        VendorAdapterItem vendor,
        int position,
        String fontFamilyName,
        boolean isSwitchChecked,
        Integer kind
    ) {
        // Only an isCustom of exactly TRUE shows the raw name; false or null formats the name
        // through R.string.asterisk with the name as its argument.
        holder.getGroupNameView().setText(
            Boolean.TRUE.equals(vendor.isCustom())
                ? vendor.getName()
                : holder.getParentLayout().getContext().getString(R.string.asterisk, vendor.getName())
        );

        UiConfig nameUiConfig = ConsentHelper.INSTANCE.getUiConfig();
        ViewExtensionsKt.safeSetTextColor(
            holder.getGroupNameView(),
            nameUiConfig != null ? nameUiConfig.getParagraphFontColor() : null
        );

        ViewExtensionsKt.applyCustomFont(holder.getGroupNameView(), fontFamilyName);

        UiConfig layoutUiConfig = ConsentHelper.INSTANCE.getUiConfig();
        ViewExtensionsKt.addRippleEffect(
            holder.getParentLayout(),
            layoutUiConfig != null ? layoutUiConfig.getParagraphFontColor() : null
        );

        // The lambda captures vendor and position as they were at bind time, so the reported
        // position is the one passed in here.
        holder.getParentLayout().setOnClickListener(view -> {
            Integer id = vendor.getId();
            // A vendor with a null id is reported to the listener as 9999.
            listener.onItemNameClicked(
                id != null ? id : 9999,
                position
            );
        });

        // Locked vendors always show the always-on label, whatever isSwitchChecked and kind are.
        if (Boolean.TRUE.equals(vendor.isLocked())) {
            LangLocalization localization = ConsentHelper.INSTANCE.getLangLocalization();
            holder.getGroupSwitchText().setText(localization != null ? localization.getAlwaysOn() : null);
        } else {
            String switchText;
            // kinds 97 and 99 show no switch label
            if (kind != null && (kind == 97 || kind == 99)) {
                switchText = "";
            } else {
                // A null kind also takes this branch and gets the localized on or off text.
                LangLocalization localization = ConsentHelper.INSTANCE.getLangLocalization();
                if (localization == null) {
                    // Passing null to setText clears the label rather than keeping the text from
                    // an earlier bind.
                    switchText = null;
                } else if (isSwitchChecked) {
                    switchText = localization.getOn();
                } else {
                    switchText = localization.getOff();
                }
            }
            holder.getGroupSwitchText().setText(switchText);
        }

        UiConfig switchUiConfig = ConsentHelper.INSTANCE.getUiConfig();
        ViewExtensionsKt.safeSetTextColor(
            holder.getGroupSwitchText(),
            switchUiConfig != null ? switchUiConfig.getParagraphFontColor() : null
        );

        ViewExtensionsKt.applyCustomFont(holder.getGroupSwitchText(), fontFamilyName);

        // getCompoundDrawables returns the left, top, right and bottom drawables in that order, so
        // index 2 is the right one, and a null entry there means no tint.
        Drawable[] compoundDrawables = holder.getGroupSwitchText().getCompoundDrawables();
        if (compoundDrawables.length != 0) {
            Drawable drawable = holder.getGroupSwitchText().getCompoundDrawables()[2];
            if (drawable != null) {
                UiConfig tintUiConfig = ConsentHelper.INSTANCE.getUiConfig();
                String paragraphFontColor = tintUiConfig != null ? tintUiConfig.getParagraphFontColor() : null;
                // A null or blank color leaves the drawable untinted; a color string such as
                // "#FF0000" becomes opaque red through Color.parseColor.
                if (paragraphFontColor != null && !StringsKt.isBlank(paragraphFontColor)) {
                    // DrawableCompat.wrap gives a drawable that accepts setTint on every platform
                    // version the compat library supports.
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    UiConfig colorUiConfig = ConsentHelper.INSTANCE.getUiConfig();
                    DrawableCompat.setTint(
                        wrappedDrawable,
                        Color.parseColor(
                            colorUiConfig != null ? colorUiConfig.getParagraphFontColor() : null
                        )
                    );
                }
            }
        }
    }
}
