/*
 * Runs a TritonPlayer stream inside an Android bound service and keeps a media session, a
 * media-style notification, the service's foreground status and a Wi-Fi lock in step with the
 * player's state. Clients start and bind through Launcher.startAndBind, set fields on
 * PlayerBinder, then call playStation or playStream, which build a new TritonPlayer that
 * attachPlayer wires to this service as listener. State codes arrive in onStateChanged and
 * buffering codes in onInfo; both read and write lastState and lastLoadState to decide which
 * client callbacks fire, then the session and service state are updated. Notification buttons come
 * back as intents to onStartCommand and are forwarded to the client callback, while progress
 * reporting and the sleep timer run as self-reposting runnables on handlers.
 */
package com.sollalia.audio.triton

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.bumptech.glide.Glide
import com.facebook.react.bridge.Promise
import com.selmemex.rnlib.RNSelmemexModule
import com.sollalia.MainActivity
import com.sollalia.R
import com.sollalia.audio.ArtworkTarget
import com.sollalia.audio.triton.NotificationPolicyKt.getNotificationMode as toNotificationMode
import com.sollalia.events.TalpaEvents.PlaybackState.Playing
import com.sollalia.events.TalpaEvents.PlaybackState.Stopped

import sbm.player.BasePlayer
import sbm.player.TritonPlayer

import java.util.Date

/**
 * The service is the state, info and cue-point listener for whichever player attachPlayer
 * installs, so all of the player's callbacks come back into this class.
 */
