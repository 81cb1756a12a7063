/*
 * Connects JS and the player service in both directions. initialize creates the event emitter,
 * then starts and binds TritonPlayerService. onServiceConnected keeps the binder and registers
 * this module as its listener. From then on, React methods call the binder, and listener callbacks
 * forward to JS through the emitter. Every React method needs the binder, which is null until the
 * service connects and again after it disconnects. Notification taps arrive as player events and
 * run the same pause and resume as JS.
 */
package com.sollalia.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.sollalia.audio.triton.CueItem;
import com.sollalia.audio.triton.TritonPlayerListener;
import com.sollalia.audio.triton.TritonPlayerService;
import com.sollalia.events.TalpaEventEmitter;
import com.sollalia.events.TalpaEvents;
import com.sollalia.utils.DefaultWritableMapCreator;
import com.sollalia.utils.WritableMapCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player react module: starts and binds TritonPlayerService, passes JS's calls to its binder
 * and the player's events to JS through TalpaEventEmitter.
 */
public final class TRAPPlayerManager extends ReactContextBaseJavaModule
        implements TritonPlayerListener, ServiceConnection {

    private final ReactApplicationContext reactContext;
    /**
     * Makes the cue-point maps here and is handed to the emitter, so both build payloads the same
     * way.
     */
    private final WritableMapCreator writableMapCreator;
    /**
     * Null until initialize runs, so listener events are expected only after that.
     */
    private TalpaEventEmitter emitter;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private TritonPlayerService.PlayerBinder binder;

    public TRAPPlayerManager(ReactApplicationContext reactContext) {
        this(reactContext, new DefaultWritableMapCreator());
    }

    public TRAPPlayerManager(ReactApplicationContext reactContext, WritableMapCreator writableMapCreator) {
        super(reactContext);
        this.reactContext = reactContext;
        this.writableMapCreator = writableMapCreator;
    }

    @Override
    public String getName() {
        // The simple class name is the name JS looks the module up by, so renaming the class
        // renames the module.
        return TRAPPlayerManager.class.getSimpleName();
    }

    /** The event names JS subscribes to. */
    @Override
    public Map<String, Object> getConstants() {
        // Returns a new HashMap copied from the event names.
        return new HashMap<>(new TalpaEvents().getEventNames());
    }

    /** React calls this once the JS modules can be reached: the emitter looks one up. */
    @Override
    public void initialize() {
        // Created before the service is bound, so it already exists when the service's callbacks
        // can first arrive.
        emitter = new TalpaEventEmitter(reactContext, writableMapCreator);
        TritonPlayerService.Launcher.startAndBind(reactContext, this);
    }

    @Override
    public void invalidate() {
        // Drops the binding made in initialize when React tears down the module.
        reactContext.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works only if the service returns its PlayerBinder; any other binder throws
        // ClassCastException.
        binder = (TritonPlayerService.PlayerBinder) service;
        // From here on, the service's events reach this module's listener methods.
        binder.setCallback(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }

    private static List<Integer> toIntegers(ReadableArray array) {
        List<Integer> list = new ArrayList<>();
        // Reads each element with getInt, keeping the original order.
        for (int i = 0; i < array.size(); i++) list.add(array.getInt(i));
        return list;
    }

    /** Resolves once the station's player is built; rejects ERROR_MISSING_ARGUMENTS for a blank field. */
    @ReactMethod
    public void playStation(String name, String broadcaster, String mount, ReadableArray consentKeys, Promise promise) {
        binder.setStationName(name);
        binder.setStationBroadcaster(broadcaster);
        binder.setStationMount(mount);
        // The station fields and consent keys are set first, so playStation uses this call's
        // values.
        binder.setConsentKeys(toIntegers(consentKeys));
        binder.playStation(promise);
    }

    @ReactMethod
    public void playStream(String url, ReadableArray consentKeys) {
        binder.setConsentKeys(toIntegers(consentKeys));
        binder.playStream(url);
    }

    /** The notification then offers play. */
    @ReactMethod
    public void pause() {
        binder.pausePlayback();
        binder.setPlaying(false);
        binder.refreshPlaying();
    }

    /** The notification then offers pause. */
    @ReactMethod
    public void resume() {
        binder.resumePlayback();
        binder.setPlaying(true);
        binder.refreshPlaying();
    }

    @ReactMethod
    public void stop() {
        binder.stopPlaybackTracking();
    }

    @ReactMethod
    public void seekTo(double position) {
        // JS numbers arrive as doubles, and the cast drops the fraction toward zero: 1500.9
        // becomes 1500, and -2.5 becomes -2.
        binder.seekTo((long) position);
    }

    @ReactMethod
    public void seekBy(double offset) {
        // Truncated the same way as seekTo; a negative offset stays negative.
        binder.seekBy((long) offset);
    }

    /** 0 clears the timer. */
    @ReactMethod
    public void setSleepTimer(int minutes) {
        binder.setSleepTimer(minutes);
    }

    /** The whole minutes left, or null with no timer set. */
    @ReactMethod
    public void getSleepTimer(Promise promise) {
        // Resolves with whatever the binder returns, unchanged.
        promise.resolve(binder.getSleepTimer());
    }

    /** The notification's title, text and artwork (blank for the bundled image). */
    @ReactMethod
    public void refreshNotification(String title, String text, String artworkUrl) {
        binder.setNotificationTitle(title);
        binder.setNotificationText(text);
        binder.setArtworkUrl(artworkUrl);
        // Called after all three setters, so a single refresh shows the new title, text and
        // artwork together.
        binder.refreshPlaying();
    }

    @ReactMethod
    public void removeNotification() {
        binder.removeNotification();
    }

    @ReactMethod
    public void release() {
        binder.release();
    }

    @Override
    public void onBuffering() {
        emitter.emitBuffering();
    }

    @Override
    public void onCuePoint(CueItem cuePoint) {
        // Builds a fresh map for each cue point; a getter that returns null is stored as a null
        // entry.
        WritableMap map = writableMapCreator.create();
        map.putString("title", cuePoint.getTitle());
        map.putString("artist", cuePoint.getArtist());
        map.putString("itemCode", cuePoint.getItemCode());
        map.putString("cueTimeStart", cuePoint.getCueTimeStart());
        map.putString("cueTimeDuration", cuePoint.getCueTimeDuration());
        map.putString("cueType", cuePoint.getCueType());
        map.putString("isrc", cuePoint.getIsrc());
        map.putString("cuePointData", cuePoint.getCuePointData());
        emitter.emitCuePoint(map);
    }

    @Override
    public void onEnd() {
        emitter.emitEnd();
    }

    @Override
    public void onPaused() {
        emitter.emitPaused();
    }

    /** The notification's buttons pause and resume here; a completed stream is told to JS. */
    @Override
    public void onPlayerEvent(String info) {
        // Any other info string is ignored.
        switch (info) {
            case "TAPPED_PLAY":
                // Goes through the same resume and pause as JS's calls, so a notification tap also
                // updates the playing flag and the notification.
                resume();
                break;
            case "TAPPED_PAUSE":
                pause();
                break;
            case "COMPLETED":
                // Sent with no payload.
                emitter.emitEvent(TalpaEvents.Event.COMPLETED, null);
                break;
        }
    }

    @Override
    public void onPlaying() {
        emitter.emitPlaying();
    }

    /** The service passes the player's state, position and duration, in that order. */
    @Override
    public void onProgress(int state, int position, int duration, Date date) {
        // Only position and duration reach JS; state and date go no further.
        emitter.emitProgress(position, duration);
    }

    @Override
    public void onStopped() {
        emitter.emitStopped();
    }
}
