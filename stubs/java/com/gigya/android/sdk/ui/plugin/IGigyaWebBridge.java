// Stand-in for the Gigya SDK's web bridge (see Gigya.java): it claims the SDK's "gsapi" URLs and
// keeps the web view it is attached to.
package com.gigya.android.sdk.ui.plugin;

import android.view.View;
import android.webkit.WebView;
import com.gigya.android.sdk.GigyaPluginCallback;

public class IGigyaWebBridge<T> {
    private WebView webView;

    /**
     * Only matches the scheme; nothing the URL asks for is run.
     */
    public boolean invoke(String url) {
        return url != null && url.startsWith("gsapi://");
    }

    public void attachTo(WebView webView, GigyaPluginCallback<T> callback, View progressView) {
        this.webView = webView;
    }

    public void detachFrom(WebView webView) {
        if (this.webView == webView) this.webView = null;
    }
}
