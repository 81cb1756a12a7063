/*
 * Provides a React Native web view, registered as RCTGigyaWebView, in which Gigya web flows run
 * through the Gigya SDK web bridge. When the source prop is set on a view whose context has an
 * activity, setSource gives that view a new bridge and records it in gigyaWebBridges.
 * onDropViewInstance removes that bridge and detaches it. Each view gets GigyaWebViewClient, which
 * offers every URL to the bridge before normal loading.
 */
package com.sollalia.gigya

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaPluginCallback
import com.gigya.android.sdk.ui.plugin.IGigyaWebBridge
import com.reactnativecommunity.webview.RNCWebViewManager
import com.sollalia.gigya.models.GigyaExtendAccount

@ReactModule(name = "RCTGigyaWebView")
class TRAPGigyaWebViewManager() : RNCWebViewManager() {

    private class GigyaWebViewClient : RNCWebViewManager.RNCWebViewClient() {

        /**
         * Asks the container's web bridge whether it handles the URL. A null request yields the
         * string "null".
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            val shouldOverrideWithGigyaWebBridge =
                Gigya.getContainer().get(IGigyaWebBridge::class.java).invoke(url)
            // A URL the web bridge handled is not loaded; any other goes to the parent.
            return if (shouldOverrideWithGigyaWebBridge) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

    }

    private class GigyaWebView(reactContext: ThemedReactContext) : RNCWebViewManager.RNCWebView(reactContext)

    /**
     * The parent calls this to create each view, so every view of this manager is a GigyaWebView.
     */
    protected override fun createRNCWebViewInstance(reactContext: ThemedReactContext): RNCWebViewManager.RNCWebView {
        return GigyaWebView(reactContext)
    }

    /**
     * Each web view's bridge. Each setSource with an activity replaces the view's bridge with a new
     * one and detaches the old one.
     */
    private val gigyaWebBridges = HashMap<WebView, IGigyaWebBridge<GigyaExtendAccount>>()

    @ReactProp(name = "source")
    override fun setSource(webView: WebView, source: ReadableMap?) {
        // Without a current activity, no bridge is attached and any earlier bridge for the view
        // stays in place. The source is still applied below.
        if ((webView.context as ThemedReactContext).currentActivity != null) {
            val gigyaWebBridge = Gigya.getInstance(GigyaExtendAccount::class.java).createWebBridge()
            gigyaWebBridges.put(webView, gigyaWebBridge)?.detachFrom(webView)
            // An empty callback is attached, so no plugin events are handled here.
            gigyaWebBridge.attachTo(webView, object : GigyaPluginCallback<GigyaExtendAccount>() {}, null)
        }
        super.setSource(webView, source)
    }

    /**
     * Installs the Gigya client on each view so that URL loading passes through the bridge check.
     */
    override fun addEventEmitters(reactContext: ThemedReactContext, view: WebView) {
        view.webViewClient = GigyaWebViewClient()
    }

    override fun onDropViewInstance(webView: WebView) {
        // The view's bridge is detached before the parent drops the view.
        gigyaWebBridges.remove(webView)?.detachFrom(webView)
        super.onDropViewInstance(webView)
    }

    /**
     * This name must match the one in the ReactModule annotation.
     */
    override fun getName(): String {
        return "RCTGigyaWebView"
    }
}
