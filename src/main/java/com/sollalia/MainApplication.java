/*
 * Supplies React Native's host: the packages whose native modules and views JS can use, the JS
 * entry module, and whether developer support is on.
 */
package com.sollalia;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.selmemex.rnlib.RNSelmemexPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The React Native application: its host lists the native packages JS can reach. React Native
 * loads its native libraries itself when the host first builds its instance.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Off, so React Native loads the JS bundled with the app instead of fetching it from a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage brings React Native's core modules; the other two add the consent
            // module and the app's own modules.
            return Arrays.asList(new MainReactPackage(), new RNSelmemexPackage(), new SOLLALIAPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
