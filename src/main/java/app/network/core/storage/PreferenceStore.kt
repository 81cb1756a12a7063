/*
 * Wraps the SharedPreferences that SyncCallbackAdapter writes its sync results into.
 */
package app.network.core.storage

import android.content.SharedPreferences

class PreferenceStore(@JvmField val preferences: SharedPreferences)
