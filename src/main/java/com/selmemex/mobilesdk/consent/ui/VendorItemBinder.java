/*
 * Binds one vendor row into a VendorGroupHolder, reading colors and strings from the shared
 * ConsentHelper.instance instead of from parameters. The row shows the vendor name, an "always on"
 * label for locked vendors, and a consent switch only for unlocked vendors that claim consent.
 * Dragging the switch is blocked. A tap toggles it and reports only the position to
 * onSwitchClicked, while a tap on the row reports the vendor id and position to onItemNameClicked.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class VendorItemBinder {
    @SuppressLint("ClickableViewAccessibility")
    public static final void bindVendor(
            VendorGroupHolder holder,
            ItemClickListener switchListener,
            VendorAdapterItem vendor,
            int position,
            Context context,
            String regularFontName
    ) {
        // Vendors whose isCustom is exactly TRUE show the bare name; false or null pass the name
        // through the R.string.asterisk resource.
        holder.getGroupNameView().setText(Intrinsics.areEqual(vendor.isCustom(), Boolean.TRUE)
                ? vendor.getName()
                : context.getString(R.string.asterisk, vendor.getName()));

        LinearLayout parentLayout = holder.getParentLayout();
        ConsentHelper consentHelper = ConsentHelper.instance;

        UiConfig uiConfig = consentHelper.getUiConfig();
        ViewExtensionsKt.addRippleEffect(parentLayout, uiConfig != null ? uiConfig.getParagraphFontColor() : null);

        // The switch is visible only when isLocked is FALSE and claimsConsent is TRUE; a null in
        // either hides it, e.g. isLocked null with claimsConsent TRUE gives GONE.
        holder.getSwitchCompat().setVisibility(!Intrinsics.areEqual(vendor.isLocked(), Boolean.FALSE)
                || !Intrinsics.areEqual(vendor.getClaimsConsent(), Boolean.TRUE)
                ? View.GONE
                : View.VISIBLE
        );

        TextView groupSwitchText = holder.getGroupSwitchText();
        String switchText;
        if (Intrinsics.areEqual(vendor.isLocked(), Boolean.TRUE)) {
            LangLocalization langLocalization = consentHelper.getLangLocalization();
            switchText = langLocalization != null ? langLocalization.getAlwaysOn() : null;
        } else {
            // Non-locked rows, including isLocked null, get an empty string so a reused row drops
            // any earlier "always on" text.
            switchText = "";
        }
        groupSwitchText.setText(switchText);

        // A null isTurned shows the switch unchecked.
        holder.getSwitchCompat().setChecked(Intrinsics.areEqual(vendor.isTurned(), Boolean.TRUE));
        holder.getSwitchCompat().setOnTouchListener(MoveTouchBlocker.INSTANCE);

        String accessibilityVendorConsent = "";
        LangLocalization localization = consentHelper.getLangLocalization();
        if (localization != null) {
            String accessibilityBooleanConsent = localization.getAccessibilityBooleanConsent();
            if (accessibilityBooleanConsent != null) {
                accessibilityVendorConsent = accessibilityBooleanConsent;
            }
        }

        holder.getSwitchCompat().setContentDescription(accessibilityVendorConsent);

        ViewExtensionsKt.safeSetSwitchColor(holder.getSwitchCompat(), ViewExtensionsKt.isDarkModeEnabled(context), context);
        UiConfig switchTextConfig = consentHelper.getUiConfig();
        ViewExtensionsKt.safeSetTextColor(holder.getGroupSwitchText(), switchTextConfig != null
                ? switchTextConfig.getParagraphFontColor()
                : null
        );
        UiConfig nameConfig = consentHelper.getUiConfig();
        ViewExtensionsKt.safeSetTextColor(
                holder.getGroupNameView(),
                nameConfig != null
                        ? nameConfig.getParagraphFontColor()
                        : null
        );

        // A vendor without an id is reported as 9999.
        holder.getParentLayout().setOnClickListener(view -> {
            Integer id = vendor.getId();
            switchListener.onItemNameClicked(id != null ? id : 9999, position);
        });

        // On a tap the switch toggles itself; the listener learns only the position.
        holder.getSwitchCompat().setOnClickListener(view -> switchListener.onSwitchClicked(position));

        ViewExtensionsKt.applyCustomFont(holder.getGroupNameView(), regularFontName);
        ViewExtensionsKt.applyCustomFont(holder.getGroupSwitchText(), regularFontName);
    }

    // Consumes move events so that dragging the switch does not change its state.
    private static final class MoveTouchBlocker
            implements View.OnTouchListener {
        /**
         * One stateless instance is shared by every bound vendor switch.
         */
        static final MoveTouchBlocker INSTANCE = new MoveTouchBlocker();

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Down and up are not consumed, so a plain tap still
            // reaches the click listener.
            return event != null && event.getActionMasked() == MotionEvent.ACTION_MOVE;
        }
    }
}
