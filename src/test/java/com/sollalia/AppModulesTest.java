/*
 * Robolectric tests that drive the app's React Native modules with no native runtime: each test
 * builds modules on a ReactRecorder context, calls their methods in the order JS would, and
 * compares the strings the recorder logs in rn.settled and rn.events. Work that modules post to
 * the paused main looper only runs when idle() is called, so assertions come after it. Firebase
 * Remote Config defaults set with setDefaultsAsync supply the config values the modules read. The
 * Leanplum tests point BaseUrls.PROPERTY at a LocalServer, and clear it and stop the server in
 * finally so later tests never reach a closed address.
 */
package com.sollalia;

import android.app.Application;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.leanplum.Leanplum;
import com.selmemex.mobilesdk.network.BaseUrls;
import com.sollalia.appboot.SOLLALIAAppBoot;
import com.sollalia.cast.CastOptionsProvider;
import com.sollalia.device.SOLLALIADeviceManager;
import com.sollalia.facebook.TRAPFacebookManager;
import com.sollalia.firebase.TRAPFirebaseManager;
import com.sollalia.gigya.TRAPGigyaManager;
import com.sollalia.gigya.TRAPGigyaWebViewManager;
import com.sollalia.leanplum.LeanplumPushMessageReceiver;
import com.sollalia.leanplum.TRAPLeanplumManager;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh recorder whose lists
     * start empty and index-based reads such as settled.get(0) see only that test's calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactRecorder rn = new ReactRecorder(app);

    /**
     * Runs every task queued on the main looper; a promise settled through posted work appears in
     * rn.settled only after this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * bootFinished must not settle while no MainActivity is registered, must resolve true once one
     * has been, and must leave later calls unsettled, so exactly one entry is expected;
     * MainActivity's onCreate also creates the "default" notification channel.
     */
    @Test
    public void bootFinishedResolvesOnceAfterMainActivityRegistered() {
        SOLLALIAAppBoot boot = new SOLLALIAAppBoot(rn.context);
        boot.bootFinished(rn.promise("before"));
        try {
            Robolectric.buildActivity(MainActivity.class).create();
        } catch (NullPointerException noNativeRuntime) {
            // React Native's part of onCreate (SoLoader) cannot run here; MainActivity's came first.
        }
        boot.bootFinished(rn.promise("boot"));
        boot.bootFinished(rn.promise("again"));
        // Runs anything bootFinished queued on the main looper before the list is read.
        idle();
        assertEquals(Collections.singletonList("boot resolved true"), rn.settled);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("default"));
    }

    /**
     * Forcing dark mode reports isSystemTheme false, and reset returns to the system theme, which
     * reports isDarkMode false here; getRemoteConfig resolves an empty object until the fetched
     * flag is set, then parses JSON strings, so the default "{\"a\":[1]}" comes back as the nested
     * object {"a":[1]}.
     */
    @Test
    public void darkModeRoundTripsAndRemoteConfigIsTypedJsonOnceFetched() throws Exception {
        SOLLALIADeviceManager device = new SOLLALIADeviceManager(rn.context);
        device.setDarkMode(true);
        device.getDarkMode(rn.promise("set"));
        device.resetDarkMode(rn.promise("reset"));
        device.getDarkMode(rn.promise("system"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("flags", "{\"a\":[1]}"));
        // The fetched flag sits on the companion object and outlives a test, so it is set
        // explicitly before each call that depends on it.
        SOLLALIADeviceManager.Companion.setRemoteConfigFetched(false);
        device.getRemoteConfig(rn.promise("early"));
        SOLLALIADeviceManager.Companion.setRemoteConfigFetched(true);
        device.getRemoteConfig(rn.promise("fetched"));
        assertEquals(Arrays.asList("set resolved {\"isSystemTheme\":false,\"isDarkMode\":true}", "reset resolved null",
                "system resolved {\"isSystemTheme\":true,\"isDarkMode\":false}", "early resolved {}"), rn.settled.subList(0, 4));
        // The fetched config is checked with contains, so its key order and any other keys do not
        // matter.
        assertTrue(rn.settled.get(4), rn.settled.get(4).contains("\"flags\":{\"a\":[1]}"));
    }

    /**
     * Values that do not parse as JSON, here "" and "{oops", come back as their raw strings
     * instead of failing the whole config.
     */
    @Test
    public void remoteConfigSendsEmptyOrMalformedValuesAsText() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("empty", "", "broken", "{oops"));
        SOLLALIADeviceManager.Companion.setRemoteConfigFetched(true);
        new SOLLALIADeviceManager(rn.context).getRemoteConfig(rn.promise("config"));
        // Strips the "config resolved " label so only the JSON payload is parsed.
        JSONObject config = new JSONObject(rn.settled.get(0).substring("config resolved ".length()));
        assertEquals("", config.getString("empty"));
        assertEquals("{oops", config.getString("broken"));
    }

    /** The requests to Leanplum; the consent SDK's background calls of earlier tests may reach the same server. */
    private static List<String> leanplumRequests(LocalServer server) {
        return server.requests().stream().filter(r -> r.contains("leanplum")).collect(Collectors.toList());
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, for the nth Leanplum request; if it never comes,
     * get(n - 1) throws IndexOutOfBoundsException and the test fails.
     */
    private static String awaitRequest(LocalServer server, int n) throws InterruptedException {
        for (int i = 0; i < 100 && leanplumRequests(server).size() < n; i++) Thread.sleep(50);
        return leanplumRequests(server).get(n - 1);
    }

    /**
     * setGDRP(true) sends "unblock" and setGDRP(false) sends "block"; a value set after blocking
     * is not stored, and the push setting decides whether a received Leanplum push posts a
     * notification.
     */
    @Test
    public void leanplumConsentReachesServerAndGatesDataAndPushSettingDropsPushes() throws Exception {
        // Serves the files under stubs/server/data, and records each request as "METHOD path"
        // strings.
        LocalServer server = LocalServer.start(0, new File("stubs/server/data"));
        System.setProperty(BaseUrls.PROPERTY, server.url());
        try {
            TRAPLeanplumManager leanplum = new TRAPLeanplumManager(rn.context);
            leanplum.setValue("gated", "before");
            leanplum.setGDRP(true);
            assertEquals("POST /api.leanplum.com/api?&action=unblock", awaitRequest(server, 1));
            leanplum.setValue("gated", "after");
            leanplum.trackEvent("gatedEvent", JavaOnlyMap.of("k", "v"));
            leanplum.setGDRP(false);
            assertEquals("POST /api.leanplum.com/api?&action=block", awaitRequest(server, 2));
            leanplum.setValue("gated", "blocked");
            // "blocked" was set after consent was withdrawn, so the attribute keeps "after".
            assertEquals("after", Leanplum.getUserAttributes().get("gated"));
            assertEquals("gatedEvent", Leanplum.getTrackedEvents().get(Leanplum.getTrackedEvents().size() - 1).getKey());
        } finally {
            System.clearProperty(BaseUrls.PROPERTY);
            server.stop();
        }
        // The push checks run after the server is stopped because they make no Leanplum requests.
        TRAPLeanplumManager leanplum = new TRAPLeanplumManager(rn.context);
        leanplum.setPushNotificationsEnabled(false);
        leanplum.getPushNotificationsEnabled(rn.promise("push"));
        // getPushNotificationsEnabled resolves with the stored value, false here.
        assertEquals(Collections.singletonList("push resolved false"), rn.settled);
        LeanplumPushMessageReceiver receiver = Robolectric.setupService(LeanplumPushMessageReceiver.class);
        Bundle data = new Bundle();
        data.putString("lp_message", "hello");
        receiver.onMessageReceived(new RemoteMessage(data));
        // The shadow counts posted notifications: 0 while pushes are off, 1 once they are on
        // again.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        leanplum.setPushNotificationsEnabled(true);
        receiver.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /**
     * A consent call made while nothing listens reaches the server once a later setGDRP runs
     * against a live one.
     */
    @Test
    public void leanplumConsentThatFailedOfflineIsSentByTheNextSetGDRP() throws Exception {
        LocalServer server = LocalServer.start(0, new File("stubs/server/data"));
        // Stopping at once leaves a URL with no listener for the first setGDRP(true).
        server.stop();
        System.setProperty(BaseUrls.PROPERTY, server.url()); // nothing listens there now
        TRAPLeanplumManager leanplum = new TRAPLeanplumManager(rn.context);
        leanplum.setGDRP(true);
        server = LocalServer.start(0, new File("stubs/server/data"));
        System.setProperty(BaseUrls.PROPERTY, server.url());
        try {
            // Repeats setGDRP(true) every 50 ms, up to 100 times, until the new server logs any
            // Leanplum request.
            for (int i = 0; i < 100 && leanplumRequests(server).isEmpty(); i++) {
                leanplum.setGDRP(true);
                Thread.sleep(50);
            }
            assertEquals("POST /api.leanplum.com/api?&action=unblock", awaitRequest(server, 1));
        } finally {
            System.clearProperty(BaseUrls.PROPERTY);
            server.stop();
        }
    }

    /**
     * setGDRP(true) turns on Facebook auto-logging and auto-init and Firebase analytics, messaging
     * auto-init and Crashlytics collection; setGDRP(false) turns all of them off.
     */
    @Test
    public void facebookAndFirebaseConsentSwitchesReachTheirSdks() {
        // Initialises the Facebook SDK as at app start, before the manager touches it.
        ReactRecorder.startFacebookSdk();
        TRAPFacebookManager facebook = new TRAPFacebookManager(rn.context);
        TRAPFirebaseManager firebase = new TRAPFirebaseManager(rn.context);
        facebook.setGDRP(true);
        firebase.setGDRP(true);
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled() && FacebookSdk.getAutoInitEnabled());
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled()
                && FirebaseMessaging.getInstance().isAutoInitEnabled() && FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        facebook.setGDRP(false);
        firebase.setGDRP(false);
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled() || FacebookSdk.getAutoInitEnabled());
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled()
                || FirebaseMessaging.getInstance().isAutoInitEnabled() || FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }

    /**
     * Each of the five calls settles its own promise in call order; logout emits a logged-out
     * event even before initBridge, initBridge emits none, and the logged-in event carries a UID.
     */
    @Test
    public void gigyaEmitsAccountEventsAndSettlesEachScreen() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("gigya",
                "{\"updateProfile\":\"Profile\",\"screens\":{\"updateProfile\":\"profile-screen\"}}"));
        // Fetching here lets the holder take up the "gigya" default with its updateProfile screen
        // before the manager is built.
        MainActivity.remoteConfigHolder.fetch();
        TRAPGigyaManager gigya = new TRAPGigyaManager(rn.context);
        gigya.logout(rn.promise("logout"));
        gigya.initBridge(rn.promise("init"));
        gigya.showLoginScreen(rn.promise("login"));
        gigya.showUpdateProfileScreen(rn.promise("profile"));
        gigya.logout(rn.promise("logout"));
        // Labels contain no spaces, so the first word of each settled string is the label.
        assertEquals(Arrays.asList("logout", "init", "login", "profile", "logout"),
                rn.settled.stream().map(s -> s.split(" ")[0]).collect(java.util.stream.Collectors.toList()));
        // Each event is recorded as "method arg1 arg2", so the second word is the event name.
        assertEquals(Arrays.asList("onTalpaGigyaLoggedOut", "onTalpaGigyaLoggedIn", "onTalpaGigyaProfileUpdate", "onTalpaGigyaLoggedOut"),
                rn.events.stream().map(s -> s.split(" ")[1]).collect(java.util.stream.Collectors.toList()));
        assertTrue(rn.events.get(1), rn.events.get(1).contains("\"UID\":\""));
    }

    /**
     * setSource loads the given uri in the WebView, and the WebView's client is a
     * GigyaWebViewClient.
     */
    @Test
    public void gigyaWebViewLoadsItsSourceThroughTheGigyaClient() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Makes the activity rn.context's current activity.
        rn.context.onHostResume(activity);
        TRAPGigyaWebViewManager manager = new TRAPGigyaWebViewManager();
        WebView view = manager.createView(1, new ThemedReactContext(rn.context, activity), null, null, null);
        manager.setSource(view, JavaOnlyMap.of("uri", "https://accounts.example/screens"));
        assertEquals("https://accounts.example/screens", shadowOf(view).getLastLoadedUrl());
        assertEquals("GigyaWebViewClient", shadowOf(view).getWebViewClient().getClass().getSimpleName());
        // Drops the view as React Native would when it unmounts it.
        manager.onDropViewInstance(view);
    }

    @Test
    public void gigyaWebViewKeepsTheUrlsTheBridgeHandlesFromLoading() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TRAPGigyaWebViewManager manager = new TRAPGigyaWebViewManager();
        WebView view = manager.createView(1, new ThemedReactContext(rn.context, activity), null, null, null);
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("gsapi://login_result"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request));
    }

    @Test
    public void castOptionsCarryTheCastId() {
        // The receiver application id in the Cast options comes from the R.string.cast_id
        // resource.
        assertEquals(app.getString(R.string.cast_id), new CastOptionsProvider().getCastOptions(app).getReceiverApplicationId());
    }
}
