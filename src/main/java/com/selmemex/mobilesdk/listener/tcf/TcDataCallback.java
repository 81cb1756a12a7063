package com.selmemex.mobilesdk.listener.tcf;

import com.selmemex.mobilesdk.model.tcfcommands.TCData;

/**
 * Receives TCF data; success tells whether the command itself succeeded.
 */
public interface TcDataCallback {

    /**
     * Returns the TCF data
     *
     * @param tcData the TCData object
     * @param success `true` if command succeeded, `false` otherwise
     */
    void onTcData(TCData tcData, boolean success);
}
