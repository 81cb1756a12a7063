package com.selmemex.mobilesdk.audit;

import android.view.MotionEvent;
import android.view.View;

final class MoveEventTouchListener implements View.OnTouchListener {
    public static final MoveEventTouchListener INSTANCE = new MoveEventTouchListener();

    // Consumes move events so the switch cannot be dragged
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Down and up return false, so the switch still toggles on tap.
        return event != null && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }
}
