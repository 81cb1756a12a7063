/*
 * A runnable walk-through of app start rather than a test with assertions: it serves a copy of the
 * demo consent configuration from a LocalServer, creates MainActivity until React Native's native
 * part stops it, then builds the native modules from MainApplication's package list and calls them
 * step by step. Each step prints through say(), and flush() idles the main looper, prints what
 * promises and JS events recorded, and clears them so every step shows only its own output.
 * Modules are kept in a map by getName() and fetched by module(name). The run ends with the
 * consent SDK initialising, accepting all and syncing against the same server.
 */
package com.sollalia;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.leanplum.Leanplum;
import com.imagepicker.dialog.ImagePickerDialogTest;
import com.reactnative.googlecast.GoogleCastOptionsProvider;
import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.LRPrivacyManagerConfig;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.network.BaseUrls;
import com.selmemex.rnlib.RNSelmemexModule;
import com.sollalia.appboot.SOLLALIAAppBoot;
import com.sollalia.audio.TRAPPlayerManager;
import com.sollalia.audio.triton.TritonPlayerService;
import com.sollalia.device.SOLLALIADeviceManager;
import com.sollalia.facebook.TRAPFacebookManager;
import com.sollalia.firebase.TRAPFirebaseManager;
import com.sollalia.gigya.TRAPGigyaManager;
import com.sollalia.leanplum.LeanplumPushMessageReceiver;
import com.sollalia.leanplum.TRAPLeanplumManager;

import keystore.AndroidKeyStoreProvider;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README "Start"): Robolectric creates MainApplication from the manifest and
 * launches MainActivity; this does React Native's part, building the modules from MainApplication's
 * package list and calling their @ReactMethods as JS would, and prints what each call gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImagePickerDialogTest.ShadowArguments.class)
