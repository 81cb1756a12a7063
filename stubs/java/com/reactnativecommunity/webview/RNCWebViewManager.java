// Stand-in for react-native-webview's view manager (its 11.x sources, the last with this API, do
// not compile against the android-all framework here): a plain WebView that loads its "source"
// prop's uri or html.
package com.reactnativecommunity.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNCWebViewManager extends SimpleViewManager<WebView> {

    @Override
    public String getName() {
        return "RNCWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        RNCWebView webView = createRNCWebViewInstance(reactContext);
        webView.setWebViewClient(new RNCWebViewClient());
        return webView;
    }

    protected RNCWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
        return new RNCWebView(reactContext);
    }

    @ReactProp(name = "source")
    public void setSource(WebView view, ReadableMap source) {
        if (source == null) return;
        if (source.hasKey("uri")) view.loadUrl(source.getString("uri"));
        else if (source.hasKey("html")) view.loadDataWithBaseURL(null, source.getString("html"), "text/html", "UTF-8", null);
    }

    protected static class RNCWebViewClient extends WebViewClient {
    }

    protected static class RNCWebView extends WebView {
        public RNCWebView(ThemedReactContext reactContext) {
            super(reactContext);
        }
    }
}
