/*
 * Drives the consent screens in Robolectric against a LocalServer that serves the stub data.
 * Before each test, the SDK's static state and ConsentHelper's static choice sets are reset, and
 * the SDK is configured and initialized. The test then waits for the ready callback, while every
 * consent event and error is collected into one list. Helpers run the main looper until a
 * condition holds, walk the view tree to find shown text or ids, and step between the notice,
 * preferences, purposes and vendors screens. Some tests bind adapters and holders directly to
 * check that a recycled row keeps nothing of its previous item.
 */
package com.selmemex.mobilesdk.ui

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentHelper
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerTest
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.SdkError
import com.selmemex.mobilesdk.audit.DisclosureAdapter
import com.selmemex.mobilesdk.audit.SwitchGroupAdapter
import com.selmemex.mobilesdk.consent.ui.ConsentStateListener
import com.selmemex.mobilesdk.consent.ui.PurposeBinder
import com.selmemex.mobilesdk.consent.ui.PurposeHolder
import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.mobilesdk.event.ConsentEventListener
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.BaseUrls
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.fragment.ManagePreferencesScreen
import com.selmemex.mobilesdk.ui.fragment.NoticeScreen
import com.selmemex.mobilesdk.ui.fragment.PurposesParentScreen
import com.selmemex.mobilesdk.ui.fragment.VendorsParentScreen
import com.selmemex.mobilesdk.util.HtmlFormatter
import com.selmemex.mobilesdk.util.VendorComparators
import java.io.File
import java.lang.reflect.Modifier
import java.util.concurrent.CopyOnWriteArrayList
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The consent UI (issues 12 and 13) against the local server, with the SDK loaded. */
@RunWith(RobolectricTestRunner::class)
class ConsentUiTest {
    private lateinit var server: LocalServer
    private lateinit var screen: ParentHomeScreen
    /**
     * SDK callbacks add to this list while the polling helpers read it, so it is a list that
     * tolerates concurrent adds and reads.
     */
    private val events = CopyOnWriteArrayList<Any>()

