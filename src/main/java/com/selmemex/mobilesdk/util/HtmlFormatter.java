package com.selmemex.mobilesdk.util;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class HtmlFormatter {
    public static final HtmlFormatter INSTANCE;

    // List tags are renamed so that ListTagHandler handles them instead of the built-in HTML parser.
    public final Spanned toSpanned(String html) {
        // A null input gives an empty Spanned instead of an exception.
        if (html != null) {
            // Matching ignores case and drops attributes on the opening tag, e.g. <UL class="a">
            // becomes <unordered>.
            html = (new Regex("(?i)<ul[^>]*>")).replace(html, "<unordered>");
            html = (new Regex("(?i)</ul>")).replace(html, "</unordered>");
            html = (new Regex("(?i)<ol[^>]*>")).replace(html, "<ordered>");
            html = (new Regex("(?i)</ol>")).replace(html, "</ordered>");
            // The word boundary keeps tags that only start with "li", such as <link>, as they are.
            html = (new Regex("(?i)<li\\b[^>]*>")).replace(html, "<listitem>");
            html = (new Regex("(?i)</li>")).replace(html, "</listitem>");
            // Style blocks are removed entirely so their CSS text is not rendered. The lazy match
            // removes each block separately.
            html = (new Regex("(?i)<style([\\s\\S]+?)</style>")).replace(html, "");
            // No image getter is supplied.
            Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, null, new ListTagHandler());
            Intrinsics.checkNotNullExpressionValue(spanned, "HtmlCompat.fromHtml(form…, null, ListTagHandler())");
            return spanned;
        } else {
            return new SpannableString("");
        }
    }

    private HtmlFormatter() {
    }

    static {
        INSTANCE = new HtmlFormatter();
    }
}
