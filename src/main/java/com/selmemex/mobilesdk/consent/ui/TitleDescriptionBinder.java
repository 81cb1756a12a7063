/*
 * Fills a title-plus-description row: the title gets plain text in the tab-title color, and the
 * description gets HTML-formatted text in the paragraph color. Both use the regular font.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;
import com.selmemex.mobilesdk.util.HtmlFormatter;

public final class TitleDescriptionBinder {
    public static final void bindTitleDescription(
            String title,
            String description,
            TitleDescriptionHolder holder,
            String regularFontName,
            UiConfig uiConfig
    ) {
        TextView descView = holder.getDescriptionView();
        // The description goes through HtmlFormatter into a Spanned, and LinkMovementMethod makes
        // the links in it respond to taps rather than only being drawn.
        descView.setText(HtmlFormatter.INSTANCE.toSpanned(description));
        descView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView titleView = holder.getTitleView();
        titleView.setText(title);
        ViewExtensionsKt.safeSetTextColor(titleView, uiConfig != null ? uiConfig.getTabTitleFontColor() : null);
        ViewExtensionsKt.applyCustomFont(titleView, regularFontName);

        ViewExtensionsKt.safeSetTextColor(descView, uiConfig != null ? uiConfig.getParagraphFontColor() : null);
        ViewExtensionsKt.applyCustomFont(descView, regularFontName);
    }
}
