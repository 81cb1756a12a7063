/*
 * Fills the notice layer from the current localization and styles it. onViewCreated sets the title
 * as plain text and the description as HTML with tappable links, then hands both views to
 * styleTitleAndBody, which PrivacyInformationScreen also calls so both layers look alike. Colours
 * come from ConsentHelper's UI config and fonts from the configuration's global UI section; these
 * are two separate lookups, and each is skipped when its source is missing.
 */
package com.selmemex.mobilesdk.ui.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.CustomFontConfiguration;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;
import com.selmemex.mobilesdk.util.HtmlFormatter;

/**
 * The notice layer: the localization's notice title and text (HTML).
 */
public final class NoticeScreen extends BaseFragment {

    @Override
    public int getLayout() {
        return R.layout.lr_privacy_manager_fragment_notice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.pmNoticeTitleTv);
        TextView body = view.findViewById(R.id.pmNoticeBodyTv);
        LangLocalization localization = ConsentHelper.INSTANCE.getLangLocalization();
        // Without a localization the views keep the layout's text, but they are still styled
        // below.
        if (localization != null) {
            title.setText(localization.getNoticeTitle());
            body.setText(HtmlFormatter.INSTANCE.toSpanned(localization.getNoticeDescription()));
            // Without this, links inside the HTML do not respond to taps; the spans alone are not
            // clickable.
            body.setMovementMethod(LinkMovementMethod.getInstance());
        }
        styleTitleAndBody(title, body);
    }

    /** Colours and fonts of a text layer from the UI configuration, as the other screens use them. */
    static void styleTitleAndBody(TextView title, TextView body) {
        UiConfig uiConfig = ConsentHelper.INSTANCE.getUiConfig();
        if (uiConfig != null) {
            ViewExtensionsKt.safeSetTextColor(title, uiConfig.getTabTitleFontColor());
            ViewExtensionsKt.safeSetTextColor(body, uiConfig.getParagraphFontColor());
        }
        Configuration configuration = ConsentHelper.INSTANCE.getConfiguration();
        CustomFontConfiguration fonts = configuration != null && configuration.getUiConfig() != null
                && configuration.getUiConfig().getGlobalUiConfig() != null
                ? configuration.getUiConfig().getGlobalUiConfig().getAndroidCustomFont() : null;
        // The font names sit at the end of a chain of nullable objects, and any null link leaves
        // both views on their layout fonts. The title gets the bold font and the body the regular
        // one.
        if (fonts != null) {
            ViewExtensionsKt.applyCustomFont(title, fonts.getAndroidBoldFontName());
            ViewExtensionsKt.applyCustomFont(body, fonts.getAndroidRegularFontName());
        }
    }
}
