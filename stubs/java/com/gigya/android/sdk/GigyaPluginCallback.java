// Stand-in for the Gigya SDK's screen-set callback (see Gigya.java); every event is optional.
package com.gigya.android.sdk;

import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent;

public class GigyaPluginCallback<T> {
    public void onLogin(T accountObj) {}

    public void onError(GigyaPluginEvent event) {}

    public void onHide(GigyaPluginEvent event, String reason) {}

    public void onLogout() {}

    public void onSubmit(GigyaPluginEvent event) {}
}
