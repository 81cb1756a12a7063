/*
 * Builds a daily-active-user log record from stored consent preferences and configuration when the
 * object is constructed, and posts it when sendDau is called. Unlike AuditLogger, it creates its
 * event without sending it, and failed uploads are only logged, not saved. A successful upload
 * raises DAU_LOG_SENT. When the consent string is not empty, it also stores the current day of the
 * year in the preferences passed to sendDau.
 */
package com.selmemex.mobilesdk.auditlog

import android.os.Build
import com.selmemex.mobilesdk.ConfigurationProvider
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.mobilesdk.model.DauData
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import java.util.Calendar
import java.util.UUID

internal class DauLogger(
		private val consentPreferences: ConsentPreferences?,
		private val sdkConfig: ConfigurationProvider?,
		databaseManager: DatabaseManager?,
		private val vendorList: VendorList?
) {

	private val dauLog: DauLog = createDauLog()

	private fun createDauLog(): DauLog {
		val auditId = consentPreferences?.selmeMexAuditId.orEmpty()
		val model = Build.MODEL
		// Unlike the audit logger's 0 default, a missing version becomes an empty string here.
		val configurationVersion = sdkConfig?.configuration?.configurationVersion?.toString().orEmpty()
		val appId = sdkConfig?.configuration?.appId.orEmpty()
		val tcString = consentPreferences?.tcString.orEmpty()
		val customTcString = consentPreferences?.selmeMexTcString.orEmpty()
		val gdprApplies = consentPreferences?.gdprApplies
		val event = EventRecorder.createEvent(tcString, customTcString, vendorList, sdkConfig, gdprApplies, forDau = true)
		val data = DauData(auditId, model, configurationVersion, "Android", event.toString(), appId, tcString, customTcString, 1.toString(), TimeProvider.now().time)
		return DauLog(UUID.randomUUID().toString(), data)
	}

	/**
	 * The consentPreferences parameter shadows the constructor field, so the day is written to
	 * whatever instance the caller passes now.
	 */
	suspend fun sendDau(apiClient: ApiClient, consentPreferences: ConsentPreferences?) {
		try {
			val res = apiClient.logsService.postDauLog(dauLog)
			if (res.isSuccessful) {
				logDebug("DAU log upload success. Log data: ${dauLog.data}")
				logDebug("DAU log upload success. Response data: $res")
				// The event fires before the day is stored, and it fires even when the day is not
				// stored.
				PrivacyCore.notifyEvent(ConsentEvent.DAU_LOG_SENT)
				if (dauLog.data.consentString.isNotEmpty()) {
					// Store the day of the year on which the DAU log was sent
					consentPreferences?.dailyActiveUsers = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
				}
			} else {
				logError("DAU log upload fail. Log data: $dauLog")
				logError("DAU log upload fail. Status code: ${res.code()}")
			}
		} catch (ex: Exception) {
			logError("DAU log upload fail. Log data: $dauLog")
			logError("DAU log upload fail. Response data: ${ex.message}")
		}
	}
}
