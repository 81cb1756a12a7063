package com.selmemex.mobilesdk.consent.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless, so one shared instance serves every switch.
 */
final class MoveTouchListener implements View.OnTouchListener {
    public static final MoveTouchListener instance = new MoveTouchListener();

    // Consumes move events so the switch only reacts to taps
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes a move before the switch sees it; other events and
        // a null event return false and pass through.
        return motionEvent != null && motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    }
}
