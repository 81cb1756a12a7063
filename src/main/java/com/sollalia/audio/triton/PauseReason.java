/*
 * Two reasons a pause is told apart by: an explicit pause, or lost audio focus.
 */
package com.sollalia.audio.triton;

public enum PauseReason {
    EXPLICIT_PAUSE, LOST_AUDIO_FOCUS
}
