/*
 * Stands in for the Triton player SDK's station and stream player (no registry serves the SDK).
 * A plain renderer: it makes no sound, but moves through the player states as its settings allow:
 * a station (station_name, station_broadcaster, station_mount) or a stream_url (http or https)
 * connects and plays, anything else is an error. A station also opens its SBM (side-band metadata)
 * stream with SbmPlayer while it plays and reports that stream's cue points as its own.
 */
package sbm.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selmemex.mobilesdk.network.BaseUrls;

import sbm.util.LogTags;

public final class TritonPlayer extends BasePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SbmPlayer sbmPlayer;

    public TritonPlayer(Context context, Bundle settings) {
        super(context, settings);
        if (isLive()) {
            settings.putString("sbm_url", BaseUrls.rebase("https://sbm.player.example/sbm?sbmid=" + SbmPlayer.generateId()));
            sbmPlayer = new SbmPlayer(context, settings);
            sbmPlayer.setOnCuePointReceivedListener((source, cuePoint) -> onMessage(cuePoint));
        }
    }

    @Override
    protected String getPlayerName() {
        return LogTags.create("TritonPlayer");
    }

    @Override
    protected void startConnection() {
        setState(201);
        // connected on the next turn of the main loop, as a player's own thread would report it
        handler.post(() -> {
            setState(isValid() ? 203 : 202);
            onResume();
        });
    }

    @Override
    protected void onResume() {
        if (sbmPlayer != null && getState() == 203) sbmPlayer.play();
    }

    private boolean isValid() {
        Bundle settings = getSettings();
        if (isLive()) {
            return !TextUtils.isEmpty(settings.getString("station_name"))
                    && !TextUtils.isEmpty(settings.getString("station_broadcaster"))
                    && !TextUtils.isEmpty(settings.getString("station_mount"));
        }
        Uri uri = Uri.parse(settings.getString("stream_url"));
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && !TextUtils.isEmpty(uri.getHost());
    }

    @Override
    protected void onPause() {
        if (getState() != 201 && getState() != 203) return;
        handler.removeCallbacksAndMessages(null);
        setState(206);
        if (sbmPlayer != null) sbmPlayer.stop();
    }

    @Override
    protected void stopConnection() {
        handler.removeCallbacksAndMessages(null);
        setState(205);
        if (sbmPlayer != null) sbmPlayer.stop();
    }

    @Override
    protected void releaseConnection() {
        handler.removeCallbacksAndMessages(null);
        setState(204);
        if (sbmPlayer != null) sbmPlayer.release();
    }

    @Override
    protected void onError(int reason) {
    }

    @Override
    public boolean isPaused() {
        return getState() == 206;
    }

    @Override
    protected boolean isSeekable() {
        return !isLive();
    }

    /** A station is live; a stream URL is not. */
    @Override
    public boolean isLive() {
        return getSettings().getString("stream_url") == null;
    }

    @Override
    public int getMaxPosition() {
        return isLive() ? 0 : Integer.MAX_VALUE;
    }

    /** Unknown (0): nothing here reads the media. */
    @Override
    public int getDuration() {
        return 0;
    }
}
