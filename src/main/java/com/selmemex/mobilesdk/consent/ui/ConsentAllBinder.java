/*
 * Binds the "consent to all" row of a consent list. It reads localization, the vendor list, the
 * configuration and the UI config from the shared ConsentHelper.instance. It shows or hides the
 * publisher group views according to whether the item is custom, and wires a text toggle whose
 * label flips between give and revoke and which reports each flip to the listener. It also sets up
 * the publisher switch and name. The localized steps run only when a localization exists, but
 * colours from the UI config and the fonts are applied either way.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.VendorList;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.ConsentDataConfiguration;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

public final class ConsentAllBinder {
    /**
     * Call once per bind of a ConsentAllHolder. Listeners are replaced on each call, and the
     * captured position is the one passed here.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public static final void bindConsentAll(ConsentAllHolder consentAllHolder, VendorConsentListener vendorConsentListener, VendorAdapterItem vendorAdapterItem, Context context, int position, String regularFontName) {
        ConsentDataConfiguration consentDataConfig;
        PublisherConfiguration publisher;
        ConsentHelper instance = ConsentHelper.instance;
        LangLocalization langLocalization = instance.getLangLocalization();
        // The third-party header stays hidden unless the vendor
        // list exists and holds at least one vendor.
        int thirdPartyVisibility = View.GONE;
        if (langLocalization != null) {
            // A null isCustom counts as false, which hides the group name, the group switch text
            // and the switch.
            int customVisibility = Boolean.TRUE.equals(vendorAdapterItem.isCustom()) ? View.VISIBLE : View.GONE;
            VendorList vendorList = instance.getVendorList();
            if ((vendorList != null ? vendorList.getVendorsList() : null) != null) {
                // The header shows only for a non-null list with more than zero vendors. For
                // example, three vendors make it VISIBLE, and an empty list keeps it GONE.
                if ((vendorList == null || vendorList.getVendorsList().size() != 0) && vendorList != null && vendorList.getVendorsList().size() > 0) {
                    thirdPartyVisibility = View.VISIBLE;
                }
            }
            consentAllHolder.getGroupNameText().setVisibility(customVisibility);
            consentAllHolder.getGroupSwitchText().setVisibility(customVisibility);
            consentAllHolder.getThirdPartyText().setVisibility(thirdPartyVisibility);
            consentAllHolder.getConsentSwitch().setVisibility(customVisibility);
            // Held in an array so the click handler can flip it
            final boolean[] vendorsAllowed = {instance.areVendorsAllowed()};
            // The starting label follows areVendorsAllowed(): true shows the revoke text, false
            // shows the give text.
            ViewExtensionsKt.underLineText(consentAllHolder.getConsentAllText(), vendorsAllowed[0] ? langLocalization.getRevokeConsentToAll() : langLocalization.getGiveConsentToAll());
            // Each click flips the captured flag, relabels and reports the new value. For example,
            // if the row starts allowed, one click gives false, the give label and
            // onConsentClick(false). The flag is reset from the helper on every rebind.
            consentAllHolder.getConsentAllText().setOnClickListener(view -> {
                vendorsAllowed[0] = !vendorsAllowed[0];
                ViewExtensionsKt.underLineText(consentAllHolder.getConsentAllText(), vendorsAllowed[0] ? langLocalization.getRevokeConsentToAll() : langLocalization.getGiveConsentToAll());
                vendorConsentListener.onConsentClick(vendorsAllowed[0]);
            });
            // Clears any status text left over from an earlier bind of this recycled view.
            consentAllHolder.getGroupSwitchText().setText("");
            consentAllHolder.getConsentSwitch().setOnClickListener(view -> vendorConsentListener.onPublisherSwitchClick());
            consentAllHolder.getConsentSwitch().setVisibility(customVisibility);
            // MoveTouchListener consumes ACTION_MOVE, so dragging across the switch does not
            // toggle it, while taps still reach the click listener.
            consentAllHolder.getConsentSwitch().setOnTouchListener(MoveTouchListener.instance);
            // A null isTurned leaves the switch unchecked. setChecked does not fire the click
            // listener, so binding reports nothing.
            consentAllHolder.getConsentSwitch().setChecked(Boolean.TRUE.equals(vendorAdapterItem.isTurned()));
            SwitchCompat consentSwitch = consentAllHolder.getConsentSwitch();
            String accessibilityBooleanConsent = langLocalization.getAccessibilityBooleanConsent();
            // A missing accessibility label becomes an empty description rather than null.
            if (accessibilityBooleanConsent == null) {
                accessibilityBooleanConsent = "";
            }
            consentSwitch.setContentDescription(accessibilityBooleanConsent);
            // Switch colours are chosen by whether the given context is in dark mode.
            ViewExtensionsKt.safeSetSwitchColor(consentAllHolder.getConsentSwitch(), ViewExtensionsKt.isDarkModeEnabled(context), context);
            TextView groupNameText = consentAllHolder.getGroupNameText();
            Configuration configuration = instance.getConfiguration();
            // If the configuration, its consent data or its publisher is missing, the name is set
            // to null, which shows empty text.
            groupNameText.setText((configuration == null || (consentDataConfig = configuration.getConsentDataConfig()) == null || (publisher = consentDataConfig.getPublisher()) == null) ? null : publisher.getName());
            // The click reports the adapter position passed at bind time, not one looked up at
            // click time.
            consentAllHolder.getPublisherLayout().setOnClickListener(view -> vendorConsentListener.onPublisherClick(position));
            consentAllHolder.getThirdPartyText().setText(langLocalization.getThirdPartyVendors());
        }
        // Colours are applied independently of the localization check above, so they apply even
        // when no texts were set.
        UiConfig uiConfig = instance.getUiConfig();
        if (uiConfig != null) {
            ViewExtensionsKt.addSelector(consentAllHolder.getConsentAllText(), uiConfig.getAccentFontColor());
            ViewExtensionsKt.safeSetTextColor(consentAllHolder.getGroupNameText(), uiConfig.getParagraphFontColor());
            ViewExtensionsKt.addRippleEffect(consentAllHolder.getPublisherLayout(), uiConfig.getParagraphFontColor());
            ViewExtensionsKt.setStartAndEndIcon(consentAllHolder.getGroupNameText(), 0, 0);
            ViewExtensionsKt.safeSetTextColor(consentAllHolder.getThirdPartyText(), uiConfig.getTabTitleFontColor());
        }
        // Fonts are applied whether or not localization or UI config exist.
        ViewExtensionsKt.applyCustomFont(consentAllHolder.getConsentAllText(), regularFontName);
        ViewExtensionsKt.applyCustomFont(consentAllHolder.getGroupNameText(), regularFontName);
        ViewExtensionsKt.applyCustomFont(consentAllHolder.getGroupSwitchText(), regularFontName);
        ViewExtensionsKt.applyCustomFont(consentAllHolder.getThirdPartyText(), regularFontName);
    }
}
