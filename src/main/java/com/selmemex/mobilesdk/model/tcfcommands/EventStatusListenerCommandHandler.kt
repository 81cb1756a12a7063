/*
 * Keeps a registry of TCF event listeners that outlives any one handler, keyed by ids drawn from a
 * shared counter. addListener registers a TcDataCallback and, when it is given a context, pushes
 * the current TC data to that listener at once. removeListener drops an id and reports through a
 * BooleanCallback whether the id was registered. notify reads the TC data once per call and hands
 * each chosen listener its own copy, carrying that listener's id.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.listener.tcf.BooleanCallback
import com.selmemex.mobilesdk.listener.tcf.TcDataCallback
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * __tcfapi addEventListener and removeEventListener. The listeners are kept in the companion, so
 * notify reaches every listener whichever handler added it.
 */
internal class EventStatusListenerCommandHandler {

    suspend fun addListener(apiVersion: Int, callback: Any?, context: Context?) {
        if (callback !is TcDataCallback) {
            return logError("__tcfapi: addEventListener unexpected callback type.")
        }
        // The counter starts at 0, so incrementAndGet makes the first id 1, and an id is not
        // handed out again after it has been removed.
        val listenerId = nextListenerId.incrementAndGet()
        listeners[listenerId] = callback
        logInfo("__tcfapi: Added event listener $listenerId (apiVersion $apiVersion).")
        // The new listener hears the current TC data at once; later changes come through notify.
        context?.let { notify(true, PrivacyCore.database, PrivacyCore.preferenceStorage, listenerId) }
    }

    fun removeListener(apiVersion: Int, callback: Any?, parameter: Any?) {
        if (callback !is BooleanCallback) {
            return logError("__tcfapi: removeEventListener unexpected callback type.")
        }
        // A listener id that was never given, or was already removed, answers false.
        callback.onFlag(listeners.remove(parameter as? Int) != null)
        logInfo("__tcfapi: Sent callback for removeEventListener (apiVersion $apiVersion).")
    }

    companion object {
        private val listeners = ConcurrentHashMap<Int, TcDataCallback>()
        private val nextListenerId = AtomicInteger()

        /** Sends the current TC data, with its listener id, to every listener or to the one given. */
        suspend fun notify(
            success: Boolean,
            databaseManager: DatabaseManager?,
            preferences: ConsentPreferences?,
            listenerId: Int? = null
        ) {
            // With no listeners registered, the TC data is not read at all.
            if (listeners.isEmpty()) return
            val tcData = TCDataHandler().getTcData(databaseManager, preferences)
            // Success is reported only when the caller passed true and the TC data could be read.
            // If the read returns null, every chosen listener receives null together with false.
            listeners.filterKeys { listenerId == null || it == listenerId }.forEach { (id, listener) ->
                listener.onTcData(tcData?.copy(listenerId = id), success && tcData != null)
            }
        }
    }
}
