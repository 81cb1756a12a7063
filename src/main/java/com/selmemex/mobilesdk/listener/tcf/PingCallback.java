package com.selmemex.mobilesdk.listener.tcf;

import com.selmemex.mobilesdk.model.tcfcommands.PingReturn;

/**
 * Receives the ping result as one PingReturn, with no error argument.
 */
public interface PingCallback {

    /**
     * Returns the ping result
     *
     * @param pingReturn the PingReturn object
     */
    void onPing(PingReturn pingReturn);
}
