/*
 * Callbacks for playback changes, cue points, player event strings, and progress carrying state,
 * position, duration and a date.
 */
package com.sollalia.audio.triton;

import java.util.Date;

public interface TritonPlayerListener {
    void onBuffering();

    void onCuePoint(CueItem cuePoint);

    void onEnd();

    void onPaused();

    void onPlayerEvent(String info);

    void onPlaying();

    void onProgress(int state, int position, int duration, Date date);

    void onStopped();
}
