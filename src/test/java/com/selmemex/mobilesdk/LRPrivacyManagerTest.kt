/*
 * Drives the consent SDK end to end against a LocalServer that serves files from
 * stubs/server/data, or from a temporary copy a test may edit. The server's URL is published
 * through BaseUrls.PROPERTY. Each test begins with a cleared PrivacyCore and a listener that
 * gathers events and errors; start then configures and initializes the SDK and waits for its
 * status. waitFor polls with a deadline while advancing the main looper, because callbacks arrive
 * from background work and from posted tasks. The clock offset and the server are reset after
 * every test, since the TimeProvider instance outlives a test.
 */
package com.selmemex.mobilesdk

import android.os.Looper
import android.preference.PreferenceManager
import android.app.Activity
import androidx.startup.InitializationProvider
import com.facebook.react.bridge.ReactApplicationContext
import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.rnlib.RNSelmemexModule
import com.selmemex.mobilesdk.event.ConsentEventListener
import com.selmemex.mobilesdk.listener.ConfigurationCallback
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.listener.VendorListCallback
import com.selmemex.mobilesdk.listener.tcf.BooleanCallback
import com.selmemex.mobilesdk.listener.tcf.PingCallback
import com.selmemex.mobilesdk.listener.tcf.TcDataCallback
import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.ConsentDataConfiguration
import com.selmemex.mobilesdk.model.tcfcommands.PingReturn
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.network.BaseUrls
import app.network.PreferenceLinkHelper
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus.*
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import java.lang.reflect.Modifier
import java.util.concurrent.CopyOnWriteArrayList
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LRPrivacyManagerTest {
    companion object {
        // PrivacyCore is one object for the whole process: each test (and restart) starts it afresh
        fun resetPrivacyCore() {
            // Final fields are left alone, as is loadState; every other field is cleared, Booleans
            // to false and the rest to null.
            PrivacyCore::class.java.declaredFields.filter { !Modifier.isFinal(it.modifiers) && it.name != "loadState" }.forEach {
                it.isAccessible = true
                if (it.type == Boolean::class.javaPrimitiveType) it.setBoolean(PrivacyCore, false) else it.set(PrivacyCore, null)
            }
        }
    }

    private lateinit var server: LocalServer
    /**
     * Events and SdkErrors share one list, so tests look errors up in it by value.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private val statuses = CopyOnWriteArrayList<Pair<Boolean, SdkError?>>()

    @Before
    fun setUp() {
        server = LocalServer.start(0, File("stubs/server/data"))
        System.setProperty(BaseUrls.PROPERTY, server.url())
        resetCore()
    }

    private fun resetCore() {
        statuses.clear()
        events.clear()
        resetPrivacyCore()
        LRPrivacyManager.setLRPrivacyManagerCallback(object : ConsentEventListener {
            override fun onConsentEvent(event: ConsentEvent) { events.add(event) }
            override fun onError(error: SdkError) { events.add(error) }
        })
    }

    @After
    fun tearDown() {
        // The clock is put back first, since TimeProvider's instance is shared by every test in
        // the process.
        clockOffset(0)
        server.stop()
        System.clearProperty(BaseUrls.PROPERTY)
    }

    private fun start(appId: String = "demo-app") {
        // The manager gets the appId under test and a Configuration whose appId is "fallback";
        // initializeLoadsStoresAndServesTheData expects the served "demo-app" back instead.
        LRPrivacyManager.configure(LRPrivacyManagerConfig(appId, Configuration(appId = "fallback")))
        LRPrivacyManager.initialize(RuntimeEnvironment.getApplication()) { ok, error -> statuses.add(ok to error) }
        // Returns after the first status; tests call statuses.single() to check that exactly one
        // came.
        waitFor { statuses.isNotEmpty() }
    }

    private fun waitFor(condition: () -> Boolean) {
        // A 15 s deadline; the final assert turns a timeout into a failure labelled "timed out"
        // instead of carrying on with a false condition.
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            // The main looper's clock moves too, so delays posted there run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives background threads time alongside the looper's simulated time.
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun vendorList(): Pair<VendorList?, SdkError?> {
        var answer: Pair<VendorList?, SdkError?>? = null
        LRPrivacyManager.getGlobalVendorList(VendorListCallback { vendors, error -> answer = vendors to error })
        // The !! requires the callback to have run before getGlobalVendorList returns; an answer
        // posted for later would throw here.
        return answer!!
    }

    private fun configuration(): Pair<Configuration?, SdkError?> {
        var answer: Pair<Configuration?, SdkError?>? = null
        LRPrivacyManager.getConfiguration(ConfigurationCallback { configuration, error -> answer = configuration to error })
        return answer!!
    }

    // A consent call, and its one answer: success
    private fun consent(call: (StatusCallback) -> Unit) {
        val done = CopyOnWriteArrayList<Boolean>()
        call(StatusCallback { ok, _ -> done.add(ok) })
        waitFor { done.isNotEmpty() }
        // Exactly one answer, and it must be true; a false, or a second answer already in the
        // list, fails.
        assertEquals(listOf(true), done)
    }

    private fun acceptAll() = consent { LRPrivacyManager.acceptAll(it) }

    @Test
    fun initializeLoadsStoresAndServesTheData() {
        LRPrivacyManager.setLanguage("nl")
        start()
        assertEquals(true to null, statuses.single())
        // LOADED may come after the status, so it is waited for separately.
        waitFor { ConsentEvent.LOADED in events }
        assertEquals("demo-app", configuration().first?.appId)
        // Initializing must create this file in the app's files directory.
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("gdpr-mobile-sdk.json").exists())
        // Purpose 1 must carry a Dutch entry in its languageMap.
        val purpose = vendorList().first!!.purposesList!!.first { it.id == 1 }
        assertEquals("Informatie op een apparaat opslaan en/of openen", purpose.languageMap!!["nl"]!!.name)
        assertTrue(runBlocking { PrivacyCore.database!!.getStoredGvl() }!!.vendorsList!!.isNotEmpty())
    }

    @Test
    fun aRestartWithStoredConsentReportsTheTcStringLoaded() {
        start()
        acceptAll()
        // resetCore clears only PrivacyCore's fields and the lists. Files and preferences written
        // by the first start stay, so the second start finds the stored consent and reports
        // TC_LOADED.
        resetCore()
        start()
        waitFor { ConsentEvent.LOADED in events }
        assertTrue(ConsentEvent.TC_LOADED in events)
    }

    @Test
    fun theBundledFilesServeALanguageChangeAndAFirstStartWithoutTheVendorList() {
        // The server now serves a temporary copy without vendor-list.json, so the list cannot come
        // from the server.
        File(restartServer(), "vendor-list.json").delete()
        start()
        assertEquals(true to null, statuses.single())
        LRPrivacyManager.setLanguage("nl")
        val purposes = vendorList().first!!.purposesList!!
        // 212 is also the version in the served file, which the foreground test changes to 213.
        assertEquals(212, vendorList().first!!.vendorListVersion)
        assertEquals("Informatie op een apparaat opslaan en/of openen", purposes.first { it.id == 1 }.languageMap!!["nl"]!!.name)
    }

    @Test
    fun dataCallsBeforeReadyFail() {
        // Before start, the getters answer at once, each with its own error and no data.
        assertEquals(null to SdkError("Configuration can not be fetched until SDK is ready."), configuration())
        assertEquals(null to SdkError("Error while fetching global vendor list. SDK not ready yet."), vendorList())
    }

    @Test
    fun missingAppIdReportsItsError() {
        start("")
        assertEquals(false to SdkError("No appId provided!"), statuses.single())
        // The same error reaches the event listener as well as the status callback.
        waitFor { SdkError("No appId provided!") in events }
    }

    @Test
    fun unknownAppIdWithNoStoredConfigurationReportsItsError() {
        start("unknown-app")
        assertEquals(false to SdkError("Failed to validate. Provide valid appId!"), statuses.single())
        // Nothing is stored and no configuration is served for this appId, so validation fails;
        // the request shows that the configuration is fetched from
        // gdpr/<appId>/gdpr-mobile-example.json.
        assertTrue(server.requests().contains("GET /gdpr-wrapper.cmp.example/gdpr/unknown-app/gdpr-mobile-example.json"))
    }

    @Test
    fun languageFallsBackToTheDefaultWhenNotSupported() {
        start()
        LRPrivacyManager.setLanguage("nl-BE")
        // "nl-BE" is kept as given, while "fr" becomes "en", the default.
        assertEquals("nl-BE", LRPrivacyManager.currentLocale())
        LRPrivacyManager.setLanguage("fr")
        assertEquals("en", LRPrivacyManager.currentLocale())
    }

    @Test
    fun consentStateAndListenersAfterAcceptAll() {
        start()
        val strings = CopyOnWriteArrayList<String>()
        LRPrivacyManager.setConsentStringUpdateCallback(object : ConsentListener {
            override fun onConsentUpdated(tcString: String) { strings.add(tcString) }
            override fun onTcfUpdated(tcString: String) { strings.add(tcString) }
        })
        acceptAll()
        // Exactly two strings are expected, the IAB string first and then the LR string; a missing
        // or repeated call changes the list.
        assertEquals(listOf(LRPrivacyManager.IABTCString, LRPrivacyManager.LRTCString), strings)
        assertEquals(ConsentRatesEvent.ACCEPT_ALL, LRPrivacyManager.getConsentType())
        assertTrue(LRPrivacyManager.consentData!!.vendorsAllowed!!.contains(8))
        assertEquals(true, LRPrivacyManager.checkConsent(listOf(VendorData(8)))!!.single().consent)
        val auditId = LRPrivacyManager.getAuditId()
        LRPrivacyManager.resetAuditId()
        // resetAuditId must yield a different id and tell the listener with AUDIT_ID_CHANGED.
        assertNotEquals(auditId, LRPrivacyManager.getAuditId())
        assertTrue(ConsentEvent.AUDIT_ID_CHANGED in events)
    }

    @Test
    fun theConsentUiHelperCountsOnlyTheCurrentVendorListsPurposes() {
        val helper = ConsentHelper.INSTANCE
        // The second vendor list, with only purpose 1, replaces the first, which also had purpose
        // 2.
        for (purposes in listOf(listOf(1, 2), listOf(1))) {
            helper.reset()
            helper.setVendorList(VendorList().apply { vendorsList = listOf(Vendor(8, purposes = purposes)) })
            helper.initialize()
        }
        helper.purposesAllowed.add(1)
        // This can be true only if purpose 2 from the replaced list is no longer counted, since
        // only purpose 1 is allowed.
        val allowed = helper.allSpecialFeaturesAllowed()
        // The shared helper is restored before asserting, so a failure cannot carry over into
        // other tests.
        helper.purposesAllowed.remove(1)
        helper.reset()
        assertTrue(allowed)
    }

    @Test
    fun outsideTheGdprCountriesAConsentKeepsGdprAppliesAtZero() {
        // A served country of "US" places the device outside the GDPR countries.
        File(restartServer(), "geolocation.json").writeText("{\"country\": \"US\"}")
        start()
        // A default of -1 tells a missing key apart from a stored 0.
        val gdprApplies = { PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("IABTCF_gdprApplies", -1) }
        assertEquals(0, gdprApplies())
        acceptAll()
        assertEquals(0, gdprApplies())
    }

    @Test
    fun reactNativeBridgeGivesTheConsentAfterAcceptAll() {
        // The module is built first; its static getters must then mirror the manager's TC string
        // and allowed vendors.
        RNSelmemexModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        start()
        acceptAll()
        assertEquals(LRPrivacyManager.IABTCString, RNSelmemexModule.getTcString())
        // The vendor ids must match in order, as a list, not just as a set.
        assertEquals(LRPrivacyManager.consentData!!.vendorsAllowed!!.toList(), RNSelmemexModule.getConsentedVendorIds().toArrayList())
    }

    @Test
    fun preferencesArePersistedClearedAndRestored() {
        start()
        acceptAll()
        val tcString = LRPrivacyManager.IABTCString
        LRPrivacyManager.persistSharedPreference()
        LRPrivacyManager.clearSharedPreference()
        // clearSharedPreference empties the string; restore must bring back the exact value that
        // was persisted.
        assertNull(LRPrivacyManager.IABTCString)
        LRPrivacyManager.restoreSharedPreference()
        assertEquals(tcString, LRPrivacyManager.IABTCString)
    }

    @Test
    fun rebuildingTheStorageBeforeAnyConsentStoresNoString() {
        start()
        PrivacyCore.consentManager!!.recreateStorage()
        // With no consent given yet, rebuilding the storage must not produce a TC string.
        assertNull(LRPrivacyManager.IABTCString)
    }

    @Test
    fun disclosuresAreFetchedThenServedFromTheDatabase() {
        start()
        val fetched = runBlocking { PrivacyCore.getDisclosureData(8) }
        assertTrue(fetched!!.isNotEmpty())
        server.stop()
        Thread.sleep(500)
        // The server is down, so an equal answer for vendor 8 shows that it came from the
        // database.
        assertEquals(fetched, runBlocking { PrivacyCore.getDisclosureData(8) })
    }

    @Test
    fun comingBackToTheForegroundRefreshesSilently() {
        val data = restartServer()
        // Android's part of starting the process: the manifest's startup provider
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        start()
        // Pausing and stopping the only activity sends the app to the background; idling for a
        // second lets delayed work posted on the main looper run.
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val gvl = File(data, "vendor-list.json")
        // Only the served copy changes, from 212 to 213, while the app is in the background.
        gvl.writeText(gvl.readText().replace("\"vendorListVersion\": 212", "\"vendorListVersion\": 213"))
        activity.start()
        // No new start is made, so coming back to the foreground must fetch the list again on its
        // own.
        waitFor { vendorList().first?.vendorListVersion == 213 }
        // The activity is finished and the looper idled, so no lifecycle work carries into the
        // next test.
        activity.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun tcData(filter: IntArray?): TCData {
        val answers = CopyOnWriteArrayList<TCData>()
        // Version 2 is the one used; only successful answers are kept, and exactly one must come.
        __tcfapi("getTCData", 2, TcDataCallback { data, ok -> if (ok) answers.add(data) }, filter)
        waitFor { answers.isNotEmpty() }
        return answers.single()
    }

    @Test
    fun getTcDataAnswersTheStoredConsentsFilteredByVendor() {
        start()
        // A configuration that restricts purpose 2 to consent for vendor 8
        val repository = PrivacyCore.configurationRepository!!
        repository.configuration = repository.configuration!!.copy(consentDataConfig = ConsentDataConfiguration(
            publisherRestrictions = setOf(PublisherRestrictionEntry(2, 1, setOf(8, 10)))))
        acceptAll()
        // Vendor 9999 is unknown and gets false. The restriction names vendors 8 and 10, but only
        // 8 is reported, because the filter asks for 8 and 9999.
        val data = tcData(intArrayOf(8, 9999))
        assertEquals(LRPrivacyManager.IABTCString, data.tcString)
        assertEquals(true, data.purpose!!.consents!!["1"])
        assertEquals(mapOf("8" to true, "9999" to false), data.vendor!!.consents)
        assertEquals(mapOf("2" to mapOf("8" to 1)), data.publisher!!.restrictions)
        // After a consent action, the CMP status is "loaded" and the event status is
        // "useractioncomplete".
        assertEquals("loaded" to "useractioncomplete", data.cmpStatus to data.eventStatus)
    }

    @Test
    fun twoRestrictionsOfOnePurposeAreBothStoredAndAnswered() {
        start()
        val repository = PrivacyCore.configurationRepository!!
        repository.configuration = repository.configuration!!.copy(consentDataConfig = ConsentDataConfiguration(
            publisherRestrictions = setOf(PublisherRestrictionEntry(2, 1, setOf(8)), PublisherRestrictionEntry(2, 2, setOf(10)))))
        acceptAll()
        // With no filter, both vendors appear under purpose 2 with their restriction types, 1 and
        // 2.
        assertEquals(mapOf("2" to mapOf("8" to 1, "10" to 2)), tcData(null).publisher!!.restrictions)
        val stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("IABTCF_PublisherRestrictions2", null)
        // The expected string has 1 at its 8th character and 2 at its 10th, matching the vendor
        // ids and types set above.
        assertEquals("_______1_2", stored)
    }

    @Test
    fun pingAnswersTheLoadAndDisplayStatus() {
        start()
        acceptAll()
        var answer: PingReturn? = null
        // The answer is read without waiting, so ping must answer before __tcfapi returns.
        __tcfapi("ping", 2, PingCallback { answer = it }, null)
        assertEquals(listOf(true, true, "loaded", "hidden"), answer!!.let { listOf(it.gdprApplies, it.cmpLoaded, it.cmpStatus, it.displayStatus) })
    }

    @Test
    fun anEventListenerHearsEachChangeUntilRemoved() {
        start()
        val heard = CopyOnWriteArrayList<TCData>()
        __tcfapi("addEventListener", 2, TcDataCallback { data, _ -> heard.add(data) }, null)
        // The listener is called once on registration, and that call gives its listenerId.
        waitFor { heard.size == 1 }
        val listenerId = heard[0].listenerId!!
        acceptAll()
        waitFor { heard.size == 2 }
        // The change must reach the same listener id, with the new string.
        assertEquals(listOf(listenerId, "useractioncomplete", LRPrivacyManager.IABTCString), heard[1].let { listOf(it.listenerId, it.eventStatus, it.tcString) })
        val removed = CopyOnWriteArrayList<Boolean>()
        __tcfapi("removeEventListener", 2, BooleanCallback { removed.add(it) }, listenerId)
        // The id plus 1 is not registered, so removing it answers false.
        __tcfapi("removeEventListener", 2, BooleanCallback { removed.add(it) }, listenerId + 1)
        acceptAll()
        // The real sleep and the looper idle give a late call time to arrive; the count must stay
        // at 2 after removal.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf(true, false), removed)
        assertEquals(2, heard.size)
    }

    @Test
    fun apiVersionOneIsRefused() {
        start()
        val answers = CopyOnWriteArrayList<Any>()
        __tcfapi("ping", 1, PingCallback { answers.add(it) }, null)
        __tcfapi("getTCData", 1, TcDataCallback { data, _ -> answers.add(data) }, null)
        // Idling runs anything posted; neither command may answer for version 1.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(answers.isEmpty())
    }

    /**
     * The audit upload path that the tests below wait on.
     */
    private val auditLogs = "/consent-logs.example/kinesis/streams/tcf-mobile-audit-logs-stream-prod/records"

    /**
     * Decodes a TC string into its model; a null string or a null decode result fails the test
     * through !!.
     */
    private fun decode(tcString: String?) = TcStringDecoder().decode(tcString!!)!!.model!!

    // Moves the SDK's clock, as a successful time sync would
    private fun clockOffset(millis: Long) = TimeProvider::class.java.getDeclaredField("offset").run {
        isAccessible = true
        // Written on TimeProvider's shared instance; tearDown sets it back to 0.
        setLong(TimeProvider.instance(), millis)
    }

    private fun revokeAll() = consent { LRPrivacyManager.revokeAll(it) }

    @Test
    fun acceptAllStoresEveryAllowedConsentAndUploadsTheAuditLog() {
        start()
        acceptAll()
        val iab = decode(LRPrivacyManager.IABTCString)
        // After accept all, the IAB string must hold vendors 8 and 21 and purposes 1, 2, 3, 4 and
        // 7.
        assertEquals(setOf(8, 21) to setOf(1, 2, 3, 4, 7), iab.vendorConsents.toSet() to iab.purposeConsents.toSet())
        assertEquals(setOf(5, 10089, 10120), decode(LRPrivacyManager.LRTCString).vendorConsents.toSet())
        assertEquals("1~89.120", LRPrivacyManager.ACString)
        // The upload can finish after the callback, so the test waits until the body carries the
        // IAB string.
        waitFor { server.lastBody(auditLogs)?.contains(LRPrivacyManager.IABTCString!!) == true }
    }

    @Test
    fun giveConsentStoresExactlyTheChoice() {
        start()
        // Purposes 1 and 3 and vendor 8 are passed; the stored string must hold just these, with
        // no vendor legitimate interests added.
        consent { LRPrivacyManager.giveConsent(it, ConsentData(mutableSetOf(), mutableSetOf(1, 3), mutableSetOf(), mutableSetOf(8), mutableSetOf())) }
        val iab = decode(LRPrivacyManager.IABTCString)
        assertEquals(setOf(8) to setOf(1, 3), iab.vendorConsents.toSet() to iab.purposeConsents.toSet())
        assertEquals(emptySet<Int>(), iab.vendorLegitimateInterests.toSet())
    }

    @Test
    fun revokeAllStoresNoConsents() {
        start()
        acceptAll()
        // revokeAll follows acceptAll, so it must clear consents that were actually set.
        revokeAll()
        val iab = decode(LRPrivacyManager.IABTCString)
        // handleLegIntOnAcceptAndDenyAll is on in the served configuration: no legitimate interests either
        assertEquals(listOf(0, 0, 0, 0), listOf(iab.vendorConsents, iab.purposeConsents, iab.vendorLegitimateInterests, iab.purposeLegitimateInterests).map { it.size })
        assertEquals(ConsentRatesEvent.DENY_ALL, LRPrivacyManager.getConsentType())
    }

    @Test
    fun anAuditLogThatFailsToUploadIsSentOnTheNextStart() {
        start()
        server.stop()
        acceptAll()
        // The server is down, so the log stays in the database; the wait confirms that it was
        // stored.
        waitFor { runBlocking { PrivacyCore.database!!.getAuditLogs() }.isNotEmpty() }
        // A new server and a fresh PrivacyCore stand for the next app start, and the property must
        // follow the new server's URL.
        server = LocalServer.start(0, File("stubs/server/data"))
        System.setProperty(BaseUrls.PROPERTY, server.url())
        resetCore()
        start()
        // The pending log must be posted on this start and then removed from the database.
        waitFor { server.lastBody("/mobile-logs.example/kinesis/streams/tcf-mobile-audit-logs-stream-prod/records") != null }
        assertTrue(runBlocking { PrivacyCore.database!!.getAuditLogs() }.isEmpty())
    }

    @Test
    fun consentCallsBeforeReadyReportAnError() {
        val answers = CopyOnWriteArrayList<Pair<Boolean, SdkError?>>()
        LRPrivacyManager.acceptAll({ ok, error -> answers.add(ok to error) })
        LRPrivacyManager.revokeAll({ ok, error -> answers.add(ok to error) })
        // Each call answers at once with its own error, before the SDK is ready.
        assertEquals(listOf(false to SdkError("Not able to give consent, until SDK is ready."),
            false to SdkError("Not able to revoke all, until SDK is ready.")), answers)
    }

    @Test
    fun theNoticeComesBackAfterTheConfiguredDelays() {
        start()
        acceptAll()
        waitFor { server.lastBody(auditLogs) != null }
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 86400000L
        // accept: 365 days, reject: 180 days in the served configuration
        clockOffset(200 * day)
        assertEquals(false, PrivacyCore.shouldShowConsentUi())
        clockOffset(366 * day)
        assertEquals(true, PrivacyCore.shouldShowConsentUi())
        // The clock is reset so that the rejection is dated now.
        clockOffset(0)
        revokeAll()
        // A second upload to the audit path shows the revocation was recorded before the clock is
        // moved.
        waitFor { server.requests().count { it.contains(auditLogs) } == 2 }
        // 179 days is within the 180-day rejection delay, and 181 is past it.
        clockOffset(179 * day)
        assertEquals(false, PrivacyCore.shouldShowConsentUi())
        clockOffset(181 * day)
        assertEquals(true, PrivacyCore.shouldShowConsentUi())
    }

    // The served configuration with preference link on; the SDK's Preference Link client and store
    // are made afresh, as in a new process
    // The served data in a copy that a test may change
    private fun restartServer(): File {
        server.stop()
        val data = Files.createTempDirectory("data").toFile()
        File("stubs/server/data").copyRecursively(data)
        server = LocalServer.start(0, data)
        // setUp's URL points at the stopped server, so the property must follow the new one.
        System.setProperty(BaseUrls.PROPERTY, server.url())
        return data
    }

    private fun startWithPreferenceLink(): File {
        // The device's part: its keystore holds the key the user id is encrypted with
        AndroidKeyStoreProvider.install()
        val config = File(restartServer(), "gdpr/demo-app/gdpr-mobile-example.json")
        // The copy's demo-app configuration gets preferenceLink.enabled set to true before the SDK
        // fetches it.
        config.writeText(JSONObject(config.readText()).apply { getJSONObject("preferenceLink").put("enabled", true) }.toString())
        PreferenceLinkHelper.networkManager = null
        PreferenceLinkHelper.preferenceStore = null
        start()
        // The edited file is returned so that a test can change it again after start.
        return config
    }

    private fun identify(value: String, additionalData: HashMap<String, Any>) {
        LRPrivacyManager.setPlConfigIdentifyingValue(value)
        LRPrivacyManager.setPlConfigAdditionalData(additionalData)
        // Idling runs the posted work, which for a new identity can include a sync of its own.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun doSync(): Triple<PLSubjectData?, PLSynchronizationStatus, SdkError?> {
        val answers = CopyOnWriteArrayList<Triple<PLSubjectData?, PLSynchronizationStatus, SdkError?>>()
        LRPrivacyManager.doSync { data, status, error -> answers.add(Triple(data, status, error)) }
        // Waits for exactly one answer from doSync.
        waitFor { answers.isNotEmpty() }
        return answers.single()
    }

    private val subjects = "/data-api.preferencelink.com/v1/subjects"

    @Test
    fun syncSavesAnUnknownSubjectOnTheServer() {
        startWithPreferenceLink()
        acceptAll()
        identify("new@example.com", hashMapOf("newsletter" to true))
        // The subject is unknown to the server, so the local data is sent up.
        assertEquals(UPDATE_ON_SERVER, doSync().second)
        val body = server.lastBody(subjects)
        // The posted body must carry the email, the current IAB string and the additional data.
        for (part in listOf("\"email\":\"new@example.com\"", "\"iab_tc_string\":\"${LRPrivacyManager.IABTCString}\"", "\"newsletter\":true")) {
            assertTrue(body, body.contains(part))
        }
    }

    @Test
    fun syncTakesTheServersNewerCopy() {
        startWithPreferenceLink()
        acceptAll()
        val accepted = LRPrivacyManager.IABTCString
        revokeAll()
        identify("newer@example.com", hashMapOf("newsletter" to true))
        val post = URL(server.url() + subjects.drop(1)).openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        // The ApiKey must match the key in the served configuration, which the refusal test
        // rewrites.
        post.setRequestProperty("ApiKey", "demo-app-pl-key")
        // The server's copy is dated a day ahead and holds the accepted string, newsletter false
        // and a nickname with escaped quotes.
        post.outputStream.write(("{\"identifying_field\":\"email\",\"email\":\"newer@example.com\",\"timestamp\":${System.currentTimeMillis() + 86400000}," +
            "\"iab_tc_string\":\"$accepted\",\"newsletter\":false,\"nickname\":\"Jo \\\"DJ\\\" Lee\"}").toByteArray())
        assertEquals(200, post.responseCode)
        // The server's copy is newer, so sync takes it: the accepted string replaces the revoked
        // one, and the additional data becomes the server's, with its quotes unescaped.
        assertEquals(UPDATE_LOCALLY, doSync().second)
        assertEquals(accepted, LRPrivacyManager.IABTCString)
        assertEquals(mapOf("email" to "newer@example.com", "newsletter" to false, "nickname" to "Jo \"DJ\" Lee"), LRPrivacyManager.plConfigAdditionalData)
    }

    @Test
    fun aSecondSyncChangesNothingUntilTheIdentityChanges() {
        startWithPreferenceLink()
        identify("same@example.com", hashMapOf())
        assertEquals(UPDATE_ON_SERVER, doSync().second)
        // Nothing has changed locally or on the server, so the second sync makes no change.
        assertEquals(NOTHING_CHANGED, doSync().second)
        // A new identity syncs by itself
        identify("other@example.com", hashMapOf())
        waitFor { server.lastBody(subjects)!!.contains("\"email\":\"other@example.com\"") }
        assertEquals("other@example.com", LRPrivacyManager.currentIdentity())
    }

    @Test
    fun syncWithAnApiKeyTheServerRefusesFails() {
        val config = startWithPreferenceLink()
        // The served configuration now names another key while the SDK keeps the key it started
        // with, and the server is expected to refuse it.
        config.writeText(config.readText().replace("demo-app-pl-key", "another-key"))
        identify("new@example.com", hashMapOf())
        assertEquals(Triple(null, FAILURE, SdkError(PLError.FORBIDDEN_ERROR.message)), doSync())
    }

    @Test
    fun syncWithNoIdentifyingValueFails() {
        startWithPreferenceLink()
        // No identifying value was set, so sync fails with no data.
        assertEquals(Triple(null, FAILURE, SdkError("Identifying value should not be null or empty")), doSync())
    }
}
