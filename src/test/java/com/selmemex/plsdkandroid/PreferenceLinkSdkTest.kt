package com.selmemex.plsdkandroid

import androidx.preference.PreferenceManager
import app.network.PreferenceLinkHelper
import app.network.core.util.prefs.PreferenceKey
import com.selmemex.mobilesdk.network.BaseUrls
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus.*
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import localserver.LocalServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceLinkSdkTest {

    companion object {
        const val KEY = "pl-test-key"
        lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun startServer() {
            val data = Files.createTempDirectory("pl").toFile()
            File(data, "gdpr/app").mkdirs()
            File(data, "gdpr/app/gdpr-mobile-example.json").writeText("""{"preferenceLink":{"apiKey":"$KEY"}}""")
            server = LocalServer.start(0, data)
            System.setProperty(BaseUrls.PROPERTY, server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty(BaseUrls.PROPERTY)
        }
    }

    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun initialize() {
        PreferenceLinkHelper.networkManager = null
        PreferenceLinkHelper.preferenceStore = null
        PreferenceLinkSdk.instance.initialize(RuntimeEnvironment.getApplication()) { _, _ -> }
        prefs.edit().putString(PreferenceKey.IAB_TC_STRING.key, "TC-device")
            .putString(PreferenceKey.LAST_INTERACTION_TIME.key, "1000").commit()
    }

    private fun sync(value: Any?, key: String = KEY): Triple<PLSubjectData?, PLSynchronizationStatus, PLError?> {
        val done = CountDownLatch(1)
        var result: Triple<PLSubjectData?, PLSynchronizationStatus, PLError?>? = null
        PreferenceLinkSdk.instance.synchronize(PMSyncDataRequest(key, "email", value, mapOf("newsletter" to true))) { d, s, e ->
            result = Triple(d, s, e)
            done.countDown()
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result!!
    }

    // The server's copy of the subject, newer than the device's
    private fun saveOnServer(value: String) {
        val post = URL(server.url() + "data-api.preferencelink.com/v1/subjects").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("ApiKey", KEY)
        post.outputStream.write("""{"identifying_field":"email","email":"$value","timestamp":5000,"iab_tc_string":"TC-server","newsletter":false}""".toByteArray())
        assertEquals(200, post.responseCode)
    }

    @Test
    fun unknownSubjectIsSavedOnServer() {
        assertEquals(UPDATE_ON_SERVER, sync("new@example.com").second)
        val body = server.lastBody("/data-api.preferencelink.com/v1/subjects")
        for (part in listOf("\"email\":\"new@example.com\"", "\"identifying_field\":\"email\"", "\"timestamp\":1000",
                "\"iab_tc_string\":\"TC-device\"", "\"newsletter\":true")) {
            assertTrue(body, body.contains(part))
        }
    }

    @Test
    fun newerServerDataIsTakenLocally() {
        saveOnServer("newer@example.com")
        val (data, status) = sync("newer@example.com")
        assertEquals(UPDATE_LOCALLY, status)
        assertEquals("TC-server", prefs.getString(PreferenceKey.IAB_TC_STRING.key, null))
        assertEquals(mapOf("email" to "newer@example.com", "newsletter" to false), data!!.dataMap)
    }

    @Test
    fun secondSyncChangesNothing() {
        saveOnServer("same@example.com")
        sync("same@example.com")
        assertEquals(NOTHING_CHANGED, sync("same@example.com").second)
    }

    @Test
    fun wrongKeyFails() {
        assertEquals(Triple(null, FAILURE, PLError.FORBIDDEN_ERROR), sync("new@example.com", "wrong-key"))
    }

    @Test
    fun missingIdentifyingValueFails() {
        assertEquals(Triple(null, FAILURE, PLError.IDENTIFYING_FIELD_NOT_FOUND), sync(null))
    }
}
