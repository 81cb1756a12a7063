/*
 * Robolectric tests of TRAPPlayerManager bound to a real TritonPlayerService, with a LocalServer
 * supplying the station's stream and cue points. setUp stores a TC string and consented vendor ids
 * 1, 2 and 3, binds the service and calls initialize(), so every test starts with a connected
 * module. Assertions read the service's private player and media session by reflection, the
 * notification through the NotificationManager shadow, and JS events and promise calls from two
 * string lists. Main-looper time is advanced explicitly with idle(millis), which is how timers
 * such as the sleep timer are tested without waiting.
 */
package com.sollalia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.selmemex.mobilesdk.network.BaseUrls;
import com.selmemex.rnlib.RNSelmemexModule;
import com.sollalia.R;
import com.sollalia.audio.triton.TritonPlayerService;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sbm.player.TritonPlayer;

@RunWith(RobolectricTestRunner.class)
public class TRAPPlayerManagerTest {
    private final List<String> events = new ArrayList<>(); // what JS receives: "name payload"
    private final List<String> settled = new ArrayList<>(); // the promises' calls
    private final Application app = RuntimeEnvironment.getApplication();
    private TritonPlayerService service;
    private TRAPPlayerManager module;
    private LocalServer server; // a station's SBM stream

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0, new File("stubs/server/data"));
        System.setProperty(BaseUrls.PROPERTY, server.url());
        // Every JS module call is recorded as its first two arguments, the event name and payload;
        // add returns a boolean, so the ternary only turns it into a null return.
        ReactApplicationContext context = new ReactApplicationContext(app) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> events.add(args[0] + " " + args[1]) ? null : null);
            }
        };
        // playStation reads this string back as gdpr_consent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", "CPtc").commit();
        // Vendors 1, 2 and 3 count as consented; ttag is "talpa_consent:1" only when every
        // requested key is among them.
        new RNSelmemexModule(context).consentSuccess(Set.of(1, 2, 3));
        service = Robolectric.buildService(TritonPlayerService.class).create().get();
        // A bindService to TritonPlayerService then gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TritonPlayerService.class), service.onBind(null));
        module = new TRAPPlayerManager(context, JavaOnlyMap::new);
        module.initialize();
        // Runs the bind callback queued by initialize().
        idle(0);
    }

    @After
    public void tearDown() {
        System.clearProperty(BaseUrls.PROPERTY);
        server.stop();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Records the method name and first argument, such as "resolve null" or "reject
     * ERROR_MISSING_ARGUMENTS".
     */
    private Promise promise() {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, method, args) -> settled.add(method.getName() + " " + args[0]) ? null : null);
    }

    private TritonPlayer player() throws Exception {
        return (TritonPlayer) field("player");
    }

    /**
     * Reads a private field of the bound service by reflection.
     */
    private Object field(String name) throws Exception {
        Field field = TritonPlayerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    /**
     * Starts the station and lets 300 ms of main-looper time pass so playback begins.
     */
    private void play(Object... consentKeys) {
        module.playStation("Radio 10", "Talpa", "RADIO10", JavaOnlyArray.of(consentKeys), promise());
        module.resume();
        idle(300);
    }

    /**
     * The first action of the notification posted under the
     * R.string.audio_player_service_notification_id id.
     */
    private Notification.Action action() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(R.string.audio_player_service_notification_id).actions[0];
    }

    /**
     * Keys 1 and 3 are both consented, giving "talpa_consent:1"; key 4 is not, giving
     * "talpa_consent:0"; an empty publisher rejects with ERROR_MISSING_ARGUMENTS.
     */
    @Test
    public void playStationTargetsByConsentAndNeedsEveryField() throws Exception {
        module.playStation("Radio 10", "Talpa", "RADIO10", JavaOnlyArray.of(1, 3), promise());
        Map<?, ?> targeting = (Map<?, ?>) player().getSettings().getSerializable("targeting_params");
        assertEquals("CPtc", targeting.get("gdpr_consent"));
        assertEquals("talpa_consent:1", targeting.get("ttag"));
        assertEquals("RADIO10", player().getSettings().getString("station_mount"));
        module.playStation("Radio 10", "Talpa", "RADIO10", JavaOnlyArray.of(1, 4), promise());
        targeting = (Map<?, ?>) player().getSettings().getSerializable("targeting_params");
        assertEquals("talpa_consent:0", targeting.get("ttag"));
        module.playStation("Radio 10", "", "RADIO10", JavaOnlyArray.of(), promise());
        assertEquals(List.of("resolve null", "resolve null", "reject ERROR_MISSING_ARGUMENTS"), settled);
    }

    @Test
    public void resumePlaysAndReportsPlayingAndProgress() throws Exception {
        play(1);
        assertEquals(203, player().getState());
        assertTrue(events.contains("onTalpaPlaying null"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onTalpaProgress {")));
    }

    @Test
    public void pauseShowsThePlayAction() throws Exception {
        play(1);
        assertEquals(app.getString(R.string.player_notification_btn_label_stop), action().title);
        module.pause();
        idle(0);
        assertEquals(206, player().getState());
        assertEquals(app.getString(R.string.player_notification_btn_label_play), action().title);
    }

    /**
     * After pause the session's state is paused, PLAY is its only action, and it is inactive.
     */
    @Test
    public void pauseLeavesTheMediaSessionPausedWithAPlayAction() throws Exception {
        play(1);
        module.pause();
        MediaSessionCompat session = (MediaSessionCompat) field("mediaSession");
        PlaybackStateCompat state = session.getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        assertEquals(PlaybackStateCompat.ACTION_PLAY, state.getActions());
        assertFalse(session.isActive());
    }

    @Test
    public void notificationActionsPauseAndResume() throws Exception {
        play(1);
        // Replays the intent the notification action would send, with start ids 1 then 2.
        service.onStartCommand(shadowOf(action().actionIntent).getSavedIntent(), 0, 1); // TAPPED_PAUSE
        idle(0);
        assertEquals(206, player().getState());
        assertTrue(events.contains("onTalpaPaused null"));
        service.onStartCommand(shadowOf(action().actionIntent).getSavedIntent(), 0, 2); // TAPPED_PLAY
        idle(0);
        assertEquals(203, player().getState());
    }

    /**
     * setSleepTimer(2) means 2 × 60 000 = 120 000 ms: at 119 000 ms the player still reports 203,
     * and after 2 000 ms more, 121 000 ms in all, it reports 206.
     */
    @Test
    public void sleepTimerPausesAfterItsMinutes() throws Exception {
        play(1);
        module.setSleepTimer(2);
        idle(119_000);
        assertEquals(203, player().getState());
        idle(2_000);
        assertEquals(206, player().getState());
    }

    @Test
    public void headsetUnplugPauses() throws Exception {
        play(1);
        // A headset plug broadcast with state 0 reports an unplug.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertEquals(206, player().getState());
    }

    /**
     * After removeNotification and onDestroy, a further second of main-looper time adds no events,
     * so progress reporting has stopped.
     */
    @Test
    public void destroyAfterRemovalReleasesThePlayerAndItsProgress() throws Exception {
        play(1);
        module.removeNotification();
        idle(0);
        service.onDestroy();
        int reported = events.size();
        idle(1_000);
        assertEquals(204, player().getState());
        assertEquals(reported, events.size());
    }

    @Test
    public void stationGetsTheServersCuePointsAndStopsAtOnce() throws Exception {
        play(1);
        List<String> cues = List.of();
        // Polls up to 500 times at 10 ms, idling each time, until three cue point events have
        // arrived.
        for (int i = 0; i < 500 && cues.size() < 3; i++) {
            Thread.sleep(10);
            idle(0);
            cues = events.stream().filter(e -> e.startsWith("onTalpaCuePoint {")).collect(Collectors.toList());
        }
        assertEquals(3, cues.size());
        assertTrue(cues.get(0), cues.get(0).contains("title=Morning Tide") && cues.get(0).contains("artist=The Harbour Lights")
                && cues.get(0).contains("cueTimeStart=1797400800000"));
        assertTrue(cues.get(2), cues.get(2).contains("title=Windmill Road"));
        long start = System.nanoTime();
        module.stop();
        assertEquals(205, player().getState());
        // stop() must return in under 2 000 000 000 ns, that is 2 s.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
    }
}
