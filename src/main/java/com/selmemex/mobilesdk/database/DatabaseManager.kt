/*
 * Stores and reads the consent SDK's cached data in a local database: the vendor list and its
 * parts, per-vendor disclosures, and audit logs waiting to be sent. saveVendorList replaces the
 * content of every vendor-list table from one VendorList. getStoredGvl rebuilds a VendorList from
 * the header row plus the separate tables, translating text when language is not "en". Audit logs
 * collect through saveAuditLog and are pushed out by checkIfAuditLogsEmpty, which hands each one
 * to a new AuditLogger built with the shared preferenceStorage. Most methods dereference database
 * with !!, so they need getInstance to have returned a database.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.auditlog.AuditLogger
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError

class DatabaseManager(context: Context) {
    /**
     * Shared by every method; the read paths use !! and throw NullPointerException if this is
     * null, while saveGvlToDb and deleteAuditLog use safe calls and then do nothing.
     */
    private var database: LRPrivacyManagerDatabase? = LRPrivacyManagerDatabase.getInstance(context)
    /**
     * Set once in init and passed to each AuditLogger created in sendOfflineLogs.
     */
    private var preferenceStorage: ConsentPreferences

    init {
        // Comes from the context passed to the constructor, whereas the second store below comes
        // from PrivacyCore's context.
        val defaultSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // deviceStorage is null when PrivacyCore has no context.
        val deviceStorage: SharedPreferences? =  PrivacyCore.getContext()?.applicationContext?.getSharedPreferences("com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
        preferenceStorage = ConsentPreferences(defaultSharedPreferences, deviceStorage)
    }
    /**
     * Read by the getAll readers; any value other than "en" makes them return translated copies,
     * so "de" maps each Purpose through getTranslated("de").
     */
    private var language = "en"

    //region Disclosure data storage
    suspend fun saveDisclosures(vendorId: Int, disclosure: List<Disclosure>) {
        database?.getVendorDisclosureDao()!!.updateDisclosures(vendorId, disclosure)
    }

    suspend fun getDisclosureDataByVendorId(tcfId: Int): List<Disclosure>? {
        // Null when the DAO has no row for tcfId; otherwise that row's content list.
        return database?.getVendorDisclosureDao()!!.getDisclosure(tcfId)?.content
    }

    //endregion


    //region Logs storage
    suspend fun saveAuditLog(log: LogData) {
        database?.getLogDataDao()!!.insert(log)
    }

    suspend fun getAuditLogs(): List<LogData> {
        return database?.getLogDataDao()!!.getAll()
    }

    private suspend fun deleteAuditLog(log: LogData) {
        database?.getLogDataDao()?.delete(log)
    }

    // Each stored log is removed locally before it is uploaded; failures are only logged.
    private suspend fun sendOfflineLogs(logs: List<LogData>) {
        // Each log's failure is caught inside the loop, so the remaining logs are still processed.
        logs.forEach { log ->
            try {
                deleteAuditLog(log)
                logDebug(this, "Log deleted.")
                // A new logger and client are built for every log rather than shared across the
                // loop.
                val logger = AuditLogger(log, preferenceStorage, null, this, null, null)
                val apiClient = ApiClient("https://mobile-logs.example/kinesis/streams/", null)
                logger.uploadLog(apiClient)
            } catch (e: Exception) {
                logError(this, "Deleting log failed. $e")
            }
        }
    }

    /**
     * Sends every stored log when at least one exists; an empty table leads to no upload work.
     */
    suspend fun checkIfAuditLogsEmpty() {
        val offlineLogs = getAuditLogs()
        if (offlineLogs.isNotEmpty()) {
            sendOfflineLogs(offlineLogs)
        }
    }
    //endregion


    //region datatbase prepared data
    suspend fun saveVendorList(vendorList: VendorList) {
        saveGvlToDb(vendorList)
    }

    suspend fun isDbEmpty(): Boolean {
        // Only the header table is checked, so a stored header with empty vendor or purpose tables
        // still counts as not empty.
        return database!!.getPreparedDao().getAll().isEmpty()
    }

    private suspend fun getAllVendors(): List<Vendor> = database!!.getVendorDao().getAll()

    private suspend fun getAllPurposes(): List<com.selmemex.mobilesdk.model.Purpose> =
        database!!.getPurposeDao().getAll().let {
            if (language != "en") {
                it.map { purpose -> purpose.getTranslated(language) }
            } else {
                it
            }
        }

    private suspend fun getAllSpecialPurposes(): List<SpecialPurpose> =
        database!!.getSpecialPurposeDao().getAll().let {
            if (language != "en") {
                it.map { specialPurpose -> specialPurpose.getTranslated(language) }
            } else {
                it
            }
        }

    private suspend fun getAllSpecialFeatures(): List<SpecialFeature> =
        database!!.getSpecialFeatureDao().getAll().let {
            if (language != "en") {
                it.map { specialFeature -> specialFeature.getTranslated(language) }
            } else {
                it
            }
        }

    private suspend fun getAllFeatures(): List<Feature> =
        database!!.getFeatureDao().getAllFeatures().let {
            if (language != "en") {
                it.map { feature -> feature.getTranslated(language) }
            } else {
                it
            }
        }

    private suspend fun getAllStacks(): List<Stack> = database!!.getStackDao().getAll().let {
            if (language != "en") {
                it.map { stack -> stack.getTranslated(language) }
            } else {
                it.toMutableList()
            }
        }



    /**
     * Each table is cleared before its insert, so no rows from the previous list survive; a null
     * list in vendorList leaves its table empty rather than keeping old rows.
     */
    private suspend fun saveGvlToDb(vendorList: VendorList) {
        logDebug(this, "Starting vendor list storing to database...")
        val preparedDao = database?.getPreparedDao()
        preparedDao?.deleteAll()
        preparedDao?.insert(vendorList)

        val purposeDao = database?.getPurposeDao()
        purposeDao?.deleteAll()
        purposeDao?.insertAll(vendorList.purposesList ?: emptyList())

        val featuresDao = database?.getFeatureDao()
        featuresDao?.deleteAllFeatures()
        featuresDao?.insertFeatures(vendorList.featuresList ?: emptyList())

        val specialPurposeDao = database?.getSpecialPurposeDao()
        specialPurposeDao?.deleteAll()
        specialPurposeDao?.insertAll(vendorList.specialPurposesList ?: emptyList())

        val specialFeatureDao = database?.getSpecialFeatureDao()
        specialFeatureDao?.deleteAll()
        specialFeatureDao?.insertAll(vendorList.specialFeaturesList ?: emptyList())

        val vendorDao = database?.getVendorDao()
        vendorDao?.deleteAll()
        vendorDao?.insertAll(vendorList.vendorsList ?: emptyList())

        val stacksDao = database?.getStackDao()
        stacksDao?.deleteAll()
        stacksDao?.insertAll(vendorList.stacksList ?: emptyList())

        logDebug(this, "Storing vendor list to database finished.")
    }

    internal suspend fun getStoredGvl(): VendorList? {
        // Only the first header row is used; with no header the method returns null without
        // reading the other tables.
        val vendorList = database!!.getPreparedDao().getAll().firstOrNull() ?: return null

        // The header's own lists are overwritten with whole-table reads, so they hold every stored
        // row, translated according to language.
        vendorList.vendorsList = getAllVendors()
        vendorList.featuresList = getAllFeatures()
        vendorList.purposesList = getAllPurposes()
        vendorList.specialFeaturesList = getAllSpecialFeatures()
        vendorList.specialPurposesList = getAllSpecialPurposes()
        vendorList.stacksList = getAllStacks()

        return vendorList
    }

    suspend fun getGvlVersion(): Int? {
        // Null when no vendor list has been saved.
        return database!!.getPreparedDao().getAll().firstOrNull()?.vendorListVersion
    }

    internal suspend fun getAllVendorIds(): Set<Int> {
        // Converting to a set drops duplicates, so ids [3, 3, 7] become {3, 7}.
        return database!!.getVendorDao().getAllIds().toSet()
    }
    //endregion

}
