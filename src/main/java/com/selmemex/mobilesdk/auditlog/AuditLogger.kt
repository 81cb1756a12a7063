/*
 * Builds one audit log record when the object is constructed, then uploads it on request, keeping
 * it in the local database if the upload fails. The record either wraps the caller's log data or
 * is assembled from stored consent preferences, SDK configuration and the decoded consent string.
 * In that second case an event is also created and sent during construction. Each record gets a
 * fresh random UUID. uploadLog posts it, and both error responses and thrown exceptions go to
 * handleLogUploadFail.
 */
package com.selmemex.mobilesdk.auditlog

import android.os.Build
import com.selmemex.mobilesdk.ConfigurationProvider
import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.tcstring.TcString
import com.selmemex.mobilesdk.tcstring.TcStringDecoder
import com.selmemex.mobilesdk.util.ConsentUtils
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import java.util.UUID

internal class AuditLogger(
		private val logData: LogData?,
		private val consentPreferences: ConsentPreferences?,
		private val sdkConfig: ConfigurationProvider?,
		private val logDatabase: DatabaseManager?,
		private val vendorList: VendorList?,
		private val eventOrigin: EventOrigin?
) {

	/**
	 * Runs during construction, so the event side effects in createAuditLog happen even if
	 * uploadLog is never called.
	 */
	private val auditLog: AuditLog = createAuditLog()

	// Uses the given log data, or builds it from the current consent state
	private fun createAuditLog(): AuditLog {
		val data = if (this.logData != null) this.logData else {
			val auditId = consentPreferences?.selmeMexAuditId.orEmpty()
			val model = Build.MODEL
			// A missing configuration gives version 0.
			val configurationVersion = sdkConfig?.configuration?.configurationVersion ?: 0
			val tcString = consentPreferences?.tcString.orEmpty()
			val customTcString = consentPreferences?.selmeMexTcString.orEmpty()
			// An empty string skips decoding, so the request part becomes null through
			// toTcStringRequest.
			val tcStringModel = if (tcString.isNotEmpty()) TcStringDecoder().decode(tcString) else null
			val appId = sdkConfig?.configuration?.appId.orEmpty()
			val gdprApplies = consentPreferences?.gdprApplies
			// forDau = false marks this as an audit event, while DauLogger passes true.
			val event = EventRecorder.createEvent(tcString, customTcString, vendorList, sdkConfig, gdprApplies, forDau = false)
			EventRecorder.sendEvent(event, consentPreferences)
			// A null eventOrigin still produces the text "null" through Kotlin's nullable
			// toString.
			LogData(auditId, model, tcStringModel.toTcStringRequest(), configurationVersion, "Android", tcString, customTcString, 1.toString(), eventOrigin.toString(), appId, event.toString(), TimeProvider.now().time)
		}
		return AuditLog(UUID.randomUUID().toString(), data)
	}

	/**
	 * A null model maps to a null request and skips the conversion.
	 */
	private fun TcString?.toTcStringRequest(): TCStringDataRequest? = this?.let { ConsentUtils.toTcStringDataRequest(it) }

	suspend fun uploadLog(apiClient: ApiClient) {
		try {
			val res = apiClient.logsService.postAuditLog(auditLog)
			if (res.isSuccessful) {
				logDebug("Log upload success. Log data: $auditLog")
				logDebug("Log upload success. Response data: $res")
			} else {
				handleLogUploadFail("message: ${res.message()}, error code: ${res.code()}")
			}
		} catch (ex: Exception) {
			// A null exception message becomes the text "null".
			handleLogUploadFail(ex.message.toString())
		}
	}

	private suspend fun handleLogUploadFail(responseError: String) {
		logError("Log upload fail. Log data: $auditLog, saving log to database")
		logError("Log upload fail. Response data: $responseError, saving log to database")
		// Only the data is saved, not the UUID wrapper, and nothing is stored when logDatabase is
		// null.
		logDatabase?.saveAuditLog(auditLog.data)
	}
}
