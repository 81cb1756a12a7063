/*
 * Binds one purpose-detail row of the consent screen from flat arguments into a PurposeHolder. The
 * title works as a back control, the description is plain text, and a non-blank legal description
 * adds a "more info" label with collapsible text under it. Consent and legitimate interest each
 * get a label plus either a switch that forwards user changes to ConsentStateListener or, when
 * locked, an optional "always on" text. Colors come from UiConfig and strings from
 * LangLocalization; either may be null, and then null values are passed on to the view helpers and
 * setText.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.text.StringsKt;

public final class PurposeBinder {
    /**
     * kind picks the accessibility wording of the more-info label, and kind 97 also hides the
     * consent label and both "always on" texts. The shown flags drive visibility, the checked
     * flags the initial switch states, and the locked flags swap a switch for the optional "always
     * on" text.
     */
    public static final void bindPurpose(
            Integer kind,
            String title,
            String description,
            String legalDescription,
            PurposeHolder holder,
            Context context,
            String regularFontName,
            String boldFontName,
            ConsentStateListener listener,
            LangLocalization langLocalization,
            UiConfig uiConfig,
            boolean isConsentShown,
            boolean isLegIntShown,
            boolean isConsentChecked,
            boolean isLegIntChecked,
            boolean isConsentLocked,
            boolean isLegIntLocked
    ) {
        // The whole title is the back control: a tap calls onBackClick, which is why its content
        // description is the accessibility-back string rather than the title.
        holder.getTitleText().setOnClickListener(view -> {
            listener.onBackClick();
        });
        ViewExtensionsKt.safeSetTextColor(holder.getTitleText(), uiConfig != null ? uiConfig.getParagraphFontColor() : null);
        // Left arrow at the start, no icon at the end; the start drawable is tinted further down.
        ViewExtensionsKt.setStartAndEndIcon(
                holder.getTitleText(),
                "arrow_left",
                "no_icon"
        );

        holder.getTitleText().setText(title);

        // Missing localization gives an empty content description rather than null.
        String accessibilityBack = langLocalization != null ? langLocalization.getAccessibilityBack() : null;
        holder.getTitleText().setContentDescription(accessibilityBack != null ? accessibilityBack : "");
        ViewExtensionsKt.applyCustomFont(holder.getTitleText(), boldFontName);
        ViewExtensionsKt.safeSetBackgroundColor(holder.getDivider(), uiConfig != null ? uiConfig.getAccentFontColor() : null);
        Drawable[] compoundDrawables = holder.getTitleText().getCompoundDrawables();

        if (!(compoundDrawables.length == 0)) {
            // Index 0 of getCompoundDrawables is the left drawable, where the back arrow sits.
            Drawable startDrawable = holder.getTitleText().getCompoundDrawables()[0];
            if (startDrawable != null) {
                String paragraphFontColor = uiConfig != null ? uiConfig.getParagraphFontColor() : null;
                // A null or blank paragraph color, e.g. "  ", skips tinting and never reaches
                // Color.parseColor, so the arrow keeps its own color.
                if (paragraphFontColor != null
                        && !StringsKt.isBlank(paragraphFontColor)
                ) {
                    Drawable actualDrawable = DrawableCompat.wrap(startDrawable);
                    DrawableCompat.setTint(
                            actualDrawable,
                            Color.parseColor(uiConfig != null ? uiConfig.getParagraphFontColor() : null)
                    );
                }
            }
        }

        ViewExtensionsKt.safeSetTextColor(holder.getDescText(), uiConfig != null ? uiConfig.getParagraphFontColor() : null);
        ViewExtensionsKt.applyCustomFont(holder.getDescText(), regularFontName);
        holder.getDescText().setText(description);

        // A null, empty or whitespace-only legal description, e.g. "   ", hides both the more-info
        // label and the legal text, so no expandable section appears.
        if (legalDescription == null
                || StringsKt.isBlank(StringsKt.trim(legalDescription).toString())
        ) {
            holder.getLegalPurposeText().setVisibility(View.GONE);
            holder.getLegalDescText().setVisibility(View.GONE);
        } else {
            ViewExtensionsKt.safeSetTextColor(holder.getLegalPurposeText(), uiConfig != null
                    ? uiConfig.getParagraphFontColor()
                    : null
            );
            // The label shows the localized "more info" wording, not the legal text itself.
            holder.getLegalPurposeText().setText(langLocalization != null
                    ? langLocalization.getMoreInfo()
                    : null
            );

            // Kinds 96–98 get the purpose-info description and kinds 99 and 100 get the feature-info
            // description. Any other kind leaves the content description as the view already had it.
            if (kind != null && (
                    kind == 96
                            || kind == 97
                            || kind == 98
            )
            ) {
                holder.getLegalPurposeText().setContentDescription(
                        langLocalization != null && langLocalization.getAccessibilityPurposeInfo() != null
                                ? langLocalization.getAccessibilityPurposeInfo()
                                : "");
            } else if (kind != null && (kind == 99 || kind == 100)) {
                holder.getLegalPurposeText().setContentDescription(
                        langLocalization != null && langLocalization.getAccessibilityFeatureInfo() != null
                                ? langLocalization.getAccessibilityFeatureInfo()
                                : "");
            }
            ViewExtensionsKt.applyCustomFont(holder.getLegalPurposeText(), regularFontName);
            // The end icon is a down arrow, with a white variant when dark mode is on.
            ViewExtensionsKt.setStartAndEndIcon(
                    holder.getLegalPurposeText(),
                    "no_icon",
                    ViewExtensionsKt.isDarkModeEnabled(context)
                            ? "arrow_down_white"
                            : "arrow_down"
            );
            Drawable[] startAndEndDrawables = holder
                    .getLegalPurposeText()
                    .getCompoundDrawables();
            if (!(startAndEndDrawables.length == 0)) {
                // Index 2 of getCompoundDrawables is the right drawable; it is tinted with the
                // accent color only when that color is non-blank.
                Drawable endDrawable = holder.getLegalPurposeText().getCompoundDrawables()[2];
                if (endDrawable != null) {
                    String accentFontColor = uiConfig != null ? uiConfig.getAccentFontColor() : null;
                    if (accentFontColor != null
                            && !StringsKt.isBlank(accentFontColor)
                    ) {
                        Drawable actualDrawable = DrawableCompat.wrap(endDrawable);
                        DrawableCompat.setTint(
                                actualDrawable,
                                Color.parseColor(uiConfig != null ? uiConfig.getAccentFontColor() : null)
                        );
                    }
                }
            }

            // Tapping the more-info label passes the legal text view to switchVisibilityWithGone,
            // using the holder captured at this bind.
            holder.getLegalPurposeText().setOnClickListener(view -> {
                ViewExtensionsKt.switchVisibilityWithGone(holder.getLegalDescText());
            });

            ViewExtensionsKt.applyCustomFont(holder.getLegalDescText(), regularFontName);
            holder.getLegalDescText().setText(legalDescription);
            // The legal text starts collapsed on every bind that has a legal description, whatever
            // state a reused holder was left in.
            holder.getLegalDescText().setVisibility(View.GONE);
            ViewExtensionsKt.safeSetTextColor(
                    holder.getLegalDescText(),
                    uiConfig != null
                            ? uiConfig.getParagraphFontColor()
                            : null
            );
        }

        // The consent label takes the paragraph color, the localized consent wording and the
        // regular font; its visibility is decided just below.
        ViewExtensionsKt.safeSetTextColor(holder.getConsentPurposeText(), uiConfig != null
                ? uiConfig.getParagraphFontColor()
                : null
        );
        holder.getConsentPurposeText().setText(langLocalization != null
                ? langLocalization.getConsent()
                : null
        );
        ViewExtensionsKt.applyCustomFont(holder.getConsentPurposeText(), regularFontName);
        // Kind 97 never shows the consent label, even when isConsentShown is true.
        holder.getConsentPurposeText().setVisibility(
                isConsentShown
                        && (kind == null
                        || kind != 97)
                        ? View.VISIBLE
                        : View.GONE
        );

        ViewExtensionsKt.safeSetTextColor(holder.getLegIntText(), uiConfig != null
                ? uiConfig.getParagraphFontColor()
                : null
        );
        holder.getLegIntText().setText(langLocalization != null
                ? langLocalization.getLegitimateInterest()
                : null
        );
        ViewExtensionsKt.applyCustomFont(holder.getLegIntText(), regularFontName);
        // The legitimate-interest label follows isLegIntShown alone; kind plays no part here.
        holder.getLegIntText().setVisibility(
                isLegIntShown
                        ? View.VISIBLE
                        : View.GONE
        );

        // Unlocked consent: the switch carries the state, so the consent "always on" text is
        // hidden further down.
        if (!isConsentLocked) {
            holder.getConsentSwitch().setVisibility(View.VISIBLE);
            // This follows isConsentShown only, so with kind 97 and isConsentShown true the switch
            // is visible while the consent label above is gone.
            holder.getConsentSwitch().setVisibility(
                    isConsentShown
                            ? View.VISIBLE
                            : View.GONE
            );
            // The previous bind's listener is dropped first, so setting the state reports nothing.
            holder.getConsentSwitch().setOnCheckedChangeListener(null);
            holder.getConsentSwitch().setChecked(isConsentChecked);
            String accessibilityBooleanConsent = langLocalization != null
                    ? langLocalization.getAccessibilityBooleanConsent()
                    : null;

            holder.getConsentSwitch().setContentDescription(
                    accessibilityBooleanConsent != null
                            ? accessibilityBooleanConsent
                            : ""
            );
            ViewExtensionsKt.safeSetSwitchColor(holder.getConsentSwitch(), ViewExtensionsKt.isDarkModeEnabled(context), context);

            // Attached after setChecked, so only later user changes reach onConsentStateChanged.
            holder.getConsentSwitch().setOnCheckedChangeListener((compoundButton, isChecked) -> {
                listener.onConsentStateChanged(isChecked);
            });
            holder.getAlwaysOnText().setVisibility(View.GONE);

        } else {
            // Locked consent: no switch, and the "always on" text is set to GONE first so a reused
            // holder does not keep it when the condition below fails.
            holder.getConsentSwitch().setVisibility(View.GONE);
            holder.getAlwaysOnText().setVisibility(View.GONE);

            // "Always on" is shown only when consent is shown at all and the kind is not 97.
            if (isConsentShown
                    && (kind == null
                    || kind != 97)
            ) {
                showSecondaryAlwaysOn(holder, uiConfig, langLocalization, regularFontName);
            }
        }

        if (!isLegIntLocked) {
            // Same order as the consent switch: listener removed, state set, new listener attached
            // last, so binding itself never calls onLegIntStateChanged.
            holder.getLegIntSwitch().setOnCheckedChangeListener(null);
            holder.getLegIntSwitch().setChecked(isLegIntChecked);
            String accessibilityBooleanConsent = langLocalization != null
                    ? langLocalization.getAccessibilityBooleanLI()
                    : null;
            holder.getLegIntSwitch().setContentDescription(
                    accessibilityBooleanConsent != null
                            ? accessibilityBooleanConsent
                            : ""
            );
            // Switch visibility follows isLegIntShown, matching the label above.
            holder.getLegIntSwitch().setVisibility(
                    isLegIntShown
                            ? View.VISIBLE
                            : View.GONE
            );
            ViewExtensionsKt.safeSetSwitchColor(holder.getLegIntSwitch(), ViewExtensionsKt.isDarkModeEnabled(context), context);

            holder.getLegIntSwitch().setOnCheckedChangeListener((compoundButton, isChecked) -> {
                listener.onLegIntStateChanged(isChecked);
            });
            holder.getLegIntAlwaysOnText().setVisibility(View.GONE);
        } else {
            // Locked legitimate interest mirrors the locked consent case: switch gone and "always
            // on" reset before the kind check.
            holder.getLegIntSwitch().setVisibility(View.GONE);
            holder.getLegIntAlwaysOnText().setVisibility(View.GONE);

            // The legitimate-interest label itself ignores kind 97, but its "always on" text is
            // still skipped for 97.
            if (isLegIntShown
                    && (kind == null
                    || kind != 97)
            ) {
                showPrimaryAlwaysOn(holder, uiConfig, langLocalization, regularFontName);
            }
        }
    }

    /**
     * Gives the legitimate-interest "always on" text the paragraph color, regular font and
     * localized wording, then shows it; called only from the locked legitimate-interest branch.
     */
    private static void showPrimaryAlwaysOn(
            PurposeHolder holder,
            UiConfig uiConfig,
            LangLocalization langLocalization,
            String regularFontName
    ) {
        ViewExtensionsKt.safeSetTextColor(holder.getLegIntAlwaysOnText(), uiConfig != null
                ? uiConfig.getParagraphFontColor()
                : null
        );
        ViewExtensionsKt.applyCustomFont(holder.getLegIntAlwaysOnText(), regularFontName);
        holder.getLegIntAlwaysOnText().setText(langLocalization != null
                ? langLocalization.getAlwaysOn()
                : null
        );
        holder.getLegIntAlwaysOnText().setVisibility(View.VISIBLE);
    }

    /**
     * Does the same as showPrimaryAlwaysOn for the consent "always on" text; called only from the
     * locked consent branch.
     */
    private static void showSecondaryAlwaysOn(
            PurposeHolder holder,
            UiConfig uiConfig,
            LangLocalization langLocalization,
            String regularFontName
    ) {
        ViewExtensionsKt.safeSetTextColor(holder.getAlwaysOnText(), uiConfig != null
                ? uiConfig.getParagraphFontColor()
                : null
        );
        ViewExtensionsKt.applyCustomFont(holder.getAlwaysOnText(), regularFontName);
        holder.getAlwaysOnText().setText(langLocalization != null
                ? langLocalization.getAlwaysOn()
                : null
        );
        holder.getAlwaysOnText().setVisibility(View.VISIBLE);
    }
}
