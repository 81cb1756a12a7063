package com.selmemex.mobilesdk.listener;

import com.selmemex.mobilesdk.SdkError;
import com.selmemex.mobilesdk.model.configuration.Configuration;

/**
 * Receives a loaded configuration, or the error that prevented loading it.
 */
public interface ConfigurationCallback {

    /**
     * Receives a configuration
     *
     * @param configuration an instance of Configuration
     * @param error an error if any occurs
     */
    void onConfiguration(Configuration configuration, SdkError error);
}
