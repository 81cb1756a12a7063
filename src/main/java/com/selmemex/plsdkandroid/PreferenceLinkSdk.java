/*
 * Public entry point reached through one shared instance. initialize creates the network manager
 * and preference store held in static fields of PreferenceLinkHelper, and it must run first.
 * synchronize then reads the consent strings, audit ID, config version and two timestamps saved in
 * that store. It builds a subject-data payload from them and the caller's request, and hands the
 * payload to the helper to send. Without a prior initialize the store is null, and every stored
 * value falls back to its default.
 */
package com.selmemex.plsdkandroid;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.network.PreferenceLinkHelper;
import app.network.SubjectDataNetworkManager;
import app.network.SyncCallbackAdapter;
import app.network.core.api.ApiBaseUrlHolder;
import app.network.core.storage.PreferenceStore;
import app.network.core.util.prefs.PreferenceKey;

import com.selmemex.mobilesdk.util.LogcatHandler;
import com.selmemex.plsdkandroid.callback.CompletionCallback;
import com.selmemex.plsdkandroid.callback.SynchronizationCallback;
import com.selmemex.plsdkandroid.model.PLSynchronizationSubjectData;
import com.selmemex.plsdkandroid.model.PMSubjectData;
import com.selmemex.plsdkandroid.model.PMSyncDataRequest;

import kotlin.jvm.internal.Intrinsics;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point of Preference Link SDK.
 */

public final class PreferenceLinkSdk {

    public static final PreferenceLinkSdk instance = new PreferenceLinkSdk();

    public final void initialize(Context context, CompletionCallback
            plCompletionHandlerCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(plCompletionHandlerCallback, "plCompletionHandlerCallback");
        // Each static is created only while it is still null. Later calls keep the first instances
        // and do not use their own context for them.
        if (PreferenceLinkHelper.networkManager == null) {
            ApiBaseUrlHolder apiClient = new ApiBaseUrlHolder("https://data-api.preferencelink.com/v1/");
            PreferenceLinkHelper.networkManager = new SubjectDataNetworkManager(apiClient);
        }
        if (PreferenceLinkHelper.preferenceStore == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            PreferenceLinkHelper.preferenceStore = new PreferenceStore(preferences);
        }
        // Replace all root logger handlers with the SDK's own handler. This runs on every call, so
        // repeated initialize calls still leave one; it also drops handlers other code put on the
        // root logger.
        LogcatHandler.Companion.install();
        // The callback runs on the calling thread before the log line and always reports true. The
        // Error passed with it is non-null even on success, so callers should go by the boolean.
        plCompletionHandlerCallback.onComplete(true, new Error(""));
        Logger sdkLogger = Logger.getLogger(PreferenceLinkHelper.class.getSimpleName());
        sdkLogger.log(Level.INFO, "Preference Link SDK is initialized successfully...");
    }

    public final void synchronize(PMSyncDataRequest requestData,
    SynchronizationCallback plSynchronizationResult) {
        Intrinsics.checkNotNullParameter(requestData, "requestData");
        Intrinsics.checkNotNullParameter(plSynchronizationResult, "plSynchronizationResult");
        PreferenceLinkHelper helper = PreferenceLinkHelper.INSTANCE;
        PreferenceStore store = PreferenceLinkHelper.preferenceStore;
        String iabTcString;
        // A missing store or a missing key yields an empty string, so none of these four strings
        // is ever null in the payload.
        if (store == null || (iabTcString = store.preferences.getString(PreferenceKey.IAB_TC_STRING.getKey(), null)) == null) {
            iabTcString = "";
        }
        store = PreferenceLinkHelper.preferenceStore;
        String lrTcString;
        if (store == null || (lrTcString = store.preferences.getString(PreferenceKey.LR_TC_STRING.getKey(), null)) == null) {
            lrTcString = "";
        }
        store = PreferenceLinkHelper.preferenceStore;
        String additionalConsent;
        if (store == null || (additionalConsent = store.preferences.getString(PreferenceKey.IABTCF_ADDTLCONSENT.getKey(), null)) == null) {
            additionalConsent = "";
        }
        store = PreferenceLinkHelper.preferenceStore;
        String auditId;
        if (store == null || (auditId = store.preferences.getString(PreferenceKey.LIVE_RAMP_AUDIT_ID.getKey(), null)) == null) {
            auditId = "";
        }
        store = PreferenceLinkHelper.preferenceStore;
        int configVersion;
        // A missing key gives -1 while a missing store gives 0, so these two cases produce
        // different version values.
        if (store != null) {
            configVersion = store.preferences.getInt(PreferenceKey.LIVE_RAMP_TCF_CONFIG_VERSION.getKey(), -1);
        } else {
            configVersion = 0;
        }
        store = PreferenceLinkHelper.preferenceStore;
        long lastInteractionTime;
        if (store != null) {
            // The interaction time is saved as a string. A missing key parses as 0, and a stored
            // non-numeric value makes parseLong throw NumberFormatException out of synchronize.
            String storedTime = store.preferences.getString(PreferenceKey.LAST_INTERACTION_TIME.getKey(), null);
            lastInteractionTime = Long.parseLong(storedTime == null ? "0" : storedTime);
        } else {
            lastInteractionTime = 0L;
        }
        store = PreferenceLinkHelper.preferenceStore;
        long lastSyncTime = 0L;
        // The sync time is saved as a long. A missing key yields -1 and a missing store leaves 0.
        if (store != null) {
            lastSyncTime = store.preferences.getLong(PreferenceKey.LAST_SYNC_TIME.getKey(), -1L);
        }
        // The later time goes with the request: an interaction time of 1500 and a sync time of -1
        // give 1500. The payload built below still carries only lastInteractionTime.
        long latestTime = Math.max(lastInteractionTime, lastSyncTime);
        System.out.println("PL times: last interaction time: " + lastInteractionTime + " last server consent time: " + lastSyncTime);
        System.out.println("PL times: last interaction time: " + helper.formatTime(lastInteractionTime) + ", last server consent time: " + helper.formatTime(lastSyncTime));
        PMSubjectData data = new PMSubjectData(iabTcString, lrTcString, additionalConsent, auditId, configVersion,
                lastInteractionTime, requestData.getIdentifyingValue(), requestData.getIdentifyingField());
        // The caller's callback is not invoked here. The helper receives it only inside a
        // SyncCallbackAdapter, wrapped together with the original request.
        helper.sendSubjectData(new PLSynchronizationSubjectData(requestData.getApiKey(), latestTime,
                requestData.getIdentifyingField(), requestData.getIdentifyingValue(),
                data.getRequestBody(requestData.getAdditionalData())),
                new SyncCallbackAdapter(plSynchronizationResult, requestData));
    }
}
