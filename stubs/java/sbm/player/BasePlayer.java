/*
 * Stands in for the Triton player SDK's media player base class (no registry serves the SDK; one
 * class here for both the SDK's MediaPlayer, whose listeners the service implements, and the
 * BasePlayer that SbmPlayer extends): player state codes (200 completed, 201 connecting, 202 error,
 * 203 playing, 204 released, 205 stopped, 206 paused) with their listeners, info and cue-point
 * listeners, position and seeking, and the connection life cycle its players fill in.
 */
package sbm.player;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public abstract class BasePlayer {

    public interface OnCuePointReceivedListener {
        void onCuePointReceived(BasePlayer source, Bundle cuePoint);
    }

    /** Info codes: 275 buffering started, 276 buffering completed. */
    public interface OnInfoListener {
        void onInfo(BasePlayer source, int info, int extra);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BasePlayer source, int state);
    }

    // What was last asked of the player (a request code), apart from the player state below
    protected static final int REQUEST_PLAY = 2002;
    private static final int REQUEST_PAUSE = 2003;
    private static final int REQUEST_STOP = 2004;
    private static final int REQUEST_RELEASE = 2005;

    protected int state;
    private int playerState = 205;
    private final Bundle settings;
    private OnCuePointReceivedListener cuePointListener;
    private OnStateChangedListener stateListener;
    private long position;
    private long playingSince;

    protected BasePlayer(Context context, Bundle settings) {
        this.settings = settings;
    }

    public Bundle getSettings() {
        return settings;
    }

    protected abstract String getPlayerName();

    protected abstract void startConnection();

    protected abstract void onPause();

    /** After a paused player plays again. */
    protected void onResume() {
    }

    protected abstract void stopConnection();

    protected abstract void releaseConnection();

    protected abstract void onError(int reason);

    public abstract boolean isPaused();

    protected abstract boolean isSeekable();

    public abstract boolean isLive();

    public abstract int getMaxPosition();

    public abstract int getDuration();

    public final void play() {
        state = REQUEST_PLAY;
        if (isPaused()) {
            setState(203);
            onResume();
        } else if (playerState != 201 && playerState != 203) {
            startConnection();
        }
    }

    public final void pause() {
        state = REQUEST_PAUSE;
        onPause();
    }

    public final void stop() {
        state = REQUEST_STOP;
        stopConnection();
    }

    public final void release() {
        state = REQUEST_RELEASE;
        releaseConnection();
    }

    public final int getState() {
        return playerState;
    }

    /** Milliseconds played, moved by the seeks. */
    public final int getPosition() {
        return (int) (playerState == 203 ? position + SystemClock.elapsedRealtime() - playingSince : position);
    }

    public final void seekTo(int position) {
        if (isSeekable()) {
            this.position = Math.max(0, Math.min(position, getMaxPosition()));
            playingSince = SystemClock.elapsedRealtime();
        }
    }

    public final void seekBy(int offset) {
        seekTo(getPosition() + offset);
    }

    public final void setOnCuePointReceivedListener(OnCuePointReceivedListener listener) {
        cuePointListener = listener;
    }

    /** Nothing here buffers, so no info code is ever reported. */
    public final void setOnInfoListener(OnInfoListener listener) {
    }

    public final void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    protected final void setState(int newState) {
        position = getPosition();
        playingSince = SystemClock.elapsedRealtime();
        playerState = newState;
        Log.d(getPlayerName(), "state " + newState);
        if (stateListener != null) stateListener.onStateChanged(this, newState);
    }

    protected final void onMessage(Bundle message) {
        if (cuePointListener != null) cuePointListener.onCuePointReceived(this, message);
    }
}
