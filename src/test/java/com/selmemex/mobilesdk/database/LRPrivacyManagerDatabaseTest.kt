package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.VendorList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LRPrivacyManagerDatabaseTest {
    private val db = LRPrivacyManagerDatabase.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun close() {
        db.close()
        LRPrivacyManagerDatabase.setInstance(null)
    }

    @Test
    fun opensFromTheAsset() = runBlocking {
        assertTrue(db.getPreparedDao().getAll().isEmpty())
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("LRPrivacyManager.db").exists())
    }

    @Test
    fun storedVendorListComesBackWithItsSections() = runBlocking {
        val gvl = Json { ignoreUnknownKeys = true }.decodeFromString<VendorList>(
            """{"vendorListVersion":42,"tcfPolicyVersion":5,"lastUpdated":"2026-01-01",
            "purposes":{"1":{"id":1,"name":"Store","description":"d"}},
            "stacks":{"2":{"id":2,"purposes":[1],"specialFeatures":[],"name":"S"}},
            "vendors":{"8":{"id":8,"name":"V","purposes":[1],"deviceStorageDisclosureUrl":"https://v/d.json"}}}"""
        )
        gvl.parseVendorList()
        db.getPreparedDao().insert(gvl)
        db.getLogDao().insertAll(gvl.purposesList!!)
        db.getVendorDao().insertAll(gvl.stacksList!!)
        db.getStatusDao().insertAll(gvl.vendorsList!!)

        assertEquals(42, db.getPreparedDao().getAll().single().vendorListVersion)
        assertEquals(gvl.purposesList, db.getLogDao().getAll())
        assertEquals(gvl.stacksList, db.getVendorDao().getAll())
        assertEquals(gvl.vendorsList, db.getStatusDao().getAll())
        assertEquals(listOf(8), db.getStatusDao().getAllIds())
    }

    @Test
    fun auditLogsAreSavedListedAndDeleted() = runBlocking {
        val logs = listOf(1L, 2L).map {
            LogData("a", "d", TCStringDataRequest(cmpId = 7), 3, "Android", "tc", null, "1", "API", "app", "e", it)
        }
        logs.forEach { db.getAccountDao().insert(it) }
        assertEquals(logs, db.getAccountDao().getAll())

        db.getAccountDao().delete(logs[0])
        assertEquals(listOf(logs[1]), db.getAccountDao().getAll())
    }

    @Test
    fun disclosuresOfANewVendorAreSavedAndRead() = runBlocking {
        val first = listOf(Disclosure("id", Disclosure.Type.COOKIE, 60, "*.v", listOf(1)))
        db.getCookieDao().updateDisclosures(9, first)
        assertEquals(first, db.getCookieDao().getDisclosure(9)?.content)

        val second = listOf(Disclosure("other", Disclosure.Type.WEB))
        db.getCookieDao().updateDisclosures(9, second)
        assertEquals(second, db.getCookieDao().getDisclosure(9)?.content)
    }
}
