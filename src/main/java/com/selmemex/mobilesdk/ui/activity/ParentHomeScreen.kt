/*
 * Runs a consent-management screen as an Activity. onCreate requests the vendor list and the
 * configuration, and setupScreen runs only after both callbacks have succeeded, in either order.
 * An integer tabIndex records the visible page and whether reject-all is offered, and every page
 * change sets it and calls applyNavigationState, which picks a constraint set and rebinds the
 * links and the bottom buttons. Most methods read shared state from ConsentHelper, which onDestroy
 * resets. The accept-all, deny-all and save-and-exit paths can first show a dialog, then pass the
 * consent to PrivacyCore with a root tab index and finish the activity.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.selmemex.mobilesdk.ConsentHelper.INSTANCE as ConsentHelper
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.SdkError
import com.selmemex.mobilesdk.consent.PublisherConsent
import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.mobilesdk.listener.ConfigurationCallback
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.listener.VendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.ButtonConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes
import com.selmemex.mobilesdk.network.BaseUrls
import com.selmemex.mobilesdk.privacymanager.PrivacyCallbacks
import com.selmemex.mobilesdk.privacymanager.PrivacyComponent
import com.selmemex.mobilesdk.privacy.dialog.SingleButtonDialog
import com.selmemex.mobilesdk.privacy.dialog.TwoButtonDialog
import com.selmemex.mobilesdk.consent2.TranslationsProvider
import com.selmemex.mobilesdk.ui.addRippleEffect
import com.selmemex.mobilesdk.ui.addSelector
import com.selmemex.mobilesdk.ui.applyCustomFont
import com.selmemex.mobilesdk.ui.isColorLight
import com.selmemex.mobilesdk.ui.isDarkModeEnabled
import com.selmemex.mobilesdk.ui.safeSetBackgroundColor
import com.selmemex.mobilesdk.ui.safeSetShadow
import com.selmemex.mobilesdk.ui.safeSetTextColor
import com.selmemex.mobilesdk.ui.setStartAndEndIcon
import com.selmemex.mobilesdk.ui.underLineText
import com.selmemex.mobilesdk.ui.fragment.ManagePreferencesScreen
import com.selmemex.mobilesdk.ui.fragment.NoticeScreen
import com.selmemex.mobilesdk.ui.fragment.PrivacyInformationScreen
import com.selmemex.mobilesdk.util.AutoFitTextView
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

class ParentHomeScreen : AppCompatActivity(), PrivacyComponent, PrivacyCallbacks,
    FragNavController.RootFragmentListener, StatusCallback {

    /**
     * Created in setupFragNav, so it stays null until both fetches have succeeded, and every use
     * is null-safe.
     */
    private var fragNavController: FragNavController? = null
    /**
     * Values 0–1 mean the notice page, 2–3 manage preferences and 4–5 privacy information. Even
     * values show reject-all with the expanded constraint set, and odd values hide it with the
     * collapsed set. The initial value and any value set by the configuration callback are
     * replaced in setupClickListeners.
     */
    private var tabIndex = 0
    /**
     * True while a purpose detail is open. onBackPressed then returns to the purpose list instead
     * of popping a fragment.
     */
    private var isPurposeDetailPage = false
    /**
     * Vendor-side counterpart of isPurposeDetailPage, checked by onBackPressed when the
     * preferences screen is on page 1.
     */
    private var isVendorDetailPage = false
    /**
     * Set on every showSaveAndExitDialog call. The consent callback in saveConsentAndExit reads it
     * to pick which event to send, and it wins over isSaveAndExitClicked.
     */
    private var isExitButtonClicked = false
    /**
     * Set only just before saveConsentAndExit runs, on the direct path or on dialog confirm.
     */
    private var isSaveAndExitClicked = false
    /**
     * These three layout flags are set by the AutoFitTextView notify listeners. syncButtonTextSize
     * runs once all three are true, and because the flags are never cleared, every later
     * notification syncs again.
     */
    private var denyButtonLaidout = false
    private var acceptButtonLaidout = false
    private var saveButtonLaidout = false
    /**
     * Read once in onCreate, before any configuration exists. It picks the dark or normal UI
     * config in getUiConfigFor and getCurrentModeConfig.
     */
    private var isDarkMode = false
    /**
     * Defaults to true and is overwritten by the configuration callback. An absent config value
     * keeps it true.
     */
    private var rejectAllFirstLayerVisible = true
    private var rejectAllSecondLayerVisible = true
    /**
     * Decides whether the first nav link is shown on the manage-preferences page and when a detail
     * page is closed on back.
     */
    private var enableBackToCmpLink = true

    // ConstraintSets for animating nav area between expanded and collapsed states.
    private val expandedSet = ConstraintSet()
    /**
     * Both sets are filled by loadConstraintStates, which setupScreen calls before the first
     * applyNavigationState. Applying them earlier would use empty sets.
     */
    private val collapsedSet = ConstraintSet()
    /**
     * True adds the notice as root tab 0. Set false when the configuration has displayNotice ==
     * false, which lowers numberOfRootFragments from 3 to 2 and shifts every switchTab index down
     * by one.
     */
    private var uiLayer1 = true

    /**
     * Styles the header, the bars, the accept button, the fonts and the accessibility texts from
     * ConsentHelper. The deny and third buttons are styled per page in bindNavigationLinks,
     * because their role changes with tabIndex.
     */
    private fun applyUiConfig() {
        // This is the merged mode config stored by the configuration callback. If it is null, the
        // whole colour block is skipped, but fonts and localization below still apply.
        val uiConfig = ConsentHelper.getUiConfig()
        uiConfig?.let {
            //Close button and logo in header
            if (isColorLight(it.headerColor)) findViewById<ImageView>(R.id.pmHeaderCloseIv)
                ?.setImageResource(R.drawable.lr_privacy_manager_ic_close_24px_dark)
            // The logo flag is read from the raw configuration, not the merged UiConfig, and the
            // logo shows only when the flag is exactly true.
            if (ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.headerShowLogo == true) {
                findViewById<ImageView>(R.id.pmHeaderLogoIv)?.visibility = View.VISIBLE
                // Downloads on the IO dispatcher and resumes on Main to touch the view. Any
                // exception becomes null, and the ImageView then keeps its layout image.
                CoroutineScope(Dispatchers.Main).launch {
                    val logo = withContext(Dispatchers.IO) {
                        try {
                            downloadBitmapOf(it.headerLogoUrl.orEmpty())
                        } catch (e: Exception) {
                            null
                        }
                    }
                    logo?.let { bitmap ->
                        findViewById<ImageView>(R.id.pmHeaderLogoIv)?.setImageBitmap(bitmap)
                    }
                }
            }

            //Root layout/header/nav bar
            findViewById<ConstraintLayout>(R.id.pmHsParentLayout)?.safeSetBackgroundColor(it.backgroundColor)
            // The navigation area uses the page background rather than the header colour.
            findViewById<View>(R.id.clHomeScreenNavigation)?.safeSetBackgroundColor(it.backgroundColor)
            findViewById<View>(R.id.pmHsHeaderLayout)?.safeSetBackgroundColor(it.headerColor)
            findViewById<TextView>(R.id.pmHsFirstNavLink)?.addSelector(it.navigationLinkFontColor)
            findViewById<TextView>(R.id.pmHsSecondNavLink)?.addSelector(it.navigationLinkFontColor)

            // statusBarColor and navigationBarColor exist from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // A blank header colour leaves the bar colours untouched. A malformed colour
                    // makes parseColor throw IllegalArgumentException, which is logged below, and
                    // the light-status-bar step is then skipped.
                    if (!it.headerColor.isNullOrBlank()) {
                        window?.statusBarColor = Color.parseColor(it.headerColor)
                        window?.navigationBarColor = Color.parseColor(it.headerColor)
                    }
                    // Assigning the flag replaces every other systemUiVisibility flag instead of
                    // adding to them. It asks for dark status-bar icons on a light header.
                    if (isColorLight(it.headerColor)) {
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } catch (e: IllegalArgumentException) {
                    logDebug(this, "Status bar color error: $e")
                } catch (e: NullPointerException) {
                    logDebug(this, "Status bar color null: $e")
                }
            }

            // Only the accept button is configured here, because it always means accept-all. Its
            // text, colour and ripple do not depend on the page.
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.safeSetTextColor(it.acceptButton?.textColor)
            styleAcceptButton(findViewById<AutoFitTextView>(R.id.pmSecondTv))
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.addRippleEffect(it.acceptButton?.textColor)
            findViewById<AutoFitTextView>(R.id.pmThirdTv)?.addRippleEffect(it.saveAndExitButton?.textColor)
            findViewById<AutoFitTextView>(R.id.pmFirstTv)?.addRippleEffect(it.denyButton?.textColor)

            // The shadow changes only when the config gives a value, and the same holds for the
            // other two buttons.
            it.acceptButton?.showShadow?.let { showShadow ->
                findViewById<AutoFitTextView>(R.id.pmSecondTv)?.safeSetShadow(showShadow)
            }

            it.denyButton?.showShadow?.let { showShadow ->
                findViewById<AutoFitTextView>(R.id.pmFirstTv)?.safeSetShadow(showShadow)
            }

            it.saveAndExitButton?.showShadow?.let { showShadow ->
                findViewById<AutoFitTextView>(R.id.pmThirdTv)?.safeSetShadow(showShadow)
            }
        }

        // Nav links get the bold custom font and the three buttons get the semi-bold one. Both
        // come from the raw global config.
        val globalUiConfig = ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig
        globalUiConfig?.let {
            findViewById<TextView>(R.id.pmHsFirstNavLink)?.applyCustomFont(it.androidCustomFont?.androidBoldFontName)
            findViewById<TextView>(R.id.pmHsSecondNavLink)?.applyCustomFont(it.androidCustomFont?.androidBoldFontName)
            findViewById<AutoFitTextView>(R.id.pmFirstTv)?.applyCustomFont(it.androidCustomFont?.androidSemiBoldFontName)
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.applyCustomFont(it.androidCustomFont?.androidSemiBoldFontName)
            findViewById<AutoFitTextView>(R.id.pmThirdTv)?.applyCustomFont(it.androidCustomFont?.androidSemiBoldFontName)
        }

        // The accept button's label is set once here. The other buttons get their labels in
        // bindNavigationLinks.
        val localization = ConsentHelper.getLangLocalization()
        localization?.let {
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.text = localization.acceptAll
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.contentDescription = localization.accessibilityAccept ?: ""
            findViewById<View>(R.id.clHomeScreenNavigation)?.contentDescription = localization.accessibilityWindow ?: ""
            findViewById<ImageView>(R.id.pmHeaderCloseIv)?.contentDescription = localization.accessibilityClose ?: ""
        }
    }

    /**
     * Root fragments come back through this activity as RootFragmentListener
     * (numberOfRootFragments, getRootFragment), so uiLayer1 must be final before this runs.
     * setupScreen guarantees that order.
     */
    private fun setupFragNav(savedInstanceState: Bundle?) {
        fragNavController = FragNavController(supportFragmentManager, R.id.pmHsHomeContainer)
        fragNavController?.let {
            it.rootFragmentListener = this
            it.defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
            // Fragments pushed within a tab are detached, and tab switches hide the previous root
            // instead of removing it.
            it.fragmentHideStrategy = FragNavController.DETACH_ON_NAVIGATE_HIDE_ON_SWITCH
            // The tab-history strategy switches tabs through this FragNavSwitchController. It
            // forwards to switchTab on the same controller and drops the transaction options.
            it.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
                override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                    fragNavController?.switchTab(index)
                }
            })
        }
        // Starts on root tab 0. That is the notice when uiLayer1 is true and manage preferences
        // otherwise, and savedInstanceState lets FragNav restore its stacks.
        fragNavController?.initialize(0, savedInstanceState)
    }

    /**
     * Applies background colour, 1-pixel stroke and corner radius to the button's current
     * GradientDrawable. If the background is not a GradientDrawable, those steps do nothing. A
     * malformed colour throws inside the try, and the remaining background steps are skipped.
     * Shadow and text colour sit outside the try, so they always run.
     */
    private fun styleManageSettingsButton(manageSettingsButton: TextView) {
        val backgroundDrawable = manageSettingsButton.background.current as? GradientDrawable
        try {
            val manageSettingsStyle = ConsentHelper.getUiConfig()?.manageSettingsBtn

            manageSettingsStyle?.bgColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setColor(Color.parseColor(it))
            }

            manageSettingsStyle?.strokeColor
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    backgroundDrawable?.setStroke(1, Color.parseColor(it))
                }

            // Only the exact string "rounded" selects the rounded radius resource, and any other
            // value or null selects the square one.
            backgroundDrawable?.cornerRadius = when (manageSettingsStyle?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius)
                else -> resources.getInteger(R.integer.btn_corner_radius_none)
            }.toFloat()

        } catch (illegalArgumentException: IllegalArgumentException) {
            logDebug(this, "Save and exit btn color error: $illegalArgumentException")
        } catch (e: Exception) {
            logError(this, "Error occurred during setting manage settings button.")
        }

        // Apply shadow
        val showShadow = ConsentHelper.getUiConfig()?.manageSettingsBtn?.showShadow ?: false
        manageSettingsButton.safeSetShadow(showShadow)

        // Text color
        val textColor = ConsentHelper.getUiConfig()?.manageSettingsBtn?.textColor
        manageSettingsButton.safeSetTextColor(textColor)
    }

    /**
     * Gives the tab value passed to the consent calls. tabIndex 0 or 1 (notice) gives 1, and any
     * other value gives 2, for example tabIndex 4 gives 2.
     */
    private fun getRootTabIndex(): Int {
        return when (tabIndex) {
            0, 1 -> 1
            else -> 2
        }
    }

    /**
     * Same background, stroke and radius steps as styleManageSettingsButton, driven by the
     * saveAndExitButton config, followed by the text colour.
     */
    private fun styleSaveAndExitButton(saveAndExitButton: TextView) {
        val backgroundDrawable = saveAndExitButton.background.current as? GradientDrawable

        try {
            val saveAndExitStyle = ConsentHelper.getUiConfig()?.saveAndExitButton

            saveAndExitStyle?.bgColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setColor(Color.parseColor(it))
            }

            saveAndExitStyle?.strokeColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setStroke(1, Color.parseColor(it))
            }

            backgroundDrawable?.cornerRadius = when (saveAndExitStyle?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius)
                else -> resources.getInteger(R.integer.btn_corner_radius_none)
            }.toFloat()
        } catch (illegalArgumentException: IllegalArgumentException) {
            logDebug(this, "Save and exit btn color error: $illegalArgumentException")
        } catch (e: Exception) {
            logError(this, "Error occurred during setting save and exit button.")
        }

        // Text color from config
        val textColor = ConsentHelper.getUiConfig()?.saveAndExitButton?.textColor
        saveAndExitButton.safeSetTextColor(textColor)
    }

    /**
     * The list order defines the tab indices: with the notice, 0 is notice, 1 is manage and 2 is
     * privacy; without it, 0 is manage and 1 is privacy. New instances are created on every call.
     */
    private fun createRootFragments(): List<Fragment> {
        return if (uiLayer1) {
            listOf(NoticeScreen(), ManagePreferencesScreen(), PrivacyInformationScreen())
        } else {
            listOf(ManagePreferencesScreen(), PrivacyInformationScreen())
        }
    }

    /**
     * Privacy information is tab 2 with the notice layer and tab 1 without it. Then tabIndex
     * becomes 4 or 5 by the second-layer reject-all flag.
     */
    private fun showPrivacyInformationTab() {
        if (uiLayer1) {
            fragNavController?.switchTab(2)
        } else {
            fragNavController?.switchTab(1)
        }
        tabIndex = if (rejectAllSecondLayerVisible) 4 else 5
        applyNavigationState()
    }

    /**
     * Switches to the preferences tab and sets the current ManagePreferencesScreen to side 0.
     * tabIndex becomes 2 or 3, and the navigation area is rebound.
     */
    private fun showManagePreferencesTab() {
        if (uiLayer1) {
            fragNavController?.switchTab(1)
        } else {
            fragNavController?.switchTab(0)
        }
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.changeSide(0)
        tabIndex = if (rejectAllSecondLayerVisible) 2 else 3
        applyNavigationState()
    }

    /**
     * Uses the same tab and tabIndex as showManagePreferencesTab, but ends on side 1.
     */
    private fun showVendorsTab() {
        if (uiLayer1) {
            fragNavController?.switchTab(1)
        } else {
            fragNavController?.switchTab(0)
        }
        // changeSide(1) runs on Main 10 ms after switchTab. tabIndex and the navigation area are
        // updated at once, before it runs.
        CoroutineScope(Dispatchers.Main).launch {
            delay(10)
            (fragNavController?.currentFrag as? ManagePreferencesScreen)?.changeSide(1)
        }
        tabIndex = if (rejectAllSecondLayerVisible) 2 else 3
        applyNavigationState()
    }

    /**
     * Forwarded only while the current fragment is a ManagePreferencesScreen. Otherwise the call
     * does nothing.
     */
    override fun onToggleAll(allAccept: Boolean) {
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.setTabIndicator(allAccept)
    }


    /**
     * Marks a vendor detail as open and hides the first nav link. onBackPressed shows the link
     * again when it closes that detail.
     */
    override fun onScrolledTo(scrolledVendorId: Int, scrollIndex: Int) {
        isVendorDetailPage = true
        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.goToVendorDetails(scrolledVendorId, scrollIndex)
    }

    /**
     * Purpose counterpart of onScrolledTo. onBackPressed closes it while the preferences screen is
     * on page 0.
     */
    override fun onPurposeChanged(id: Int, listOf: Int, position: Int) {
        isPurposeDetailPage = true
        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.goToPurposeDetails(id, listOf, position)
    }

    /**
     * Switches to the preferences tab before opening a purpose detail. That switch rebinds the nav
     * links, so on that page the first link's visibility ends up decided by enableBackToCmpLink.
     */
    override fun onVendorChanged(id: Int, listOf: Int, position: Int) {
        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
        showManagePreferencesTab()
        isPurposeDetailPage = true
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.waitAndGoToPurposeDetails(id, listOf, position)
    }

    /**
     * Clears only the vendor-detail flag. The purpose flag is cleared by onRejectAll and
     * onBackPressed.
     */
    override fun onAcceptAll() {
        isVendorDetailPage = false
    }

    /**
     * Clears only the purpose-detail flag.
     */
    override fun onRejectAll() {
        isPurposeDetailPage = false
    }

    /**
     * popFragment returns false when the current tab has nothing left to pop, and the back-button
     * dialog then shows while the activity stays open. A null controller shows no dialog. tabIndex
     * is then rederived from the type of the current fragment, with other types leaving it
     * unchanged.
     */
    private fun handleBackNavigation() {
        if (fragNavController?.popFragment()?.not() == true) {
            showBackButtonDialog()
        }

        when (fragNavController?.currentFrag) {
            is NoticeScreen -> tabIndex = if (rejectAllFirstLayerVisible) 0 else 1
            is ManagePreferencesScreen -> tabIndex = if (rejectAllSecondLayerVisible) 2 else 3
            is PrivacyInformationScreen -> tabIndex = if (rejectAllSecondLayerVisible) 4 else 5
        }
        applyNavigationState()
    }

    /**
     * super.onBackPressed is not called, so back alone never finishes this activity. It closes
     * open detail pages first, then pops fragments, then shows the dialog.
     */
    override fun onBackPressed() {
        val currentFrag = fragNavController?.currentFrag
        when {
            // The preferences screen is recognised by its fragment tag text and then cast, so a
            // tag without that text skips straight to handleBackNavigation.
            currentFrag?.tag?.contains("ManagePreferences") == true -> {
                (currentFrag as? ManagePreferencesScreen)?.let { screen ->
                    if (screen.currentPage == 0 && isPurposeDetailPage) {
                        isPurposeDetailPage = (fragNavController?.currentFrag as? ManagePreferencesScreen)?.goBackToPurposeList() == true
                        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = if (enableBackToCmpLink) View.VISIBLE else View.INVISIBLE
                        return
                    }

                    // Same handling for page 1 with a vendor detail open, using
                    // goBackToVendorList.
                    if (screen.currentPage == 1 && isVendorDetailPage) {
                        isVendorDetailPage = (fragNavController?.currentFrag as? ManagePreferencesScreen)?.goBackToVendorList() == true
                        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = if (enableBackToCmpLink) View.VISIBLE else View.INVISIBLE
                        return
                    }
                }

                handleBackNavigation()
            }
            else -> {
                handleBackNavigation()
            }
        }
    }

    /**
     * Reads every consent value and the root tab synchronously before launching. The coroutine
     * then needs nothing from ConsentHelper, which onDestroy resets after finish.
     */
    private fun saveConsentAndExit() {
        val publisherConsent = PublisherConsent(
            ConsentHelper.getTransparencyConsent(),
            ConsentHelper.getTransparencyLegIntConsent()
        )
        val consentData = ConsentData(
            ConsentHelper.getSpecialFeaturesAllowed(),
            ConsentHelper.getPurposesAllowed(),
            ConsentHelper.getPurposesLegIntAllowed(),
            ConsentHelper.getVendorsAllowed(),
            ConsentHelper.getVendorLegIntAllowed(),
            publisherConsent
        )
        val curTab = getRootTabIndex()
        CoroutineScope(Dispatchers.Main).launch {
            PrivacyCore.giveConsentWithOrigin(
                object : StatusCallback {
                    // Ignores success and error. It sends the exit or save event from the flags,
                    // and then always sends USER_ACTION_COMPLETE.
                    override fun onStatus(success: Boolean, error: SdkError?) {
                        if (isExitButtonClicked) {
                            PrivacyCore.notifyEvent(ConsentEvent.EXIT_BUTTON_CLICKED)
                        } else if (isSaveAndExitClicked) {
                            PrivacyCore.notifyEvent(ConsentEvent.SAVE_AND_EXIT_BUTTON_CLICKED)
                        }
                        PrivacyCore.notifyEvent(ConsentEvent.USER_ACTION_COMPLETE)
                    }
                },
                consentData,
                curTab,
                EventOrigin.MANAGER
            )
        }
        // Finishes at once, without waiting for the consent callback.
        finish()
    }

    /**
     * Gives all three buttons the smallest current textSize, in pixels. For example 42, 36 and 39
     * all become 36. The list always holds three values, so minOrNull is never null.
     */
    private fun syncButtonTextSize() {
        val smallestSize = listOf(
            findViewById<AutoFitTextView>(R.id.pmFirstTv).textSize,
            findViewById<AutoFitTextView>(R.id.pmSecondTv).textSize,
            findViewById<AutoFitTextView>(R.id.pmThirdTv).textSize
        ).minOrNull()!!

        findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setTextSizeRaw(smallestSize)
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setTextSizeRaw(smallestSize)
        findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setTextSizeRaw(smallestSize)
    }

    /**
     * Returns early when no UiConfig or close view exists. Notice states need
     * closeDialogEnabledOnNotice exactly true, states 2–5 need closeDialogEnabledOnManager, and
     * any other tabIndex hides the icon. INVISIBLE keeps the icon's space in the layout.
     */
    private fun updateCloseButtonVisibility() {
        ConsentHelper.getUiConfig() ?: return
        val closeIv = findViewById<ImageView>(R.id.pmHeaderCloseIv) ?: return
        val setVisible = when (tabIndex) {
            0, 1 -> ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnNotice == true
            2, 3, 4, 5 -> ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true
            else -> false
        }
        closeIv.visibility = if (setVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The full-state layout gives the expanded constraints and the half-state layout the collapsed
     * ones. Only constraints are cloned, and no views are inflated.
     */
    private fun loadConstraintStates() {
        expandedSet.clone(this, R.layout.lr_privacy_manager_bottom_parent_full_state)
        collapsedSet.clone(this, R.layout.lr_privacy_manager_bottom_parent_half_state)
    }

    /**
     * Blocking network read, so callers must stay off the main thread, as applyUiConfig does. use
     * closes the stream after decoding.
     */
    internal fun downloadBitmapOf(url: String): Bitmap {
        return FirebasePerfUrlConnection.openStream(URL(url)).use { BitmapFactory.decodeStream(it) }
    }

    /** Apply the correct nav layout state and rebind tabIndex-dependent UI. */
    private fun applyNavigationState() {
        // A safe cast, so a view of another type gives null here.
        val navLayout = findViewById<View>(R.id.clHomeScreenNavigation) as? ConstraintLayout

        // Animates the next constraint change, available from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(navLayout)
        }

        // Even states show the reject-all button and use the full layout, odd states use the half layout
        when (tabIndex) {
            // Each of the six branches calls bindNavigationLinks, and only the applied set
            // differs. A tabIndex outside 0–5 skips both steps.
            0 -> {
                expandedSet.applyTo(navLayout)
                bindNavigationLinks()
            }

            1 -> {
                collapsedSet.applyTo(navLayout)
                bindNavigationLinks()
            }

            2 -> {
                expandedSet.applyTo(navLayout)
                bindNavigationLinks()
            }

            3 -> {
                collapsedSet.applyTo(navLayout)
                bindNavigationLinks()
            }

            4 -> {
                expandedSet.applyTo(navLayout)
                bindNavigationLinks()
            }

            5 -> {
                collapsedSet.applyTo(navLayout)
                bindNavigationLinks()
            }
        }

        // Runs for every tabIndex, so the close icon follows each page change.
        updateCloseButtonVisibility()
    }

    /** Bind nav link text and behaviors based on tabIndex. */
    private fun bindNavigationLinks() {
        // Without a localization, the method returns before changing anything, and links and
        // buttons keep their previous text and listeners.
        val translations = ConsentHelper.getLangLocalization() ?: return

        when (tabIndex) {
            0, 1 -> {// Notice page
                // The notice page has no back link.
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE

                // On the notice page, the second link leads to the vendors side of the preferences
                // tab.
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.underLineText(translations.manageVendors)
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.contentDescription = translations.accessibilityVendors ?: ""
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setStartAndEndIcon(R.drawable.ic_34, 0)
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setOnClickListener { showVendorsTab() }
                // Tints the first compound drawable set by setStartAndEndIcon with the nav link
                // colour, and only when that colour is non-blank.
                if (ConsentHelper.getUiConfig()?.navigationLinkFontColor?.isNotBlank() == true) {
                    val wrappedDrawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0])
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentHelper.getUiConfig()?.navigationLinkFontColor))
                }

                //Deny All button / Manage Settings
                if (rejectAllFirstLayerVisible) {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.text = translations.denyAll
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.contentDescription = translations.accessibilityReject ?: ""
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById<AutoFitTextView>(R.id.pmFirstTv))

                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.text = translations.manageSettings
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.contentDescription = translations.accessibilityCustomize ?: ""
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setOnClickListener {
                        showManagePreferencesTab()
                    }
                    styleManageSettingsButton(findViewById<AutoFitTextView>(R.id.pmThirdTv))
                } else {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.text = translations.manageSettings
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.contentDescription = translations.accessibilityCustomize ?: ""
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setOnClickListener {
                        showManagePreferencesTab()
                    }
                    styleManageSettingsButton(findViewById<AutoFitTextView>(R.id.pmFirstTv))
                }
            }

            2, 3 -> {// Manage preferences page
                // Show "Back to CMP"
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = if (enableBackToCmpLink) View.VISIBLE else View.INVISIBLE
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.underLineText(translations.backToNotice)
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.contentDescription = translations.accessibilityBack ?: ""
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.setStartAndEndIcon(R.drawable.lr_privacy_manager_ic_arrow_left, 0)
                if (ConsentHelper.getUiConfig()?.navigationLinkFontColor?.isNotBlank() == true) {
                    val wrappedDrawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsFirstNavLink).compoundDrawables[0])
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentHelper.getUiConfig()?.navigationLinkFontColor))
                }
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.setOnClickListener { onBackPressed() }

                // Privacy Information link
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.underLineText(translations.privacyInformation)
                // The second link leads to the privacy information tab on this page.
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.contentDescription =
                    translations.accessibilityInformationModule ?: ""
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setStartAndEndIcon(R.drawable.ic_33, 0)
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setOnClickListener { showPrivacyInformationTab() }
                if (ConsentHelper.getUiConfig()?.navigationLinkFontColor?.isNotBlank() == true) {
                    val wrappedDrawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0])
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentHelper.getUiConfig()?.navigationLinkFontColor))
                }

                //Deny All button / SaveExit
                if (rejectAllSecondLayerVisible) {
                    // With second-layer reject-all, the first button denies and the third saves.
                    // Otherwise the first button saves and the third is left untouched.
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.text = translations.denyAll
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.contentDescription = translations.accessibilityReject ?: ""
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById<AutoFitTextView>(R.id.pmFirstTv))

                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.text = translations.saveAndExit
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.contentDescription = translations.accessibilitySave ?: ""
                    // fromExitButton false leads to the save-and-exit event rather than the exit
                    // event.
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setOnClickListener { showSaveAndExitDialog(fromExitButton = false) }
                    styleSaveAndExitButton(findViewById<AutoFitTextView>(R.id.pmThirdTv))
                } else {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.text = ConsentHelper.getLangLocalization()?.saveAndExit
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.contentDescription = translations.accessibilitySave ?: ""
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setOnClickListener { showSaveAndExitDialog(fromExitButton = false) }
                    styleSaveAndExitButton(findViewById<AutoFitTextView>(R.id.pmFirstTv))
                }
            }

            4, 5 -> {// Privacy information page
                // The privacy information page hides the back link, like the notice page.
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE

                // Show "Customize"
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.underLineText(translations.manageSettings)
                // Here the second link returns to the preferences tab, on side 0.
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.contentDescription = translations.accessibilityCustomize ?: ""
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setStartAndEndIcon(R.drawable.ic_35, 0)
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setOnClickListener { showManagePreferencesTab() }
                if (ConsentHelper.getUiConfig()?.navigationLinkFontColor?.isNotBlank() == true) {
                    val wrappedDrawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0])
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentHelper.getUiConfig()?.navigationLinkFontColor))
                }

                // Deny button / Save and Exit
                if (rejectAllSecondLayerVisible) {
                    // Same button split as the preferences page, keyed on the second-layer flag.
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.text = translations.denyAll
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.contentDescription = translations.accessibilityReject ?: ""
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById<AutoFitTextView>(R.id.pmFirstTv))

                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.text = translations.saveAndExit
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.contentDescription = translations.accessibilitySave ?: ""
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setOnClickListener { showSaveAndExitDialog(fromExitButton = false) }
                    styleSaveAndExitButton(findViewById<AutoFitTextView>(R.id.pmThirdTv))
                } else {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.text = translations.saveAndExit
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.contentDescription = translations.accessibilitySave ?: ""
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setOnClickListener { showSaveAndExitDialog(fromExitButton = false) }
                    styleSaveAndExitButton(findViewById<AutoFitTextView>(R.id.pmFirstTv))
                }
            }
        }
    }

    /* ====== Dialog / Consent flows ====== */

    private fun showAcceptAllDialog() {
        // The dialog flag defaults to false, so a missing config accepts at once. With the dialog
        // on but no localization, nothing happens at all. Colours come from the raw mode config,
        // so the defaults added by getUiConfigFor do not apply here. Only onConfirm acts, so
        // cancel leaves the screen as it is.
        val acceptAllDialogEnabled = ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.acceptAllDialogEnabled ?: false
        if (!acceptAllDialogEnabled) {
            acceptAllAndFinish()
        } else {
            ConsentHelper.getLangLocalization()?.let { it ->
                TwoButtonDialog(
                    this,
                    it.acceptAll ?: "",
                    it.acceptAllDescription ?: "",
                    it.accept ?: "",
                    it.cancel ?: "",
                    getCurrentModeConfig()?.accentFontColor,
                    getCurrentModeConfig()?.headerColor,
                    getRegularFontName(),
                    object : TwoButtonDialog.TwoButtonDialogListener {
                        override fun onConfirm() {
                            acceptAllAndFinish()
                        }
                    }
                ).show()
            }
        }
    }

    /**
     * Shown when back has nothing left to pop. The listener is null, so no action follows, and the
     * activity stays open.
     */
    private fun showBackButtonDialog() {
        val translations = ConsentHelper.getLangLocalization()
        SingleButtonDialog(
            this,
            translations?.backButtonDialogTitle,
            ConsentHelper.getLangLocalization()?.backButtonDialogBody,
            ConsentHelper.getLangLocalization()?.backButtonDialogButton,
            getCurrentModeConfig()?.accentFontColor,
            getCurrentModeConfig()?.headerColor,
            getRegularFontName(),
            null
        ).show()
    }

    /**
     * When the dialog is disabled, saving happens at once and data processing is not switched off
     * first. On confirm in the dialog, it is switched off before saving. fromExitButton tells the
     * close button from the save-and-exit buttons, so the event sent afterwards names the last one.
     */
    private fun showSaveAndExitDialog(fromExitButton: Boolean) {
        // Stored before the branch, so if the dialog is cancelled, the next save still reports the
        // button pressed last.
        isExitButtonClicked = fromExitButton
        val saveAndExitDialogEnabled = ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.saveAndExitDialogEnabled ?: false
        if (!saveAndExitDialogEnabled) {
            isSaveAndExitClicked = true
            saveConsentAndExit()
        } else {
            // Unlike the accept and deny dialogs, this one is shown even without a localization,
            // with empty strings as its texts.
            TwoButtonDialog(
                this,
                ConsentHelper.getLangLocalization()?.exitButtonBoxTitle ?: "",
                ConsentHelper.getLangLocalization()?.exitButtonBoxDescription ?: "",
                ConsentHelper.getLangLocalization()?.ok ?: "",
                ConsentHelper.getLangLocalization()?.cancel ?: "",
                getCurrentModeConfig()?.accentFontColor,
                getCurrentModeConfig()?.headerColor,
                getRegularFontName(),
                object : TwoButtonDialog.TwoButtonDialogListener {
                    override fun onConfirm() {
                        PrivacyCore.setDataProcessingEnabled(false)
                        isSaveAndExitClicked = true
                        saveConsentAndExit()
                    }
                }
            ).show()
        }
    }

    /**
     * The root tab is computed before finish. AcceptAllCoroutine runs in a detached Main scope,
     * and finish does not wait for it.
     */
    private fun acceptAllAndFinish() {
        val currentTabIndex = getRootTabIndex()
        CoroutineScope(Dispatchers.Main).launch {
            AcceptAllCoroutine(currentTabIndex).invoke(this)
        }
        finish()
    }

    /**
     * Deny counterpart of acceptAllAndFinish, with the same ordering.
     */
    private fun denyAllAndFinish() {
        val currentTabIndex = getRootTabIndex()
        CoroutineScope(Dispatchers.Main).launch {
            DenyAllCoroutine(currentTabIndex).invoke(this)
        }
        finish()
    }

    /**
     * Both callbacks share the two local flags, and whichever succeeds second calls setupScreen.
     * If either fails, the error is logged and the screen stays bare.
     */
    private fun fetchConfigurationAndVendors(savedInstanceState: Bundle?) {
        var isVendorListReady = false
        var isConfigurationReady = false

        LRPrivacyManager.getGlobalVendorList(
            object : VendorListCallback {
                override fun onVendorList(vendorList: VendorList?, error: SdkError?) {
                    if (vendorList != null) {
                        isVendorListReady = true
                        ConsentHelper.setVendorList(vendorList)
                        // initialize runs only after the vendor list has been stored.
                        ConsentHelper.initialize()
                        if (isConfigurationReady) {
                            setupScreen(savedInstanceState)
                        }
                    } else {
                        logError(this, "Get globalVendorList error: $error")
                    }
                }
            }
        )

        LRPrivacyManager.getConfiguration(
            object : ConfigurationCallback {
                override fun onConfiguration(configuration: Configuration?, error: SdkError?) {
                    if (configuration != null) {
                        isConfigurationReady = true
                        // UiConfig is derived from the configuration and isDarkMode from onCreate,
                        // and the localization comes from the current locale.
                        ConsentHelper.setPublisherConfiguration(LRPrivacyManager.getPublisherTcConfiguration())
                        ConsentHelper.setConfiguration(configuration)
                        ConsentHelper.setUiConfig(getUiConfigFor(isDarkMode, configuration.uiConfig))
                        ConsentHelper.setLangLocalization(TranslationsProvider.getLocalization(ConsentHelper.getCurrentLocale(), configuration))

                        // Absent visibility flags keep their default of true.
                        rejectAllFirstLayerVisible = configuration.uiConfig?.globalUiConfig?.rejectAllFirstLayerVisibility ?: true
                        rejectAllSecondLayerVisible = configuration.uiConfig?.globalUiConfig?.rejectAllSecondLayerVisibility ?: true
                        enableBackToCmpLink = configuration.uiConfig?.globalUiConfig?.backToNoticeVisibility ?: true
                        // Only an explicit false removes the notice layer, and null keeps it.
                        if (configuration.displayNotice == false) {
                            uiLayer1 = false
                            tabIndex = 2
                        }
                        if (isVendorListReady) {
                            setupScreen(savedInstanceState)
                        }
                    } else {
                        logError(this, "Get configuration error: $error")
                    }
                }
            }
        )
    }

    /**
     * Requires uiConfigTypes and the chosen mode to be non-null, because the !! operators throw
     * NullPointerException otherwise. Empty fields are filled with fixed defaults, some of them
     * chosen by mode. For example, dark mode with an empty backgroundColor yields "#000000".
     */
    private fun getUiConfigFor(isDarkMode: Boolean, uiConfigTypes: UiConfigTypes?): UiConfig {
        val defaultUiConfig: UiConfig = if (isDarkMode) {
            uiConfigTypes?.darkMode!!
        } else {
            uiConfigTypes?.normalMode!!
        }
        val modeConfig = if (isDarkMode) {
            uiConfigTypes.darkMode
        } else {
            uiConfigTypes.normalMode
        }
        var headerLogoUrl = modeConfig?.headerLogoUrl

        val backgroundColor = defaultUiConfig.backgroundColor
        val headerColor = defaultUiConfig.headerColor
        val tabTitleFontColor = defaultUiConfig.tabTitleFontColor
        val paragraphFontColor = defaultUiConfig.paragraphFontColor
        val accentFontColor = defaultUiConfig.accentFontColor
        val navigationLinkFontColor = defaultUiConfig.navigationLinkFontColor
        // Missing button configs fall back to the default buttons for the mode.
        val acceptButton = defaultUiConfig.acceptButton ?: ButtonConfig.DefaultButton.getAcceptButton(isDarkMode)
        val saveAndExitButton = defaultUiConfig.saveAndExitButton ?: ButtonConfig.DefaultButton.getSaveAndExitButton(isDarkMode)
        val denyButton = defaultUiConfig.denyButton ?: ButtonConfig.DefaultButton.getDenyButton(isDarkMode)
        val manageSettingsButton = defaultUiConfig.manageSettingsBtn ?: ButtonConfig.DefaultButton.getManageSettingsButton(isDarkMode)
        // An empty or null logo URL is replaced by a fixed default passed through BaseUrls.rebase.
        headerLogoUrl = if (headerLogoUrl.isNullOrEmpty()) BaseUrls.rebase("https://i.postimg.cc/65WHLrM8/white-Logo.png") else headerLogoUrl
        val boxBackgroundColor = defaultUiConfig.secondaryBackgroundColor

        return UiConfig(
            isDarkMode,
            if (backgroundColor.isNullOrEmpty()) (if (isDarkMode) "#000000" else "#ffffff") else backgroundColor,
            if (headerColor.isNullOrEmpty()) "#4a4949" else headerColor,
            if (tabTitleFontColor.isNullOrEmpty()) "#73c06b" else tabTitleFontColor,
            if (paragraphFontColor.isNullOrEmpty()) (if (isDarkMode) "#ffffff" else "#737373") else paragraphFontColor,
            if (accentFontColor.isNullOrEmpty()) "#ff8b00" else accentFontColor,
            if (navigationLinkFontColor.isNullOrEmpty()) "#ff8b00" else navigationLinkFontColor,
            acceptButton,
            saveAndExitButton,
            denyButton,
            manageSettingsButton,
            headerLogoUrl,
            "",
            if (boxBackgroundColor.isNullOrEmpty()) (if (isDarkMode) "#212121" else "#f5f5f5") else boxBackgroundColor
        )
    }

    /**
     * Order matters. Constraint sets load before setupClickListeners applies the navigation state.
     * uiLayer1 and tabIndex are settled before FragNav asks for root fragments. CMP_UI_SHOWN is
     * sent last.
     */
    private fun setupScreen(savedInstanceState: Bundle?) {
        loadConstraintStates()
        setupClickListeners()
        applyUiConfig()
        setupFragNav(savedInstanceState)
        PrivacyCore.notifyEvent(ConsentEvent.CMP_UI_SHOWN)
    }

    /**
     * Uses the same background steps as the other style methods, driven by the denyButton config.
     * The text colour is set outside the try, so it applies even after a colour error.
     */
    private fun styleDenyButton(denyButton: TextView) {
        // Background styling from config
        val backgroundDrawable = denyButton.background.current as? GradientDrawable
        try {
            ConsentHelper.getUiConfig()?.denyButton?.bgColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setColor(Color.parseColor(it))
            }

            ConsentHelper.getUiConfig()?.denyButton?.strokeColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setStroke(1, Color.parseColor(it))
            }

            backgroundDrawable?.cornerRadius = when (ConsentHelper.getUiConfig()?.denyButton?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius)
                else -> resources.getInteger(R.integer.btn_corner_radius_none)
            }.toFloat()

        } catch (illegalArgumentException: IllegalArgumentException) {
            logDebug(this, "Deny btn color error: $illegalArgumentException")
        } catch (e: Exception) {
            logError(this, "Error occurred during setting deny button.")
        }

        val textColor = ConsentHelper.getUiConfig()?.denyButton?.textColor
        denyButton.safeSetTextColor(textColor)
    }

    /**
     * Background only. The text colour, ripple and shadow for this button are set in
     * applyUiConfig.
     */
    private fun styleAcceptButton(acceptButton: TextView) {
        // Background styling from config
        val backgroundDrawable = acceptButton.background.current as? GradientDrawable

        try {
            ConsentHelper.getUiConfig()?.acceptButton?.bgColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setColor(Color.parseColor(it))
            }

            ConsentHelper.getUiConfig()?.acceptButton?.strokeColor?.takeIf { it.isNotBlank() }?.let {
                backgroundDrawable?.setStroke(1, Color.parseColor(it))
            }

            backgroundDrawable?.cornerRadius = when (ConsentHelper.getUiConfig()?.acceptButton?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius)
                else -> resources.getInteger(R.integer.btn_corner_radius_none)
            }.toFloat()
        } catch (illegalArgumentException: IllegalArgumentException) {
            logDebug(this, "Accept all btn color error: $illegalArgumentException")
        } catch (e: Exception) {
            logError(this, "Error occurred during setting accept button.")
        }
    }

    /**
     * Falls back to empty when no custom regular font is configured.
     */
    private fun getRegularFontName(): String {
        return ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""
    }

    /**
     * Returns the raw mode config from the configuration, not the merged UiConfig, so it may be
     * null, and its colours carry no defaults.
     */
    private fun getCurrentModeConfig(): UiConfig? {
        val uiCfg = ConsentHelper.getConfiguration()?.uiConfig
        return if (isDarkMode) uiCfg?.darkMode else uiCfg?.normalMode
    }

    private fun setupClickListeners() {
        // Sets the starting state from the layer flags the configuration callback stored, so any
        // value assigned to tabIndex before this point is replaced. Layer one open gives 0 or 1,
        // depending on whether reject-all is shown there; otherwise it gives 2 or 3, depending on
        // rejectAllSecondLayerVisible.
        tabIndex = if (uiLayer1) (if (rejectAllFirstLayerVisible) 0 else 1) else (if (rejectAllSecondLayerVisible) 2 else 3)
        applyNavigationState()

        // The accept button's listener is bound once here, because bindNavigationLinks never
        // rebinds pmSecondTv.
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setOnClickListener {
            showAcceptAllDialog()
        }

        // The close icon goes down the save path with fromExitButton true, so the exit event is
        // sent.
        findViewById<ImageView>(R.id.pmHeaderCloseIv)?.setOnClickListener {
            showSaveAndExitDialog(fromExitButton = true)
        }

        // Each button reports through its notify listener. Size syncing waits until all three have
        // reported at least once.
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setNotifyListener {
            acceptButtonLaidout = true
            if (denyButtonLaidout && acceptButtonLaidout && saveButtonLaidout) syncButtonTextSize()
        }
        findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setNotifyListener {
            denyButtonLaidout = true
            if (denyButtonLaidout && acceptButtonLaidout && saveButtonLaidout) syncButtonTextSize()
        }
        findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setNotifyListener {
            saveButtonLaidout = true
            if (denyButtonLaidout && acceptButtonLaidout && saveButtonLaidout) syncButtonTextSize()
        }
    }

    private fun showDenyAllDialog() {
        // Mirrors showAcceptAllDialog: when the flag is off or absent, it denies at once, and
        // without a localization it does nothing.
        val denyAllDialogEnabled = ConsentHelper.getConfiguration()?.uiConfig?.globalUiConfig?.denyAllDialogEnabled ?: false
        if (!denyAllDialogEnabled) {
            denyAllAndFinish()
        } else {
            ConsentHelper.getLangLocalization()?.let { it ->
                TwoButtonDialog(
                    this,
                    it.denyAll ?: "",
                    it.denyAllDescription ?: "",
                    it.deny ?: "",
                    it.cancel ?: "",
                    getCurrentModeConfig()?.accentFontColor,
                    getCurrentModeConfig()?.headerColor,
                    getRegularFontName(),
                    object : TwoButtonDialog.TwoButtonDialogListener {
                        override fun onConfirm() {
                            denyAllAndFinish()
                        }
                    }
                ).show()
            }
        }
    }

    /**
     * Implements StatusCallback with an empty body, and nothing here relies on it.
     */
    override fun onStatus(success: Boolean, error: SdkError?) {
    }

    /** Forward vendor acceptance to the vendor list screen */
    fun forwardVendorAcceptedToVendorList(vendorId: Int?) {
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.onVendorAcceptedNotifyVendorListScreen(vendorId)
    }

    /** Forward purpose acceptance to the vendor list screen */
    fun forwardPurposeAcceptedToVendorList(vendorId: Int?, purposeId: Int?) {
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.onPurposeAcceptedNotifyVendorListScreen(vendorId, purposeId)
    }

    /** Forward vendor acceptance to the purpose list screen */
    fun forwardVendorAcceptedToPurposeList(vendorId: Int?) {
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.onVendorAcceptedNotifyPurposeListScreen(vendorId)
    }

    /** Forward purpose acceptance to the purpose list screen */
    fun forwardPurposeAcceptedToPurposeList(vendorId: Int?, purposeId: Int?) {
        (fragNavController?.currentFrag as? ManagePreferencesScreen)?.onPurposeAcceptedNotifyPurposeListScreen(vendorId, purposeId)
    }

    /**
     * Must equal the size of createRootFragments, because getRootFragment indexes that list.
     */
    override val numberOfRootFragments: Int
        get() = if (uiLayer1) 3 else 2

    /**
     * Builds the whole list for each call and keeps only the fragment at the requested index.
     */
    override fun getRootFragment(index: Int): Fragment = createRootFragments()[index]

    /**
     * isDarkMode and the layout are set before the fetch, because the callbacks read the mode and
     * look up views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isDarkMode = isDarkModeEnabled(applicationContext)
        setContentView(R.layout.lr_privacy_manager_activity_home_screen)
        fetchConfigurationAndVendors(savedInstanceState)
    }

    /**
     * Clears the shared ConsentHelper state after the activity is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        ConsentHelper.reset()
    }

    /**
     * Data processing is on only while the activity is started. onStop turns it off, in addition
     * to the save-dialog confirm.
     */
    override fun onStart() {
        super.onStart()
        PrivacyCore.setDataProcessingEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        PrivacyCore.setDataProcessingEnabled(false)
    }
}