class TritonPlayerService : Service(), BasePlayer.OnStateChangedListener, BasePlayer.OnInfoListener,
    BasePlayer.OnCuePointReceivedListener {

    /**
     * The lateinit fields are assigned in onCreate; reading any of them before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activityManager: ActivityManager
    private lateinit var notificationManager: NotificationManager
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Created non-reference-counted in onCreate, so a single release drops the lock however many
     * times applyServiceState acquired it.
     */
    private lateinit var wifiLock: WifiManager.WifiLock
    private lateinit var audioManager: AudioManager
    private lateinit var musicIntentReceiver: HeadsetReceiver

    /**
     * Set true only by state 203 in onStateChanged and false by every other code; it gates the
     * progress loop in play() and sets mediaSession.isActive.
     */
    private var isPlaying: Boolean = false
    /**
     * lastState holds the previous state code and lastLoadState the last onInfo code. Both are
     * null until the first event.
     */
    private var lastState: Int? = null
    /**
     * Written only in onInfo: 275 when buffering starts, and 276 only when a buffering-finished
     * event produced a callback.
     */
    private var lastLoadState: Int? = null

    // holds the minutes remaining until the player is stopped
    private var sleepMinutes: Int? = null

    /**
     * Backs PlayerBinder.sleepTimer. The value is null or positive, because setSleepTimer turns
     * zero and negative input into null and startSleepCountdown sets null when the count reaches
     * zero.
     */
    private val currentSleepMinutes: Int?
        get() = sleepMinutes

    /**
     * Receives the bitmap Glide loads in showNotification; showNotification hands it the current
     * builder through setBuilder before each load.
     */
    private lateinit var notificationLargeIconTarget: ArtworkTarget
    /**
     * Null until showNotification first runs; the FOREGROUND branch of applyServiceState builds
     * one with a pause action if it is still null.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * Replaced only through attachPlayer, and null until playStream or playStation has run, so
     * every use goes through a safe call.
     */
    private var player: TritonPlayer? = null
    /**
     * Read only in the fallback branch of onStateChanged to decide whether audio focus is
     * abandoned.
     */
    private var pauseReason: PauseReason = PauseReason.EXPLICIT_PAUSE

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the service.
     */
    private var progressHandler = Handler()
    /**
     * A no-op until play() replaces it, so removeCallbacks with this value before the first play
     * does nothing.
     */
    private var progressRunnable = Runnable {}

    private val timerHandler = Handler()
    /**
     * Replaced on each minute tick by startSleepCountdown; setSleepTimer removes the pending one
     * before scheduling again.
     */
    private var timerRunnable = Runnable {}

    /**
     * onBind returns this one instance, so all bound clients share its fields and its callback.
     */
    private val binder = PlayerBinder()

    /**
     * The client sets these fields before playing; notificationTitle, notificationText and the
     * artwork at artworkUrl make up the notification.
     */
    inner class PlayerBinder : Binder() {
        // stationName, stationBroadcaster and stationMount must all be non-blank or playStation
        // rejects its promise.
        var stationName: String = ""
        var stationBroadcaster: String = ""
        var stationMount: String = ""
        var notificationTitle: String = ""
        var notificationText: String = ""
        // Null or blank makes showNotification load the bundled notification_image instead.
        var artworkUrl: String? = null
        // Read only by refreshPlaying to choose between the pause and play notification button;
        // the service itself does not change it.
        var playing: Boolean = false
        // Every client event goes through safe calls on this field, so with no callback set the
        // events are dropped.
        var callback: TritonPlayerListener? = null
        // Vendor ids that all have to be consented for personalization. An empty list passes
        // containsAll, giving talpa_consent:1.
        var consentKeys: List<Int> = listOf()

        val sleepTimer: Int?
            get() = currentSleepMinutes

        // Goes through updateNotification, so the notification work is posted to the main looper
        // whatever thread calls this.
        fun refreshPlaying() {
            updateNotification(playing)
        }

        // Null, zero or a negative value clears any running timer; a positive value restarts the
        // countdown from that many minutes.
        fun setSleepTimer(minutes: Int?) {
            this@TritonPlayerService.setSleepTimer(minutes)
        }

        // Keeps the player instance, so resumePlayback can call play on it again.
        fun stopPlaybackTracking() {
            stopPlayer()
        }

        // Leads to BACKGROUND_REMOVE_NOTIFICATION: the notification goes, the Wi-Fi lock is
        // released and the service calls stopSelf.
        fun removeNotification() {
            postRemoval()
        }

        // Uses stream_url instead of the three station keys. stopProgress ends the progress loop
        // before the new player replaces the old one; no play() call is made here.
        fun playStream(uri: String) {
            val params = Bundle().apply {
                putString("stream_url", uri)
                putSerializable("targeting_params", buildTargetingParams())
            }
            stopProgress()
            // The stream_url and targeting_params keys in params are what the new TritonPlayer is
            // constructed with.
            attachPlayer(TritonPlayer(this@TritonPlayerService, params))
        }

        // The promise resolves as soon as the new player is attached, before any state event
        // arrives.
        fun playStation(promise: Promise) {
            // all arguments have to be defined
            if (stationName.isBlank() || stationBroadcaster.isBlank() || stationMount.isBlank()) {
                promise.reject(
                    "ERROR_MISSING_ARGUMENTS",
                    "Station name, broadcaster and mount have to be defined."
                )
                return
            }

            val params = Bundle().apply {
                putString("station_name", stationName)
                putString("station_broadcaster", stationBroadcaster)
                putString("station_mount", stationMount)
                putSerializable("targeting_params", buildTargetingParams())
            }

            // Stops the old player and the progress loop; attachPlayer then releases that instance
            // before replacing it.
            stopPlayer()
            attachPlayer(TritonPlayer(this@TritonPlayerService, params))
            promise.resolve(null)
        }

        fun pausePlayback() {
            // EXPLICIT_PAUSE makes the next non-playing fallback state in onStateChanged abandon
            // audio focus.
            pause(PauseReason.EXPLICIT_PAUSE)
        }

        fun resumePlayback() {
            // Restarts the 250 ms progress loop in addition to asking the player to play.
            play()
        }

        // The Long position is narrowed to Int for the player. The delayed report runs 100 ms
        // later on the caller's looper so the client sees the position after the seek; the
        // no-argument Handler needs a Looper on the calling thread.
        fun seekTo(position: Long) {
            player?.seekTo(position.toInt())
            val handler = Handler()
            handler.postDelayed({
                reportProgress()
            }, 100) // wait for seek
        }

        // Same pattern as seekTo, but the offset is relative to the current position.
        fun seekBy(offset: Long) {
            player?.seekBy(offset.toInt())
            val handler = Handler()
            handler.postDelayed({
                reportProgress()
            }, 100) // wait for seek
        }

        // After this the media session cannot be reused. onTaskRemoved calls it just before ending
        // the process, and onDestroy when the service ends.
        fun release() {
            player?.release()
            mediaSession.release()
            wifiLock.release()
        }

        // Example: consented ids [1, 2, 5] with consentKeys [2, 5] give ttag talpa_consent:1,
        // while consentKeys [2, 7] give talpa_consent:0. gdpr is fixed at 1, and gdpr_consent is
        // empty when no TC string is returned.
        private fun buildTargetingParams(): HashMap<String, String> {
            val canPersonalize = RNSelmemexModule.getConsentedVendorIds().toArrayList().containsAll(consentKeys)
            return hashMapOf(
                "dist" to getString(R.string.trap_triton_dist_key),
                "gdpr" to "1",
                "gdpr_consent" to (RNSelmemexModule.getTcString() ?: ""),
                "ttag" to "talpa_consent:${if (!canPersonalize) "0" else "1"}"
            )
        }
    }

    /**
     * Per the ACTION_HEADSET_PLUG broadcast, state 0 means unplugged, which pauses explicitly; 1
     * (plugged) and the -1 default when the extra is missing do nothing.
     */
    inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_HEADSET_PLUG) {
                val state = intent.getIntExtra("state", -1)
                when (state) {
                    0 -> pause(PauseReason.EXPLICIT_PAUSE)
                }
            }
        }
    }

    /**
     * The intent is ignored; every bind receives the same binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * The order matters: notificationManager must exist before the channel is created, and the
     * media session and receiver are set up before any client can bind.
     */
    override fun onCreate() {
        super.onCreate()
        activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // create channel for android oreo
        if (supportsChannels()) {
            createNotificationChannel()
        }

        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = wifiManager.createWifiLock(
            WifiManager.WIFI_MODE_FULL,
            "TritonPlayerService_WIFI_LOG_TAG"
        )
        // With reference counting off, repeated acquire calls from applyServiceState need only one
        // release.
        wifiLock.setReferenceCounted(false)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        notificationLargeIconTarget = ArtworkTarget(this)

        mediaSession = MediaSessionCompat(this, "TritonPlayerService_MEDIA_SESSION_TAG")
        // Lets the session receive hardware media buttons, which the callback below maps to play
        // and an explicit pause.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS)

        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                play()
            }

            override fun onPause() {
                pause(PauseReason.EXPLICIT_PAUSE)
            }
        })

        musicIntentReceiver = HeadsetReceiver()
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        // Registered once per service instance and unregistered in onDestroy.
        registerReceiver(musicIntentReceiver, filter)

        // Empty values give an empty title and text, and a blank artworkUrl makes showNotification
        // use the bundled fallback image.
        binder.notificationTitle = ""
        binder.notificationText = ""
        binder.artworkUrl = ""
    }

    /**
     * Pending progress and timer runnables are removed before binder.release, so neither runs
     * against the released player and session.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(musicIntentReceiver)
        progressHandler.removeCallbacks(progressRunnable)
        timerHandler.removeCallbacks(timerRunnable)
        binder.release()
    }

    /**
     * The actions match the intents built in buildAction. The service does not pause or play on
     * these itself; it reports TAPPED_PLAY or TAPPED_PAUSE and leaves the client to act.
     * START_STICKY lets the system recreate the service with a null intent, which the null check
     * skips.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action != null) {
            when (intent.action) {
                "AudioVideoPlayerService_ACTION_STOP" -> {
                    // Uses the same id as startForeground and postNotification, so this removes
                    // the player notification.
                    notificationManager.cancel(R.string.audio_player_service_notification_id)
                    binder.callback?.onPlayerEvent("TAPPED_PAUSE")
                }
                "AudioVideoPlayerService_ACTION_PLAY" -> binder.callback?.onPlayerEvent("TAPPED_PLAY")
                "AudioVideoPlayerService_ACTION_PAUSE" -> binder.callback?.onPlayerEvent("TAPPED_PAUSE")
            }
        }
        return START_STICKY
    }

    /**
     * The steps run in order: stop playback, release player, session and lock, drop the foreground
     * notification, stop the service, then end the whole process once the task is swiped away.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        binder.stopPlaybackTracking()
        binder.release()
        stopForeground(true)
        stopSelf()
        Process.killProcess(Process.myPid())
    }

    override fun onCuePointReceived(source: BasePlayer?, data: Bundle?) {
        // A null bundle, or a null result from CueItem.fromBundle, drops the event without a
        // callback.
        val cuePoint = data?.let { CueItem.fromBundle(it) } ?: return
        binder.callback?.onCuePoint(cuePoint)
    }

    /**
     * Every branch reports an unknown position at speed 0; only the state and the one offered
     * action differ. lastState is written at the very end, so all checks in this call compare
     * against the previous code.
     */
    override fun onStateChanged(source: BasePlayer?, playerState: Int) {
        val stateBuilder = PlaybackStateCompat.Builder()

        when (playerState) {
            // Reported to the session as paused with only ACTION_PLAY, so the session offers play
            // again after the stream completes.
            200 -> { // completed
                binder.callback?.onPlayerEvent("COMPLETED")
                isPlaying = false

                stateBuilder
                    .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY)

                binder.callback?.onEnd()
                player?.pause()
                player?.seekBy(0)
            }
            201 -> { // connecting
                binder.callback?.onPlayerEvent("CONNECTING")
                isPlaying = false

                stateBuilder
                    .setState(PlaybackStateCompat.STATE_CONNECTING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .setActions(PlaybackStateCompat.ACTION_PAUSE)

                // Skips onBuffering while a 275 is the last load code, so one buffering episode is
                // not reported twice.
                if (lastLoadState != 275) {
                    binder.callback?.onBuffering()
                }
            }
            // Example: 201 followed by 203 fires PLAYING and onPlaying, while 206 followed by 203
            // (a resume) fires neither.
            203 -> { // playing
                isPlaying = true

                // only trigger this here if the play comes from a connecting state
                // and not from resume
                if (lastState == 201
                    || lastLoadState == 275 // buffer start also goes to connecting
                    || lastState == 276
                ) {
                    binder.callback?.onPlayerEvent("PLAYING")
                    binder.callback?.onPlaying()
                }

                stateBuilder
                    .setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .setActions(PlaybackStateCompat.ACTION_PAUSE)

                // request audio focus once playback starts and pause if it is refused
                val focus = audioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
                )
                // Paused as EXPLICIT_PAUSE, so the non-playing state that follows abandons the
                // focus request.
                if (focus == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    pause(PauseReason.EXPLICIT_PAUSE)
                }
            }
            205 -> { // stopped
                binder.callback?.onPlayerEvent("STOPPED")
                isPlaying = false
                binder.callback?.onStopped()

                stateBuilder
                    .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
            }
            206 -> { // paused
                binder.callback?.onPlayerEvent("PAUSED")
                isPlaying = false
                binder.callback?.onPaused()

                stateBuilder
                    .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
            }
            else -> {
                isPlaying = false

                stateBuilder
                    .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY)

                if (pauseReason == PauseReason.EXPLICIT_PAUSE) {
                    audioManager.abandonAudioFocus(audioFocusListener)
                }
            }
        }
        val state = stateBuilder.build()
        mediaSession.setPlaybackState(state)
        // The session is active only while isPlaying is true.
        mediaSession.isActive = isPlaying
        // The mode comes from the policy function for the current player; with no player the
        // notification is kept and foreground is dropped.
        val mode = player?.let { toNotificationMode(it) } ?: NotificationMode.BACKGROUND_KEEP_NOTIFICATION
        applyServiceState(mode)
        if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            // Progress is reported at once only when 203 follows a state other than 201 and no
            // buffering start (275) is pending; otherwise the 250 ms loop started by play() provides it.
            if (lastState != 201 && lastLoadState != 275) { // do not report progress after reconnecting
                reportProgress() // immediately set the update
            }
        }
        // Recorded only after all comparisons, so the next event sees this code as the previous
        // state.
        lastState = playerState
    }

    /**
     * Only 275 and 276 are handled; all other info codes are ignored. Example: 201, then 275 (no
     * onBuffering, since 201 already sent it; lastLoadState is 275), then 276 gives onPlaying
     * because lastState is not 206.
     */
    override fun onInfo(source: BasePlayer?, info: Int, extra: Int) {
        when (info) {
            275 -> { // buffering started
                // only report that we are buffering if we haven't been before
                if (lastState != 201) {
                    binder.callback?.onBuffering()
                }
                lastLoadState = 275
            }
            276 -> { // buffering finished
                // Only a 276 after a recorded 275, or while connecting (201), produces a callback.
                // Setting lastLoadState to 276 makes repeated 276 events after a 275 silent.
                if (lastLoadState == 275
                    || lastState == 201
                ) {
                    // only report that playing if we were buffering
                    // or we are restoring from a CONNECTING state
                    if (lastState != 206) {
                        binder.callback?.onPlaying()
                    } else {
                        binder.callback?.onPaused()
                    }
                    // lastLoadState stays 275 until this line, so the 201 and 203 checks in
                    // onStateChanged see a pending buffering start.
                    lastLoadState = 276
                }
            }
        }
    }

    /**
     * Posted to the main looper so showNotification and the foreground calls run there even when a
     * binder call arrives on another thread.
     */
    private fun updateNotification(playing: Boolean) {
        Handler(Looper.getMainLooper()).post(Runnable {
            showNotification(buildAction(playing))
            val mode = player?.let { toNotificationMode(it) } ?: NotificationMode.BACKGROUND_KEEP_NOTIFICATION
            applyServiceState(mode)
        })
    }

    /**
     * Playing gives a pause icon with the stop label, which showNotification also uses to mark the
     * notification ongoing. The tap reaches onStartCommand with this action.
     */
    private fun buildAction(playing: Boolean): NotificationCompat.Action {
        val playbackState = if (playing) Playing else Stopped
        val action = when (playbackState) {
            Playing -> "AudioVideoPlayerService_ACTION_PAUSE"
            Stopped -> "AudioVideoPlayerService_ACTION_PLAY"
        }
        val intent = Intent(this, TritonPlayerService::class.java).apply { this.action = action }

        // The two actions differ, so the play and pause intents stay separate PendingIntents
        // despite the shared request code 1.
        val pendingIntent =
            PendingIntent.getService(
                applicationContext,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        return when (playbackState) {
            Playing -> {
                NotificationCompat.Action(
                    R.drawable.ic_pause,
                    resources.getString(R.string.player_notification_btn_label_stop),
                    pendingIntent
                )
            }
            Stopped -> {
                NotificationCompat.Action(
                    R.drawable.ic_play,
                    resources.getString(R.string.player_notification_btn_label_play),
                    pendingIntent
                )
            }
        }
    }

    /**
     * Transient and permanent losses are handled the same way; ducking losses and focus gains are
     * ignored.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> handleFocusLoss()
        }
    }

    /**
     * Checking for 203 skips a pause when focus is lost while the player is already paused or
     * connecting.
     */
    private fun handleFocusLoss() {
        // only pause if the player is actually playing
        player?.let { cp ->
            if (cp.state == 203) {
                // Recorded as LOST_AUDIO_FOCUS, so onStateChanged keeps the focus request when the resulting
                // state arrives.
                pause(PauseReason.LOST_AUDIO_FOCUS)
            }
        }
    }

    /**
     * Example: 2 minutes sets sleepMinutes to 2; after one minute it is 1; after the second it
     * reaches 0, and the same tick runs out the timer.
     */
    private fun setSleepTimer(minutes: Int?) {
        // reset the handler should there be an update
        // and set the sleep minutes
        timerHandler.removeCallbacks(timerRunnable)
        sleepMinutes = minutes

        if (minutes != null && minutes > 0) {
            startSleepCountdown()
        } else {
            sleepMinutes = null
        }
    }

    /**
     * Requires sleepMinutes to be non-null; setSleepTimer calls this only after storing a positive
     * value.
     */
    private fun startSleepCountdown() {
        if (sleepMinutes!! > 0) {
            // trigger every minute
            timerRunnable = Runnable {
                // decrement the minute for each update
                sleepMinutes = sleepMinutes!!.minus(1)
                startSleepCountdown()
            }

            timerHandler.postDelayed(timerRunnable, 1000 * 60)
        } else {
            // sleep timer has run out
            timerHandler.removeCallbacks(timerRunnable)
            sleepMinutes = null
            // Calls player.pause directly instead of pause(), so pauseReason and the progress loop
            // are left as they were.
            player?.pause()
            // Rebuilds the notification with the play button so it reflects the stopped playback.
            updateNotification(false)
            val mode = player?.let { toNotificationMode(it) } ?: NotificationMode.BACKGROUND_KEEP_NOTIFICATION
            applyServiceState(mode)
        }
    }

    /**
     * Posted to the main looper like updateNotification, so foreground removal runs there.
     */
    private fun postRemoval() {
        Handler(Looper.getMainLooper()).post(Runnable {
            applyServiceState(NotificationMode.BACKGROUND_REMOVE_NOTIFICATION)
        })
    }

    /**
     * The builder is stored in notificationBuilder and handed to the artwork target; both paths
     * then request FOREGROUND. The notification is ongoing only when the action carries the stop
     * label, i.e. when buildAction(true) produced it.
     */
    private fun showNotification(actions: NotificationCompat.Action) {
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The request code is the same resource id used as the notification id and channel id.
        val pendingIntent = PendingIntent.getActivity(this,
            R.string.audio_player_service_notification_id,
            launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val style = MediaStyle()

        (NotificationCompat.Builder(this, getString(R.string.audio_player_service_notification_id)))
            .setContentIntent(pendingIntent) // what to launch when user clicks the notification
            .setSmallIcon(com.sollalia.R.drawable.icon_audio)
            .addAction(actions)
            .setStyle(style.setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0))
            .setContentTitle(
                if (binder.notificationTitle.isNotBlank())
                    binder.notificationTitle
                else ""
            )
            .setContentText(
                if (binder.notificationText.isNotBlank())
                    binder.notificationText
                else ""
            )
            .setShowWhen(false)
            .setOngoing(actions.title == resources.getString(R.string.player_notification_btn_label_stop))
            .also {
                notificationBuilder = it
                // Before channels, visibility is set per notification; from API 26 the channel's
                // lockscreenVisibility applies instead.
                if (!supportsChannels()) {
                    notificationBuilder?.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                }
            }

        notificationLargeIconTarget.setBuilder(notificationBuilder)

        // obtain an image for the player
        val imageUrl = binder.artworkUrl

        // A non-blank URL loads remote artwork; null or blank falls through to the bundled image.
        if (imageUrl != null && imageUrl.isNotBlank()) {
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(notificationLargeIconTarget)
            applyServiceState(NotificationMode.FOREGROUND)
            return
        }

        // fallback notification logo on otherwise no url
        Glide.with(this)
            .asBitmap()
            .load(R.drawable.notification_image)
            .into(notificationLargeIconTarget)

        applyServiceState(NotificationMode.FOREGROUND)
    }

    /**
     * FOREGROUND takes effect only if runningAppProcesses has an entry with IMPORTANCE_FOREGROUND,
     * and the block is posted once per such entry. It promotes the service with the stored
     * notification and takes the Wi-Fi lock.
     */
    private fun applyServiceState(notificationMode: NotificationMode) {
        when (notificationMode) {
            NotificationMode.FOREGROUND -> {
                val runningProcesses = activityManager.runningAppProcesses
                if (runningProcesses != null && runningProcesses.isNotEmpty()) {
                    for (runningProcess in runningProcesses) {
                        if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            Handler(Looper.getMainLooper()).post(Runnable { // not always on main thread
                                if (notificationBuilder == null) {
                                    showNotification(buildAction(true))
                                }
                                startForeground(
                                    R.string.audio_player_service_notification_id,
                                    notificationBuilder?.build()
                                )
                                ContextCompat.startForegroundService(
                                    this,
                                    Intent(
                                        this,
                                        TritonPlayerService::class.java
                                    )
                                )
                                wifiLock.acquire()
                            })
                        }
                    }
                }
            }
            // stopForeground(false) leaves the notification showing while dropping foreground
            // priority.
            NotificationMode.BACKGROUND_KEEP_NOTIFICATION -> {
                wifiLock.release()
                stopForeground(false)
            }
            // Clearing the Glide target cancels a pending artwork load before the notification is
            // removed and the service stops itself.
            NotificationMode.BACKGROUND_REMOVE_NOTIFICATION -> {
                Glide.with(this).clear(notificationLargeIconTarget)
                wifiLock.release()
                stopForeground(true)
                stopSelf()
            }
        }
    }

    /**
     * True from API 26, where notifications need a channel.
     */
    private fun supportsChannels(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            true
        } else {
            false
        }
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        val name = resources.getString(R.string.player_notification_channel_name)
        val description = resources.getString(R.string.player_notification_channel_description)
        // Low importance posts the notification without sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(
            getString(R.string.audio_player_service_notification_id),
            name,
            importance
        )
        channel.description = description
        channel.setShowBadge(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The reason is stored before pause() so that onStateChanged reads it when the resulting state
     * code arrives.
     */
    fun pause(pauseReason: PauseReason) {
        this.pauseReason = pauseReason
        player?.pause()
        progressHandler.removeCallbacks(progressRunnable)
        // The client gets onPaused here at once, and again from the 206 branch of onStateChanged
        // when the player reports the pause.
        binder.callback?.onPaused()
    }

    fun play() {
        player?.play()
        // The runnable reposts whatever progressRunnable holds when it runs, which keeps the loop
        // going until removeCallbacks clears it.
        progressRunnable = Runnable {
            if (isPlaying) {
                reportProgress()
            }

            progressHandler.postDelayed(progressRunnable, 250) //milliseconds delay between progress updates
        }
        // The first run happens immediately on the calling thread. After that it repeats every 250
        // ms and reports only while isPlaying. It ends only through removeCallbacks in pause,
        // stopProgress, stopPlayer or onDestroy.
        progressRunnable.run()
    }

    fun stopProgress() {
        // this releases the player completely so it has to be re-prepared
        // also stops progress updates
        player?.release()
        progressHandler.removeCallbacks(progressRunnable)
    }

    fun stopPlayer() {
        // this stops the player
        // also stops progress updates
        player?.stop()
        progressHandler.removeCallbacks(progressRunnable)
    }

    fun postNotification() {
        // Re-posts the last built notification under the foreground id without rebuilding it, so
        // field changes on the binder appear only after showNotification runs.
        notificationManager.notify(R.string.audio_player_service_notification_id, notificationBuilder?.build())
    }

    private fun reportProgress() {
        val cp = player ?: return
        // The state is 1 only when the player state is 203, otherwise 0.
        val state = if (cp.state == 203) 1 else 0
        // The Date is taken at report time, so the client can tell how old the position is.
        binder.callback?.onProgress(state, cp.position, cp.duration, Date())
    }

    /**
     * The previous instance is released before the field is replaced, so the service holds at most
     * one player.
     */
    private fun attachPlayer(player: TritonPlayer?) {
        this.player?.release()
        this.player = player
        // Registering all three listeners ties every state, info and cue-point event from the new
        // player back to this service.
        player?.setOnStateChangedListener(this)
        player?.setOnInfoListener(this)
        player?.setOnCuePointReceivedListener(this)
    }

    companion object Launcher {
        /**
         * Starting before binding keeps the service running after clients unbind, until stopSelf
         * is called.
         */
        fun startAndBind(context: Context, conn: ServiceConnection) {
            context.startService(Intent(context, TritonPlayerService::class.java))
            context.bindService(
                Intent(context, TritonPlayerService::class.java),
                conn,
                Context.BIND_AUTO_CREATE
            )
        }
    }
}
