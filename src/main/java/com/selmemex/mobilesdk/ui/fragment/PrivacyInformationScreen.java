/*
 * Shows the privacy information layer: the localized heading, and a body built as one HTML string
 * from the topics for the current locale. Each topic becomes a paragraph with its bold title, a
 * line break and its description. Styling is shared with the notice layer through
 * NoticeScreen.styleTitleAndBody.
 */
package com.selmemex.mobilesdk.ui.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.consent2.TranslationsProvider;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.LangTopic;
import com.selmemex.mobilesdk.util.HtmlFormatter;

import java.util.List;

/**
 * The privacy information layer: the configuration's topics in the current language, each a bold
 * title over its text (HTML).
 */
public final class PrivacyInformationScreen extends BaseFragment {

    @Override
    public int getLayout() {
        return R.layout.lr_privacy_manager_fragment_privacy_information;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.pmPrivacyInfoTitleTv);
        TextView body = view.findViewById(R.id.pmPrivacyInfoBodyTv);
        LangLocalization localization = ConsentHelper.INSTANCE.getLangLocalization();
        if (localization != null) {
            title.setText(localization.getPrivacyInformation());
        }
        // Topics are looked up for ConsentHelper's current locale in its configuration; a null
        // result still sets an empty body.
        List<LangTopic> topics = TranslationsProvider.LocalizationLookup.getTopics(
                ConsentHelper.INSTANCE.getCurrentLocale(), ConsentHelper.INSTANCE.getConfiguration());
        StringBuilder html = new StringBuilder();
        if (topics != null) {
            for (LangTopic topic : topics) {
                // For example, a topic titled Cookies with the text Stored data adds
                // <p><b>Cookies</b><br/>Stored data</p>.
                html.append("<p><b>").append(topic.getTitle()).append("</b><br/>")
                        .append(topic.getDescription()).append("</p>");
            }
        }
        body.setText(HtmlFormatter.INSTANCE.toSpanned(html.toString()));
        // Lets links inside the topic descriptions respond to taps.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        NoticeScreen.styleTitleAndBody(title, body);
    }
}
