/*
 * Lists the app's native modules and its Gigya web view manager for React Native, which calls
 * these methods when it builds its instance.
 */
package com.sollalia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sollalia.appboot.SOLLALIAAppBoot;
import com.sollalia.audio.TRAPPlayerManager;
import com.sollalia.device.SOLLALIADeviceManager;
import com.sollalia.facebook.TRAPFacebookManager;
import com.sollalia.firebase.TRAPFirebaseManager;
import com.sollalia.gigya.TRAPGigyaManager;
import com.sollalia.gigya.TRAPGigyaWebViewManager;
import com.sollalia.leanplum.TRAPLeanplumManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's own native modules and view manager. */
public class SOLLALIAPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Creates new instances on each call, all sharing the given context. JS reaches each
        // module by the name its getName returns, so names must not repeat across packages.
        return Arrays.<NativeModule>asList(
                new SOLLALIAAppBoot(reactContext),
                new SOLLALIADeviceManager(reactContext),
                new TRAPFacebookManager(reactContext),
                new TRAPFirebaseManager(reactContext),
                new TRAPGigyaManager(reactContext),
                new TRAPLeanplumManager(reactContext),
                new TRAPPlayerManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A single view manager, returned in a list that cannot be modified.
        return Collections.<ViewManager>singletonList(new TRAPGigyaWebViewManager());
    }
}
