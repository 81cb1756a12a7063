/*
 * Carries the settings that LRPrivacyManager.configure passes to PrivacyCore.setConfiguration.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig

/**
 * plConfiguration defaults to null and, being a var, can be assigned after construction.
 */
data class LRPrivacyManagerConfig(val appId: String, val fallbackConfiguration : Configuration, var plConfiguration : LRPreferenceLinkConfig? = null)
