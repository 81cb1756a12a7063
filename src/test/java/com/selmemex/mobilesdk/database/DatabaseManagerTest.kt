/*
 * Exercises DatabaseManager on a Robolectric application: opening the database, storing and
 * reading back a vendor list, comparing vendor id lists, queuing and uploading audit logs, and
 * storing disclosures per vendor. Each test gets its own manager. The shared
 * LRPrivacyManagerDatabase singleton is closed and cleared after every test, so the next test
 * opens a new handle. The audit log test starts a LocalServer and points the sollalia.server
 * property at it only for the length of that test.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.VendorList
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own manager bound to
     * that test's application.
     */
    private val manager = DatabaseManager(RuntimeEnvironment.getApplication())

    @After
    fun close() {
        // Clearing the instance after closing it keeps later tests from being handed the database
        // closed here.
        LRPrivacyManagerDatabase.getInstance()?.close()
        LRPrivacyManagerDatabase.setInstance(null)
    }

    @Test
    fun opensFromTheAsset() = runBlocking {
        // A newly opened database reports itself empty, yet its file already exists under the
        // application's database path.
        assertTrue(manager.isDbEmpty())
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("LRPrivacyManager.db").exists())
    }

    @Test
    fun storedVendorListComesBackWithItsSections() = runBlocking {
        // ignoreUnknownKeys lets the JSON carry keys that VendorList does not declare without
        // failing the decode.
        val gvl = Json { ignoreUnknownKeys = true }.decodeFromString<VendorList>(
            """{"vendorListVersion":42,"tcfPolicyVersion":5,"lastUpdated":"2026-01-01",
            "purposes":{"1":{"id":1,"name":"Store","description":"d"}},
            "stacks":{"2":{"id":2,"purposes":[1],"specialFeatures":[],"name":"S"}},
            "vendors":{"8":{"id":8,"name":"V","purposes":[1],"deviceStorageDisclosureUrl":"https://v/d.json"}}}"""
        )
        // This runs before saving, so the lists compared below are the ones the decoded object
        // holds after this call.
        gvl.parseVendorList()
        manager.saveVendorList(gvl)

        val stored = manager.getStoredGvl()!!
        assertEquals(42, stored.vendorListVersion)
        assertEquals(gvl.purposesList, stored.purposesList)
        assertEquals(gvl.stacksList, stored.stacksList)
        assertEquals(gvl.vendorsList, stored.vendorsList)
        // The JSON has one vendor, id 8, so exactly that id is expected.
        assertEquals(setOf(8), manager.getAllVendorIds())
    }

    @Test
    fun vendorIdListsDifferWhenTheServerOnlyAddsOrOnlyRemoves() {
        // compareLists returns true when the lists differ: an added id 21 or a removed id 10 both
        // count, while the same ids in another order do not.
        assertTrue(ListComparisonKt.compareLists(listOf(8, 10), listOf(8, 10, 21)))
        assertTrue(ListComparisonKt.compareLists(listOf(8, 10), listOf(8)))
        assertFalse(ListComparisonKt.compareLists(listOf(8, 10), listOf(10, 8)))
    }

    @Test
    fun auditLogsAreSavedListedAndSentOff() = runBlocking {
        // Port 0 lets the server take any free port, and the system property then carries its URL
        // so that the uploads below reach it.
        val server = LocalServer.start(0, File("stubs/server/data"))
        System.setProperty("sollalia.server", server.url())
        try {
            // The two logs differ only in their last argument, 1 and 2, so both are kept as
            // separate entries.
            val logs = listOf(1L, 2L).map {
                LogData("a", "d", TCStringDataRequest(cmpId = 7), 3, "Android", "tc", null, "1", "API", "app", "e", it)
            }
            logs.forEach { manager.saveAuditLog(it) }
            // Logs come back in the order they were saved.
            assertEquals(logs, manager.getAuditLogs())

            // Stored logs are deleted as they are uploaded.
            manager.checkIfAuditLogsEmpty()
            assertEquals(emptyList<LogData>(), manager.getAuditLogs())
            // The server receives one POST to a kinesis/streams/ path for each stored log, two in
            // all.
            assertEquals(2, server.requests().count { it.startsWith("POST") && it.contains("kinesis/streams/") })
        } finally {
            // This runs in finally, so a failed assertion still clears the property and stops the
            // server before later tests run.
            System.clearProperty("sollalia.server")
            server.stop()
        }
    }

    @Test
    fun disclosuresOfANewVendorAreSavedAndRead() = runBlocking {
        val first = listOf(Disclosure("id", Disclosure.Type.COOKIE, 60, "*.v", listOf(1)))
        manager.saveDisclosures(9, first)
        assertEquals(first, manager.getDisclosureDataByVendorId(9))

        val second = listOf(Disclosure("other", Disclosure.Type.WEB))
        // Saving a second list for the same vendor 9 replaces the first list instead of adding to
        // it.
        manager.saveDisclosures(9, second)
        assertEquals(second, manager.getDisclosureDataByVendorId(9))
    }
}