    @Before
    fun setUp() {
        // Port 0 takes any free port, and the base URL property is set before initialize so that
        // the SDK loads from this server.
        server = LocalServer.start(0, File("stubs/server/data"))
        System.setProperty(BaseUrls.PROPERTY, server.url())
        // Clears the SDK's static state left by earlier tests in the same JVM.
        LRPrivacyManagerTest.resetPrivacyCore()
        // Events and errors go into the same list, so waits and asserts can look for either.
        LRPrivacyManager.setLRPrivacyManagerCallback(object : ConsentEventListener {
            override fun onConsentEvent(event: ConsentEvent) { events.add(event) }
            override fun onError(error: SdkError) { events.add(error) }
        })
        // ConsentHelper's choice sets are static too, and only a stored consent replaces them
        ConsentHelper::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == Set::class.java }.forEach {
            it.isAccessible = true
            it.set(null, LinkedHashSet<Int>())
        }
        val ready = CopyOnWriteArrayList<Boolean>()
        LRPrivacyManager.configure(LRPrivacyManagerConfig("demo-app", Configuration(appId = "fallback")))
        LRPrivacyManager.initialize(RuntimeEnvironment.getApplication()) { ok, _ -> ready.add(ok) }
        // Initialization reports through the callback, so the test blocks until the callback has
        // run, whether it reported success or not.
        waitFor { ready.isNotEmpty() }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(BaseUrls.PROPERTY)
    }

    /**
     * Polls for up to 15 seconds, running queued main looper work each round and sleeping 20 ms so
     * that background work can progress. The condition is checked once more after the loop, and a
     * result that is still false fails with timed out.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun open(globalUi: Map<String, Boolean> = emptyMap()): ParentHomeScreen {
        // setup() takes the activity through create, start and resume before the notice fragment
        // is awaited.
        screen = Robolectric.buildActivity(ParentHomeScreen::class.java).setup().get()
        waitFor { current() is NoticeScreen }
        // Absent keys give null, so open with only close set passes null for all three dialog
        // flags.
        if (globalUi.isNotEmpty()) {
            // The dialogs and the close button as a configuration that enables them would set them
            val config = ConsentHelper.INSTANCE.configuration!!
            val global = config.uiConfig!!.globalUiConfig!!
            // Each copy keeps every other part of the configuration as it was served.
            ConsentHelper.INSTANCE.setConfiguration(config.copy(uiConfig = config.uiConfig!!.copy(globalUiConfig = global.copy(
                acceptAllDialogEnabled = globalUi["dialogs"], denyAllDialogEnabled = globalUi["dialogs"],
                saveAndExitDialogEnabled = globalUi["dialogs"], closeDialogEnabledOnManager = globalUi["close"]))))
        }
        return screen
    }

    /**
     * The purposes and vendors pages live inside the preferences screen and are skipped here, so
     * this gives the top screen: the notice or the preferences.
     */
    private fun current(): Fragment? = screen.supportFragmentManager.fragments.lastOrNull { it.isVisible && it !is PurposesParentScreen && it !is VendorsParentScreen }

    private fun click(view: View) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here; idling then runs whatever the click posted.
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(id: Int) = click(screen.findViewById<View>(id))

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Walks the tree depth first, with each parent before its children and the root included.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Polls for up to 5 seconds, advancing the main looper clock 20 ms at a time so that delayed
     * posts run. Text matches by contains, and with clickable set only views with click listeners
     * count. On failure, the error lists every shown text.
     */
    private fun withText(root: View, text: String, clickable: Boolean = false): TextView {
        val shown = { views(root).filterIsInstance<TextView>().filter { it.isShown && (!clickable || it.hasOnClickListeners()) } }
        val end = System.currentTimeMillis() + 5000
        while (shown().none { it.text.contains(text) } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        return shown().firstOrNull { it.text.contains(text) } ?: throw AssertionError("no \"$text\" in ${shown().map { it.text }}")
    }

    /**
     * Throws if no shown view has the id.
     */
    private fun shown(root: View, id: Int) = views(root).first { it.id == id && it.isShown }

    /** The purposes or vendors page: a child of the preferences screen. */
    private fun page(type: Class<out Fragment>): Fragment =
        screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { type.isInstance(it) }

    /**
     * This is the list RecyclerView of a purposes or vendors page, while details gives the same
     * page's detail RecyclerView.
     */
    private fun tab(type: Class<out Fragment>): View = page(type).requireView().findViewById<RecyclerView>(R.id.pmListRv)

    private fun details(type: Class<out Fragment>): View = page(type).requireView().findViewById(R.id.pmDetailsRv)

    private fun toPreferences() {
        // On the notice screen, the third button is Manage settings.
        click(R.id.pmThirdTv)
        waitFor { current() is ManagePreferencesScreen }
    }

    private fun toVendors() {
        click(R.id.pmVendorTab)
        // The vendors list fills after the tab switch, so the wait ends when any of its TextViews
        // is shown.
        waitFor { views(tab(VendorsParentScreen::class.java)).any { it is TextView && it.isShown } }
    }

    private fun saveAndExit() {
        // Clearing first makes the wait require a USER_ACTION_COMPLETE caused by this save; on the
        // preferences screen, the third button is Save and exit.
        events.clear()
        click(R.id.pmThirdTv)
        waitFor { screen.isFinishing && ConsentEvent.USER_ACTION_COMPLETE in events }
    }

    private fun acceptAllByApi() {
        val done = CopyOnWriteArrayList<Boolean>()
        // Accepts through the API instead of the UI, so a screen opened later starts with
        // everything consented.
        LRPrivacyManager.acceptAll({ ok, _ -> done.add(ok) })
        waitFor { done.isNotEmpty() }
    }

    @Test
    fun presentUserInterfaceStartsTheConsentScreen() {
        val statuses = CopyOnWriteArrayList<Any?>()
        LRPrivacyManager.presentUserInterface { ok, error -> statuses.add(ok to error) }
        waitFor { statuses.isNotEmpty() }
        // Robolectric records started activities instead of launching them, so the test reads the
        // component of the next recorded intent.
        assertEquals(ParentHomeScreen::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
    }

    // Recycled rows: a holder bound again for another item keeps nothing of the previous one

    private val parent get() = android.widget.FrameLayout(RuntimeEnvironment.getApplication())

    @Test
    fun aRecycledDisclosureRowWithoutPurposesHidesTheOldPurposesList() {
        val adapter = DisclosureAdapter("", "", "", "", null, "en")
        // Item 0 has purposes and item 1 has none, so binding item 1 into the holder of item 0
        // tests the reset.
        adapter.setDisclosures(listOf(Disclosure("uid", purposes = listOf(1)), Disclosure("sid")))
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        // Expanding the title shows the purposes group for the first item.
        click(holder.expandableTitle)
        assertEquals(View.VISIBLE, holder.purposesGroup.visibility)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.purposesGroup.visibility)
        // Clicking the title of the rebound row must not bring back the previous item's purposes.
        holder.expandableTitle.performClick()
        assertEquals(View.GONE, holder.purposesGroup.visibility)
    }

    @Test
    fun aRecycledDisclosurePurposeRowShowsTheStatusAndReportsOnlyItsOwnClicks() {
        val clicks = ArrayList<List<Int>>()
        val adapter = SwitchGroupAdapter(object : SwitchGroupAdapter.ItemActionListener {
            override fun onItemNameClicked(listPosition: Int, type: Int, id: Int) { clicks.add(listOf(listPosition, type, id)) }
            override fun onSwitchItemClicked(listPosition: Int, type: Int, id: Int) {}
        }, "", false, "", "")
        adapter.setCategories(listOf(SwitchCategory(3, "Ads", 0, true, false, 96), SwitchCategory(1, "Store", 0, false, false, 104)))
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 1)
        // Row 1 is bound first and row 0 second, so the status text and name layout checked next
        // must hold after a rebind from the other row.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.switchText.visibility)
        assertEquals(listOf(Int.MAX_VALUE, 0), listOf(holder.nameView.maxLines, holder.nameView.paddingStart))
        // Bound back to row 1, a click on the row layout must report nothing, not even a name
        // click for the previous row.
        adapter.onBindViewHolder(holder, 1)
        holder.parentLayout.performClick()
        assertEquals(emptyList<List<Int>>(), clicks)
    }

    @Test
    fun aRecycledPurposeHeaderReportsNoChangeOfThePreviousPurposeAndDropsItsAlwaysOnTexts() {
        val changes = ArrayList<String>()
        fun listener(name: String) = object : ConsentStateListener {
            override fun onBackClick() {}
            override fun onConsentStateChanged(checked: Boolean) { changes.add("$name consent $checked") }
            override fun onLegIntStateChanged(checked: Boolean) { changes.add("$name legInt $checked") }
        }
        val context = RuntimeEnvironment.getApplication()
        val holder = PurposeHolder(android.view.LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_purpose_switch_layout, parent, false))
        // Each call passes the same shown, checked and locked value to both parameters of each
        // pair, with a new listener tagged by the name.
        fun bind(name: String, checked: Boolean, locked: Boolean, shown: Boolean) = PurposeBinder.bindPurpose(96, name, null, null, holder, context,
            "", "", listener(name), null, null, shown, shown, checked, checked, locked, locked)
        bind("first", true, false, true)
        // Binding the unchecked second purpose into the holder must not fire the first purpose's
        // listener.
        bind("second", false, false, true)
        assertEquals(emptyList<String>(), changes)
        bind("third", false, true, true)
        // After the locked third binding, a binding with shown false must leave neither always-on
        // text visible.
        bind("fourth", false, true, false)
        assertEquals(View.GONE, holder.alwaysOnText.visibility)
        assertEquals(View.GONE, holder.legIntAlwaysOnText.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theNoticeLayerShowsTheServedTextsAndButtons() {
        open()
        assertEquals("We value your privacy", text(R.id.pmNoticeTitleTv))
        assertTrue(text(R.id.pmNoticeBodyTv).startsWith("This app and its partners store"))
        // On the notice screen, the first, second and third buttons are reject, accept and manage.
        assertEquals(listOf("Reject all", "Accept all", "Manage settings"), listOf(text(R.id.pmFirstTv), text(R.id.pmSecondTv), text(R.id.pmThirdTv)))
        assertTrue(ConsentEvent.CMP_UI_SHOWN in events)
        // Under native graphics mode, the decor view draws real pixels into the bitmap, which is
        // saved as a PNG; the quality value of 100 has no effect on PNG.
        val root = screen.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/consent-notice.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun acceptAllStoresTheFullConsentAndFinishes() {
        open()
        // The second button is Accept all.
        click(R.id.pmSecondTv)
        waitFor { screen.isFinishing && ConsentEvent.USER_ACTION_COMPLETE in events }
        assertTrue(ConsentEvent.ACCEPT_ALL_BUTTON_CLICKED in events)
        val data = LRPrivacyManager.consentData!!
        // Accept all stores purposes 1, 2, 3, 4 and 7 from the stub data, and among the vendors at
        // least 8 and 21.
        assertEquals(setOf(1, 2, 3, 4, 7), data.purposesAllowed)
        assertTrue(data.vendorsAllowed!!.containsAll(listOf(8, 21)))
    }

    @Test
    fun denyAllStoresNoConsentAndFinishes() {
        open()
        // The first button is Reject all, and afterwards both allowed sets are null or empty.
        click(R.id.pmFirstTv)
        waitFor { screen.isFinishing && ConsentEvent.USER_ACTION_COMPLETE in events }
        assertTrue(ConsentEvent.DENY_ALL_BUTTON_CLICKED in events)
        val data = LRPrivacyManager.consentData!!
        assertTrue(data.purposesAllowed.isNullOrEmpty() && data.vendorsAllowed.isNullOrEmpty())
    }

    @Test
    fun manageSettingsOpensThePreferencesLayerAndBackReturns() {
        open()
        toPreferences()
        assertEquals("Save and exit", text(R.id.pmThirdTv))
        // Going back from the preferences screen returns to the notice, whose third button reads
        // Manage settings again.
        screen.onBackPressed()
        waitFor { current() is NoticeScreen }
        assertEquals("Manage settings", text(R.id.pmThirdTv))
    }

    @Test
    fun saveAndExitStoresTheCurrentChoices() {
        open()
        toPreferences()
        // Adds purpose 3 to ConsentHelper's live set, as a switch would, so the save must store
        // exactly that set.
        ConsentHelper.INSTANCE.purposesAllowed.add(3)
        saveAndExit()
        assertTrue(ConsentEvent.SAVE_AND_EXIT_BUTTON_CLICKED in events)
        assertEquals(setOf(3), LRPrivacyManager.consentData!!.purposesAllowed)
    }

    @Test
    fun withTheDialogsEnabledEachButtonAsksFirst() {
        // -1 stands for Save and exit, which needs the preferences screen first; each round opens
        // a new activity with the dialogs turned on.
        for (button in listOf(R.id.pmSecondTv, R.id.pmFirstTv, -1)) {
            open(mapOf("dialogs" to true))
            if (button == -1) toPreferences()
            click(if (button == -1) R.id.pmThirdTv else button)
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertFalse(screen.isFinishing)
            // The activity keeps running until the dialog's OK button is pressed.
            click(dialog.findViewById(R.id.pmDialogOkBtn))
            waitFor { screen.isFinishing }
        }
    }

    @Test
    fun closeSendsExitButtonClicked() {
        open(mapOf("close" to true))
        toPreferences()
        assertTrue(screen.findViewById<View>(R.id.pmHeaderCloseIv).isShown)
        click(R.id.pmHeaderCloseIv)
        waitFor { screen.isFinishing && ConsentEvent.USER_ACTION_COMPLETE in events }
        assertTrue(ConsentEvent.EXIT_BUTTON_CLICKED in events)
        // Close must end the flow as an exit, not as a save.
        assertFalse(ConsentEvent.SAVE_AND_EXIT_BUTTON_CLICKED in events)
    }

    // Issue 13: the purposes and vendors tabs

    @Test
    fun thePurposesTabListsGroupsExpandsOneAndHandlesTheAuditId() {
        open()
        toPreferences()
        val list = tab(PurposesParentScreen::class.java)
        // Waits for each group title in turn.
        for (name in listOf("Purposes", "Basic ads, and ad measurement", "Personalised ads", "My audit ID")) withText(list, name)
        // Clicking the row that holds the title expands Personalised ads and shows its Select
        // personalised ads item.
        click(withText(list, "Personalised ads").parent as View)
        withText(list, "Select personalised ads")
        click(withText(list, "My audit ID").parent as View)
        val auditId = LRPrivacyManager.getAuditId()!!
        val code = shown(list, R.id.pmAuditCodeTv) as TextView
        assertEquals(auditId, code.text.toString())
        // Copy puts the same audit id on the clipboard.
        click(shown(list, R.id.pmAuditCopyTv))
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(auditId, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Reset asks for confirmation, and after OK the shown code changes to the SDK's new audit
        // id.
        click(shown(list, R.id.pmAuditResetTv))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pmDialogOkBtn))
        assertNotEquals(auditId, code.text.toString())
        assertEquals(LRPrivacyManager.getAuditId(), code.text.toString())
    }

    @Test
    fun aPurposeSwitchedOffIsStoredWithoutIt() {
        // Starting from accept all, every purpose switch is on.
        acceptAllByApi()
        open()
        toPreferences()
        val list = tab(PurposesParentScreen::class.java)
        click(withText(list, "Purposes").parent as View)
        click(withText(list, "Select personalised ads", clickable = true))
        val switch = shown(details(PurposesParentScreen::class.java), R.id.pmPdPurposeConsentSwitch) as SwitchCompat
        assertTrue(switch.isChecked)
        switch.performClick()
        saveAndExit()
        // Accept all gives 1, 2, 3, 4 and 7, so with the one switch turned off, purpose 4 is the
        // one missing.
        assertEquals(setOf(1, 2, 3, 7), LRPrivacyManager.consentData!!.purposesAllowed)
    }

    @Test
    fun aVendorSwitchedOffIsStoredWithoutIt() {
        acceptAllByApi()
        open()
        toPreferences()
        toVendors()
        val list = tab(VendorsParentScreen::class.java)
        for (name in listOf("Harbour Ad Exchange", "Polder Measurement")) withText(list, name)
        val row = withText(list, "Polder Measurement").parent as View
        // Clicking the switch of the Polder Measurement row removes vendor 21 from ConsentHelper's
        // set at once, before any save.
        click(views(row).first { it.id == R.id.swGroup })
        assertFalse(21 in ConsentHelper.INSTANCE.vendorsAllowed)
        saveAndExit()
        assertFalse(21 in LRPrivacyManager.consentData!!.vendorsAllowed!!)
        // Vendor 8 stays, so only the switched vendor was dropped.
        assertTrue(8 in LRPrivacyManager.consentData!!.vendorsAllowed!!)
    }

    @Test
    fun aVendorsDetailShowsItsDisclosuresFromTheServerThenFromTheDatabase() {
        open()
        toPreferences()
        toVendors()
        click(withText(tab(VendorsParentScreen::class.java), "Harbour Ad Exchange").parent as View)
        val disclosures = { page(VendorsParentScreen::class.java).requireView().findViewById<View>(R.id.pmDisclosuresRv) }
        // The first time, the disclosures come from the server.
        waitFor { views(disclosures()).any { it is TextView && it.text.contains("uid") } }
        screen.onBackPressed()
        // With the server stopped, the second showing can only come from what the database stored.
        server.stop()
        click(withText(tab(VendorsParentScreen::class.java), "Harbour Ad Exchange").parent as View)
        waitFor { views(disclosures()).any { it is TextView && it.text.contains("uid") } }
    }

    @Test
    fun revokeAllAndConsentToAllFlipEveryVendorSwitch() {
        open()
        toPreferences()
        toVendors()
        // The parent check skips rows that the RecyclerView has detached.
        val switches = { views(tab(VendorsParentScreen::class.java)).filterIsInstance<SwitchCompat>().filter { it.isShown && it.id == R.id.swGroup && it.parent !== null } }
        click(withText(tab(VendorsParentScreen::class.java), "Consent to all"))
        assertTrue(switches().all { it.isChecked })
        click(withText(tab(VendorsParentScreen::class.java), "Revoke all"))
        assertTrue(switches().none { it.isChecked })
    }

    @Test
    fun thePreferencesPagesComeBackWithTheScreensView() {
        open()
        toPreferences()
        val preferences = current()!!
        // Detaching and attaching destroys and recreates the preferences view, and the child pages
        // must then work on the new view.
        screen.supportFragmentManager.beginTransaction().detach(preferences).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(preferences).commitNow()
        val list = tab(PurposesParentScreen::class.java)
        click(withText(list, "Purposes").parent as View)
        click(withText(list, "Select personalised ads", clickable = true))
        assertTrue(shown(details(PurposesParentScreen::class.java), R.id.pmPdPurposeConsentSwitch).isShown)
    }

    @Test
    fun aBlankNavigationLinkColorLeavesTheLinkIconsAsTheyAre() {
        open()
        // A blank color string must not stop the preferences screen from opening.
        ConsentHelper.INSTANCE.setUiConfig(ConsentHelper.INSTANCE.uiConfig!!.copy(navigationLinkFontColor = " "))
        toPreferences()
        assertEquals("Save and exit", text(R.id.pmThirdTv))
    }

    @Test
    fun vendorsWithoutANameSortAfterTheNamedOnes() {
        val vendors = listOf(Vendor(1, "b"), Vendor(2, ""), Vendor(3, "a"), Vendor(4, null))
        // Named vendors sort by name, followed by the empty name and then null.
        assertEquals(listOf("a", "b", "", null), vendors.sortedWith(VendorComparators).map { it.name })
    }

    @Test
    fun aLinkTagInHtmlIsNoListItem() {
        // The link tag is dropped without adding a list bullet, and the text around it is kept.
        assertEquals("Read our policy", HtmlFormatter.INSTANCE.toSpanned("Read our <link rel=\"help\" href=\"p.html\">policy").toString())
    }
}
