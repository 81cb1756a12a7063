/*
 * Fills the explanation text view with the localized explanation, passed as the argument of a
 * string resource. It then applies the paragraph colour from the caller's UI config and the given
 * font, and can replace the view's layout params. Without a localization the text is left
 * unchanged, but colour and font are still applied.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

public final class PurposeExplanationBinder {
    /**
     * uiConfig is supplied by the caller rather than read from ConsentHelper, and may be null.
     */
    public static final void bindExplanation(PurposeExplanationHolder explanationHolder, Context context, String fontName, UiConfig uiConfig, boolean resetMargins) {
        ConsentHelper instance = ConsentHelper.instance;
        LangLocalization langLocalization = instance.getLangLocalization();
        if (langLocalization != null) {
            TextView explanationText = explanationHolder.getExplanationText();
            String iabExplanation = langLocalization.getIabExplanation();
            // A null explanation becomes empty, so the formatted resource still yields its fixed
            // part.
            if (iabExplanation == null) {
                iabExplanation = "";
            }
            explanationText.setText(context.getString(R.string.star_at_start, iabExplanation));
        }
        ViewExtensionsKt.safeSetTextColor(explanationHolder.getExplanationText(), uiConfig != null ? uiConfig.getParagraphFontColor() : null);
        ViewExtensionsKt.applyCustomFont(explanationHolder.getExplanationText(), fontName);
        if (resetMargins) {
            // New params replace the view's own params, so any
            // constraints from the layout file are dropped too.
            ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // All four margins are zero and both sizes wrap content, so any margins from the
            // layout file are lost as well.
            layoutParams.setMargins(0, 0, 0, 0);
            explanationHolder.getExplanationText().setLayoutParams(layoutParams);
        }
    }
}