public class StartExample {
    /**
     * Native modules keyed by getName(); a later package's module with the same name replaces an
     * earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    private ReactRecorder rn;
    private LocalServer server;

    /** The device's part, before the app starts: its keystore (Robolectric has none). */
    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    /**
     * Steps run in order: consent config and server, Facebook SDK and remote config defaults,
     * MainActivity, modules, then each module's calls, the player bound to its service, and
     * finally the consent SDK.
     */
    @Test
    public void start() throws Exception {
        // The CMP console's part: the demo configuration, with Preference Link turned on
        Path from = Paths.get("stubs/server/data"), data = Files.createTempDirectory("data");
        // Files.walk visits each directory before its contents, so directories exist before their
        // files are copied; REPLACE_EXISTING lets the root itself copy onto the temp directory
        // that already exists.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, data.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path config = data.resolve("gdpr/demo-app/gdpr-mobile-example.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(config), StandardCharsets.UTF_8));
        // Only this copy is edited; the files under stubs/server/data stay as they are.
        json.getJSONObject("preferenceLink").put("enabled", true);
        Files.write(config, json.toString().getBytes(StandardCharsets.UTF_8));
        server = LocalServer.start(0, data.toFile());
        // Points the SDK base URLs at the local server for the rest of the run.
        System.setProperty(BaseUrls.PROPERTY, server.url());
        say("local server: " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        ReactRecorder.startFacebookSdk();
        say("application: " + app.getClass().getName());
        // The values the remote config service would give.
        Map<String, Object> remote = new HashMap<>();
        remote.put("gigya", "{\"login\":\"Default-RegistrationLogin\",\"screens\":{\"login\":\"gigya-login-screen\"}}");
        remote.put("newPlayer", "true");
        // The keys the app reads: a gigya login screen mapping and newPlayer.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);

        // Throwable is caught so that the run continues and prints how onCreate stopped.
        try {
            Robolectric.buildActivity(MainActivity.class).create();
        } catch (Throwable expected) {
            say("MainActivity.onCreate registered it and fetched the remote config; then React Native's"
                    + " part stopped: its native runtime is missing here (" + expected + " in SoLoader.init)");
        }

        rn = new ReactRecorder(app);
        ReactNativeHost host = ((MainApplication) app).getReactNativeHost();
        // getPackages is not public, so it is opened by reflection to get MainApplication's
        // package list.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(host)) {
            ReactPackage pkg = (ReactPackage) p;
            // Turbo packages only report their module infos here; counting them is all that can be
            // done without the native runtime.
            if (pkg instanceof TurboReactPackage) {
                say(pkg.getClass().getSimpleName() + ": " + ((TurboReactPackage) pkg).getReactModuleInfoProvider()
                        .getReactModuleInfos().size() + " core modules (not created: they need the native runtime)");
                continue;
            }
            for (NativeModule m : pkg.createNativeModules(rn.context)) modules.put(m.getName(), m);
            for (ViewManager<?, ?> v : pkg.createViewManagers(rn.context)) say(pkg.getClass().getSimpleName() + ": view manager " + v.getName());
        }
        say("modules: " + new java.util.TreeSet<>(modules.keySet()));

        // The first bootFinished may resolve; the second shows whether a repeated call settles.
        SOLLALIAAppBoot boot = module("SOLLALIAAppBoot");
        boot.bootFinished(rn.promise("bootFinished"));
        boot.bootFinished(rn.promise("bootFinished (again)"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Read before flush(), which clears rn.settled.
        boolean againSettled = rn.settled.stream().anyMatch(x -> x.startsWith("bootFinished (again)"));
        flush();
        if (!againSettled)
            say("  promise bootFinished (again) stays unsettled: no activity is registered any more");

        SOLLALIADeviceManager device = module("SOLLALIADeviceManager");
        device.setDarkMode(true);
        device.getDarkMode(rn.promise("getDarkMode after setDarkMode(true)"));
        device.resetDarkMode(rn.promise("resetDarkMode"));
        device.getDarkMode(rn.promise("getDarkMode after reset"));
        // MainActivity's onCreate fetched the remote config, so this resolves with the defaults
        // set above.
        device.getRemoteConfig(rn.promise("getRemoteConfig"));
        flush();

        TRAPLeanplumManager leanplum = module("TRAPLeanplumManager");
        leanplum.setValue("plan", "free");
        // Printed before setGDRP(true), so the output shows what Leanplum holds before consent.
        say("Leanplum attributes before consent: " + Leanplum.getUserAttributes());
        leanplum.setGDRP(true);
        // awaitRequest returns the first logged request ending in "action=unblock", or a "nothing
        // with" text after about 5 s; lastBody shows what was posted.
        say("local server got: " + awaitRequest("action=unblock") + " " + server.lastBody("/api.leanplum.com/api"));
        // Set again now that consent is given.
        leanplum.setValue("plan", "free");
        leanplum.trackEvent("play", JavaOnlyMap.of("station", "radio1"));
        say("Leanplum after setGDRP(true): attributes " + Leanplum.getUserAttributes() + ", events " + Leanplum.getTrackedEvents());
        leanplum.setGDRP(false);
        say("local server got: " + awaitRequest("action=block"));
        // Set after consent is withdrawn, so the printed attributes show whether "premium" was
        // stored.
        leanplum.setValue("plan", "premium");
        say("Leanplum after setGDRP(false), setValue(plan, premium): attributes " + Leanplum.getUserAttributes());
        leanplum.setPushNotificationsEnabled(false);
        leanplum.setReceiveTips(true);
        leanplum.getPushNotificationsEnabled(rn.promise("getPushNotificationsEnabled"));
        leanplum.getReceiveTips(rn.promise("getReceiveTips"));
        flush();
        // The same Leanplum push is delivered twice, once with pushes off and once on, and each
        // time the count of shown notifications is printed.
        LeanplumPushMessageReceiver receiver = Robolectric.setupService(LeanplumPushMessageReceiver.class);
        Bundle push = new Bundle();
        push.putString("lp_message", "New episode");
        receiver.onMessageReceived(new RemoteMessage(push));
        say("push while pushes are off: notifications shown " + shadowOf(receiver.getSystemService(android.app.NotificationManager.class)).size());
        leanplum.setPushNotificationsEnabled(true);
        receiver.onMessageReceived(new RemoteMessage(push));
        say("push while pushes are on: notifications shown " + shadowOf(receiver.getSystemService(android.app.NotificationManager.class)).size());

        ((TRAPFacebookManager) module("TRAPFacebookManager")).setGDRP(true);
        say("Facebook after setGDRP(true): autoLogAppEvents " + FacebookSdk.getAutoLogAppEventsEnabled() + ", autoInit " + FacebookSdk.getAutoInitEnabled());
        ((TRAPFirebaseManager) module("TRAPFirebaseManager")).setGDRP(true);
        say("Firebase after setGDRP(true): analytics " + FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled()
                + ", messaging " + FirebaseMessaging.getInstance().isAutoInitEnabled()
                + ", crashlytics " + FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());

        TRAPGigyaManager gigya = module("TRAPGigyaManager");
        gigya.initBridge(rn.promise("gigya initBridge"));
        gigya.showLoginScreen(rn.promise("gigya showLoginScreen"));
        gigya.logout(rn.promise("gigya logout"));
        flush();

        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // The options provider class is named in the manifest meta-data, then built reflectively
        // through its no-argument constructor.
        String provider = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        GoogleCastOptionsProvider cast = (GoogleCastOptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
        say("cast receiver application id from " + provider + ": " + cast.getCastOptions(app).getReceiverApplicationId());

        // Android's part of binding: the service it starts answers the bind with its binder.
        TritonPlayerService service = Robolectric.buildService(TritonPlayerService.class).create().get();
        // A bindService to TritonPlayerService then hands back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TritonPlayerService.class), service.onBind(null));
        TRAPPlayerManager player = module("TRAPPlayerManager");
        player.initialize();
        // Runs the bind callback initialize() queued before any player call.
        flush();
        player.playStation("Radio 1", "Sollalia", "RADIO1", JavaOnlyArray.of(1), rn.promise("playStation"));
        player.resume();
        // Lets 300 ms of main-looper time pass so playback can start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // the station's cue points, from the local server's SBM stream
        for (int i = 0; i < 250 && rn.events.stream().filter(e -> e.contains("onTalpaCuePoint")).count() < 3; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        flush();
        player.pause();
        flush();
        player.release();

        // Shows what the React module reports before the consent SDK has stored any consent.
        say("RNSelmemexModule before any consent: getTcString() = " + RNSelmemexModule.getTcString() + ", getConsentedVendorIds() = " + RNSelmemexModule.getConsentedVendorIds().toArrayList());
        // The consent SDK as the app starts it, from the local server; then the user accepts all.
        List<String> sdk = new java.util.concurrent.CopyOnWriteArrayList<>();
        LRPrivacyManager.INSTANCE.configure(new LRPrivacyManagerConfig("demo-app", new Configuration(), null));
        LRPrivacyManager.INSTANCE.initialize(app, (ok, error) -> sdk.add("initialize " + ok));
        // Each awaitSdk waits for one more callback, so the three SDK steps run strictly one after
        // another.
        awaitSdk(sdk, 1);
        LRPrivacyManager.INSTANCE.acceptAll((ok, error) -> sdk.add("acceptAll " + ok), 1);
        awaitSdk(sdk, 2);
        say("consent SDK: " + sdk);
        say("RNSelmemexModule after acceptAll: getTcString() = " + RNSelmemexModule.getTcString() + ", getConsentedVendorIds() = " + RNSelmemexModule.getConsentedVendorIds().toArrayList());
        LRPrivacyManager.INSTANCE.setPlConfigIdentifyingValue("listener-4711");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LRPrivacyManager.INSTANCE.doSync((subject, status, error) -> sdk.add("doSync " + status));
        awaitSdk(sdk, 3);
        // sdk.get(2) is the doSync callback, the third to arrive after initialize and acceptAll.
        say("consent SDK after setPlConfigIdentifyingValue(listener-4711), doSync: " + sdk.get(2)
                + ", currentIdentity() = " + LRPrivacyManager.INSTANCE.currentIdentity());
        System.clearProperty(BaseUrls.PROPERTY);
        server.stop();
    }

    /**
     * Polls up to 500 times, each advancing the main looper by 20 ms and sleeping 20 ms for
     * background threads; it returns silently on timeout, leaving the list short.
     */
    private static void awaitSdk(List<String> done, int count) throws InterruptedException {
        for (int i = 0; i < 500 && done.size() < count; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Scans every logged request, including earlier ones, and returns the first ending with part.
     */
    private String awaitRequest(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String r : server.requests()) if (r.endsWith(part)) return r;
            Thread.sleep(50);
        }
        return "nothing with " + part;
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        return (T) modules.get(name);
    }

    /**
     * Idles first so posted callbacks are recorded, prints them, then clears both lists so the
     * next step starts empty.
     */
    private void flush() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (String s : rn.settled) say("  promise " + s);
        for (String e : rn.events) say("  JS event: " + e);
        rn.settled.clear();
        rn.events.clear();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
