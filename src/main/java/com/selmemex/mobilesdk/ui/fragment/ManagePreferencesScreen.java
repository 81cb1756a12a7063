/*
 * A fragment that shows a purposes page and a vendors page in a ViewPager, backed by a
 * GroupPagerAdapter on the child fragment manager, with two tab labels and a sliding indicator
 * above them. When the view is created, applyVariables styles the tabs from ConsentHelper's UI
 * config, localisation and custom font, and then setupUi wires the pager and the tab clicks.
 * Callers navigate through the public methods, which pick the page fragment at a pager index and
 * check its type before forwarding the call. View lookups go through a cache that is cleared in
 * onDestroyView.
 */
package com.selmemex.mobilesdk.ui.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.audit.GroupPagerAdapter;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.CustomFontConfiguration;
import com.selmemex.mobilesdk.model.configuration.GlobalUIConfig;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Manage Preferences screen, holding the purposes and vendors tabs in a view pager.
 */
public final class ManagePreferencesScreen extends BaseFragment {
    /**
     * Maps a view id to the view found for it under the current root view. It is created lazily in
     * findCachedViewById and emptied in onDestroyView, so views from a destroyed hierarchy are not
     * handed out again.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Pending purpose-details request, set by waitAndGoToPurposeDetails when the pager is not
     * built yet. setupUi replays it, and goToPurposeDetails sets it back to null, so it runs at
     * most once per request.
     */
    private PurposeDetails purposeDetails;
    /**
     * Index 0 holds the purposes page and index 1 the vendors page. The hard-coded indices in the
     * tab handlers and notify methods rely on this order.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Null until setupUi first runs. Every method that reaches a page checks it for null, so calls
     * made before the view exists do nothing.
     */
    private GroupPagerAdapter adapter;

    /**
     * Three independent blocks, each skipped when its source is null: colours from UiConfig, texts
     * and content descriptions from LangLocalization, and the bold font from the configuration's
     * global UI config. Each view is looked up again through the cache, so a view missing from the
     * layout is simply left unstyled.
     */
    private final void applyVariables() {
        ConsentHelper consentHelper = ConsentHelper.instance;
        UiConfig uiConfig = consentHelper.getUiConfig();
        // Declared up front because the font condition below assigns it inline; it keeps the
        // empty-string fallback when no bold font name is configured.
        String androidBoldFontName = "";
        if (uiConfig != null) {
            View pmMpTabLayout = findCachedViewById(R.id.pmMpTabLayout);
            if (pmMpTabLayout != null) {
                ViewExtensionsKt.safeSetBackgroundColor(pmMpTabLayout, uiConfig.getBackgroundColor());
            }
            // Each tab gets the paragraph colour for its text and the accent colour for its
            // ripple, and the indicator bar below also uses the accent colour.
            TextView pmVendorTab2 = (TextView) findCachedViewById(R.id.pmVendorTab);
            if (pmVendorTab2 != null) {
                ViewExtensionsKt.safeSetTextColor(pmVendorTab2, uiConfig.getParagraphFontColor());
            }
            TextView pmVendorTab3 = (TextView) findCachedViewById(R.id.pmVendorTab);
            if (pmVendorTab3 != null) {
                ViewExtensionsKt.addRippleEffect(pmVendorTab3, uiConfig.getAccentFontColor());
            }
            TextView pmPurposeTab3 = (TextView) findCachedViewById(R.id.pmPurposeTab);
            if (pmPurposeTab3 != null) {
                ViewExtensionsKt.safeSetTextColor(pmPurposeTab3, uiConfig.getParagraphFontColor());
            }
            TextView pmPurposeTab4 = (TextView) findCachedViewById(R.id.pmPurposeTab);
            if (pmPurposeTab4 != null) {
                ViewExtensionsKt.addRippleEffect(pmPurposeTab4, uiConfig.getAccentFontColor());
            }
            View pmTabIndicator = findCachedViewById(R.id.pmTabIndicator);
            if (pmTabIndicator != null) {
                ViewExtensionsKt.safeSetBackgroundColor(pmTabIndicator, uiConfig.getAccentFontColor());
            }
        }
        final LangLocalization lang = consentHelper.getLangLocalization();
        if (lang != null) {
            TextView pmPurposeTab5 = (TextView) findCachedViewById(R.id.pmPurposeTab);
            if (pmPurposeTab5 != null) {
                pmPurposeTab5.setText(lang.getPurposes());
            }
            TextView pmPurposeTab6 = (TextView) findCachedViewById(R.id.pmPurposeTab);
            if (pmPurposeTab6 != null) {
                String accessibilityPurposeList = lang.getAccessibilityPurposeList();
                // A missing accessibility text is replaced with an empty string before it is set
                // as the content description; the vendor tab below does the same.
                if (accessibilityPurposeList == null) {
                    accessibilityPurposeList = "";
                }
                pmPurposeTab6.setContentDescription(accessibilityPurposeList);
            }
            TextView pmVendorTab4 = (TextView) findCachedViewById(R.id.pmVendorTab);
            if (pmVendorTab4 != null) {
                pmVendorTab4.setText(lang.getVendors());
            }
            TextView pmVendorTab5 = (TextView) findCachedViewById(R.id.pmVendorTab);
            if (pmVendorTab5 != null) {
                String accessibilityVendorList = lang.getAccessibilityVendorList();
                if (accessibilityVendorList == null) {
                    accessibilityVendorList = "";
                }
                pmVendorTab5.setContentDescription(accessibilityVendorList);
            }
        }

        Configuration configuration = consentHelper.getConfiguration();
        if (configuration != null) {
            UiConfigTypes uiConfigTypes = configuration.getUiConfig();
            if (uiConfigTypes != null) {
                GlobalUIConfig globalUiConfig = uiConfigTypes.getGlobalUiConfig();
                if (globalUiConfig != null) {
                    TextView pmPurposeTab7 = (TextView) findCachedViewById(R.id.pmPurposeTab);
                    if (pmPurposeTab7 != null) {
                        CustomFontConfiguration androidCustomFont = globalUiConfig.getAndroidCustomFont();
                        // This one condition both checks for a missing font configuration and
                        // stores the bold font name, so a null configuration or a null name each
                        // leave the empty fallback.
                        if (androidCustomFont == null || (androidBoldFontName = androidCustomFont.getAndroidBoldFontName()) == null) {
                            androidBoldFontName = "";
                        }
                        ViewExtensionsKt.applyCustomFont(pmPurposeTab7, androidBoldFontName);
                    }
                    TextView pmVendorTab6 = (TextView) findCachedViewById(R.id.pmVendorTab);
                    if (pmVendorTab6 != null) {
                        // Same lookup as for the purpose tab, kept in its own local so the two
                        // tabs do not share state.
                        CustomFontConfiguration androidCustomFont = globalUiConfig.getAndroidCustomFont();
                        String boldFontName;
                        if (androidCustomFont == null || (boldFontName = androidCustomFont.getAndroidBoldFontName()) == null) {
                            boldFontName = "";
                        }
                        ViewExtensionsKt.applyCustomFont(pmVendorTab6, boldFontName);
                    }
                }
            }
        }
    }

    /*Slide the rectangle indicator under the given tab text view to show which tab you are
    * currently on*/
    private final void selectTab(View v) {
        // Animates the indicator's x property to the tab's x, lining up their left edges over 100
        // ms. Calling this again before the animation ends starts a second animator toward the new
        // target.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findCachedViewById(R.id.pmTabIndicator), "x", v.getX());
        Intrinsics.checkNotNullExpressionValue(animator, "ObjectAnimator.ofFloat(p…abIndicator, \"x\", view.x)");
        animator.setDuration(100);
        animator.start();
    }

    private final void setupUi() {
        int id;
        int listOf;
        int position;
        ViewPager pager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        if (pager != null) {
            // Only onPageScrolled reacts. ViewPager reports the index of the leftmost visible page
            // there, so while dragging from page 0 to 1 the position stays 0 until page 1 settles.
            // The indicator therefore jumps once, at the end, rather than following the finger.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    TextView pmVendorTab;
                    // Position 0 moves the indicator under the purpose tab and position 1 under
                    // the vendor tab; with only two pages no other position occurs.
                    if (position == 0) {
                        if (ManagePreferencesScreen.this.findCachedViewById(R.id.pmPurposeTab) != null) {
                            TextView pmPurposeTab = (TextView) ManagePreferencesScreen.this.findCachedViewById(R.id.pmPurposeTab);
                            Intrinsics.checkNotNullExpressionValue(pmPurposeTab, "pmPurposeTab");
                            selectTab(pmPurposeTab);
                            return;
                        }
                        return;
                    }
                    if (position == 1 && ManagePreferencesScreen.this.findCachedViewById(R.id.pmVendorTab) != null) {
                        pmVendorTab = (TextView) ManagePreferencesScreen.this.findCachedViewById(R.id.pmVendorTab);
                        Intrinsics.checkNotNullExpressionValue(pmVendorTab, "pmVendorTab");
                        selectTab(pmVendorTab);
                    }
                }

                public void onPageSelected(int position) {
                }
            });
        }
        // The pages are this screen's child fragments, so their views go and come back with its own.
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        // A new adapter is built on every setupUi call, so a recreated view never reuses an
        // adapter that was attached to the old pager.
        this.adapter = new GroupPagerAdapter(childFragmentManager);
        ViewPager pager1 = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        if (pager1 != null) {
            pager1.setAdapter(this.adapter);
        }
        // fragmentList is a field, so it outlives the view. When setupUi runs again after the view
        // is recreated, it keeps the two pages the child fragment manager still holds and shows
        // again, instead of making new ones that never get a view.
        if (this.fragmentList.isEmpty()) {
            this.fragmentList.add(new PurposesParentScreen());
            this.fragmentList.add(new VendorsParentScreen());
        }
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        if (groupPagerAdapter != null) {
            // Hands over the same list instance that the field keeps across view recreations.
            groupPagerAdapter.setFragments(this.fragmentList);
        }
        TextView textView = (TextView) findCachedViewById(R.id.pmPurposeTab);
        if (textView != null) {
            // Switches to page 0 first, so the following getCurrentItem returns 0 and the purposes
            // page is reset through startingState. If the pager is missing, the fallback index is
            // also 0.
            textView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ViewPager pager = (ViewPager) ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                    if (pager != null) {
                        pager.setCurrentItem(0);
                    }
                    GroupPagerAdapter groupPagerAdapter = ManagePreferencesScreen.this.adapter;
                    Object page;
                    if (groupPagerAdapter != null) {
                        ViewPager viewPager = (ViewPager) ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                        page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
                    } else {
                        page = null;
                    }

                    // When the page at that index is not a PurposesParentScreen, the cast target
                    // is null and no reset happens.
                    PurposesParentScreen purposesScreen = (PurposesParentScreen) (page instanceof PurposesParentScreen ? page : null);
                    if (purposesScreen != null) {
                        purposesScreen.startingState();
                    }
                }
            });
        }
        TextView vendorTab = (TextView) findCachedViewById(R.id.pmVendorTab);
        if (vendorTab != null) {
            // Mirror of the purpose tab handler for page 1, resetting the vendors page instead.
            vendorTab.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ViewPager pager = (ViewPager) ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                    if (pager != null) {
                        pager.setCurrentItem(1);
                    }
                    GroupPagerAdapter groupPagerAdapter = ManagePreferencesScreen.this.adapter;
                    Object page;
                    if (groupPagerAdapter != null) {
                        ViewPager viewPager = (ViewPager) ManagePreferencesScreen.this.findCachedViewById(R.id.vpManagePreferences);
                        page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 1);
                    } else {
                        page = null;
                    }

                    VendorsParentScreen vendorsScreen = (VendorsParentScreen) (page instanceof VendorsParentScreen ? page : null);
                    if (vendorsScreen != null) {
                        vendorsScreen.startingState();
                    }
                }
            });
        }
        // Replays a request stored before the pager existed. It runs last, after the adapter and
        // pages are set. goToPurposeDetails clears the field, so a later setupUi does not open the
        // details again.
        PurposeDetails purposeDetails = this.purposeDetails;
        if (purposeDetails != null) {
            Intrinsics.checkNotNull(purposeDetails);
            id = purposeDetails.getId();
            listOf = purposeDetails.getListOf();
            position = purposeDetails.getPosition();
            goToPurposeDetails(id, listOf, position);
        }
    }

    /**
     * Switches pages with smooth scrolling. Unlike a tab click, it does not reset the page to its
     * starting state.
     */
    public final void changeSide(int position) {
        ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Falls back to 0, the purposes index, when the view or pager is missing.
     */
    public final int getCurrentPage() {
        ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public int getLayout() {
        return R.layout.lr_privacy_manager_fragment_manage_preferences;
    }

    /**
     * Delegates only when the current page is the purposes screen; the result is whatever
     * goBackFromDetails reports. It returns false when no adapter exists, or when the current page
     * is of another type, such as with the vendors page shown.
     */
    public final boolean goBackToPurposeList() {
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        Object page;
        if (groupPagerAdapter != null) {
            ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
            page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
        } else {
            page = null;
        }

        PurposesParentScreen purposesScreen = (PurposesParentScreen) (page instanceof PurposesParentScreen ? page : null);
        if (purposesScreen != null) {
            return purposesScreen.goBackFromDetails();
        }
        return false;
    }

    /**
     * Same as goBackToPurposeList for the vendors page, with index 1 as the fallback when the
     * pager is missing.
     */
    public final boolean goBackToVendorList() {
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        Object page;
        if (groupPagerAdapter != null) {
            ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
            page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 1);
        } else {
            page = null;
        }

        VendorsParentScreen vendorsScreen = (VendorsParentScreen) (page instanceof VendorsParentScreen ? page : null);
        if (vendorsScreen != null) {
            return vendorsScreen.goBackFromDetails();
        }
        return false;
    }

    /**
     * Forwards to whichever page is current: index 0 to the purposes screen, index 1 to the
     * vendors screen. When the pager is missing, neither branch runs. The indicator is then moved
     * under the purpose tab, and any pending request is dropped.
     */
    public final void goToPurposeDetails(int id, int listOf, int position) {
        ViewPager vpManagePreferences = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        if (vpManagePreferences != null && vpManagePreferences.getCurrentItem() == 0) {
            GroupPagerAdapter groupPagerAdapter = this.adapter;
            Object page;
            if (groupPagerAdapter != null) {
                ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
                page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
            } else {
                page = null;
            }

            PurposesParentScreen purposesScreen = (PurposesParentScreen) (page instanceof PurposesParentScreen ? page : null);
            if (purposesScreen != null) {
                purposesScreen.goToPurposeDetails(id, listOf, position);
            }
        } else {
            ViewPager pager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
            if (pager != null && pager.getCurrentItem() == 1) {
                GroupPagerAdapter groupPagerAdapter = this.adapter;
                Object page;
                if (groupPagerAdapter != null) {
                    ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
                    page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 1);
                } else {
                    page = null;
                }

                VendorsParentScreen vendorsScreen = (VendorsParentScreen) (page instanceof VendorsParentScreen ? page : null);
                if (vendorsScreen != null) {
                    vendorsScreen.goToPurposeDetails(id, listOf, position);
                }
            }
        }

        TextView pmPurposeTab = (TextView) findCachedViewById(R.id.pmPurposeTab);
        if (pmPurposeTab != null) {
            selectTab(pmPurposeTab);
        }
        this.purposeDetails = null;
    }

    /**
     * Index 0 forwards to the purposes screen. Every other case, including a missing pager, takes
     * the vendors branch with fallback index 1. Moving the indicator afterwards needs the vendor
     * tab view: the Kotlin null check throws if it cannot be found, so call this only while the
     * view exists.
     */
    public final void goToVendorDetails(int id, int listOf) {
        ViewPager vpManagePreferences = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        if (vpManagePreferences != null && vpManagePreferences.getCurrentItem() == 0) {
            GroupPagerAdapter groupPagerAdapter = this.adapter;
            Object page;
            if (groupPagerAdapter != null) {
                ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
                page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
            } else {
                page = null;
            }

            PurposesParentScreen purposesScreen = (PurposesParentScreen) (page instanceof PurposesParentScreen ? page : null);
            if (purposesScreen != null) {
                purposesScreen.goToVendorDetails(id, listOf);
            }
        } else {
            GroupPagerAdapter groupPagerAdapter = this.adapter;
            Object page;
            if (groupPagerAdapter != null) {
                ViewPager viewPager = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
                page = groupPagerAdapter.getFragment(viewPager != null ? viewPager.getCurrentItem() : 1);
            } else {
                page = null;
            }

            VendorsParentScreen vendorsScreen = (VendorsParentScreen) (page instanceof VendorsParentScreen ? page : null);
            if (vendorsScreen != null) {
                vendorsScreen.goToVendorDetails(id, listOf);
            }
        }

        TextView pmVendorTab = (TextView) findCachedViewById(R.id.pmVendorTab);
        Intrinsics.checkNotNullExpressionValue(pmVendorTab, "pmVendorTab");
        selectTab(pmVendorTab);
    }

    /**
     * Uses the fixed index 0 rather than the current page, so the purposes page is updated even
     * while the vendors page is shown.
     */
    public void onPurposeAcceptedNotifyPurposeListScreen(Integer id, Integer listOf) {
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        Object page;
        if (groupPagerAdapter != null) {
            page = groupPagerAdapter.getFragment(0);
        } else {
            page = null;
        }

        PurposesParentScreen purposesScreen = (PurposesParentScreen) (page instanceof PurposesParentScreen ? page : null);
        if (purposesScreen != null) {
            purposesScreen.onPurposeAcceptedNotifyPurposeListScreen(id, listOf);
        }
    }

    /**
     * Uses the fixed index 1, so the vendors page stays in step whichever page is current. The two
     * vendor-accepted methods below follow the same pattern.
     */
    public void onPurposeAcceptedNotifyVendorListScreen(Integer id, Integer listOf) {
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        Object page;
        if (groupPagerAdapter != null) {
            page = groupPagerAdapter.getFragment(1);
        } else {
            page = null;
        }

        VendorsParentScreen vendorsScreen = (VendorsParentScreen) (page instanceof VendorsParentScreen ? page : null);
        if (vendorsScreen != null) {
            vendorsScreen.onPurposeAcceptedNotifyVendorListScreen(id, listOf);
        }
    }

    public void onVendorAcceptedNotifyPurposeListScreen(Integer id) {
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        Object page;
        if (groupPagerAdapter != null) {
            page = groupPagerAdapter.getFragment(0);
        } else {
            page = null;
        }

        PurposesParentScreen purposesScreen = (PurposesParentScreen) (page instanceof PurposesParentScreen ? page : null);
        if (purposesScreen != null) {
            purposesScreen.onVendorAcceptedNotifyPurposeListScreen(id);
        }
    }

    public void onVendorAcceptedNotifyVendorListScreen(Integer id) {
        GroupPagerAdapter groupPagerAdapter = this.adapter;
        Object page;
        if (groupPagerAdapter != null) {
            page = groupPagerAdapter.getFragment(1);
        } else {
            page = null;
        }

        VendorsParentScreen vendorsScreen = (VendorsParentScreen) (page instanceof VendorsParentScreen ? page : null);
        if (vendorsScreen != null) {
            vendorsScreen.onVendorAcceptedNotifyVendorListScreen(id);
        }
    }

    /**
     * Styling runs before setupUi, and both need getView, which is already set when this callback
     * runs. setupUi may also replay a pending details request at its end.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        applyVariables();
        setupUi();
    }

    /**
     * Throws through the Kotlin null check if the chosen tab view cannot be found, for example
     * when no view exists.
     */
    public final void setTabIndicator(boolean isPurposeTab) {
        TextView tabSelected = (TextView) findCachedViewById(isPurposeTab ? R.id.pmPurposeTab : R.id.pmVendorTab);
        Intrinsics.checkNotNullExpressionValue(tabSelected, "if (isPurposeTab) pmPurposeTab else pmVendorTab");
        selectTab(tabSelected);
    }

    /**
     * The pager's presence tells whether the view is built. If it is, details open now; if not,
     * the request is stored for setupUi to replay.
     */
    public final void waitAndGoToPurposeDetails(int id, int listOf, int position) {
        ViewPager vpManagePreferences = (ViewPager) findCachedViewById(R.id.vpManagePreferences);
        if (vpManagePreferences != null) {
            goToPurposeDetails(id, listOf, position);
        } else {
            // The pager is not there yet; setupUi opens the details once it is built
            this.purposeDetails = new PurposeDetails(id, listOf, position);
        }
    }

    @Override
    public void clearFindViewByIdCache() {
        // The map is kept and only emptied, so lookups after the view is recreated fill it again.
        HashMap<Integer, View> cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns null without touching the cache when there is no root view. A lookup that finds
     * nothing stores null, and because get then returns null, the next call searches the hierarchy
     * again; missing views are therefore retried rather than remembered.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears after the super call so that lookups for the next view search its new hierarchy
        // instead of returning old views.
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    /**
     * Immutable holder for the three arguments of a deferred goToPurposeDetails call. Its equality
     * and hash are based on those values alone.
     */
    private static final class PurposeDetails {
        private final  int id;
        private final  int listOf;
        private final  int position;

        public PurposeDetails(  int id, int listOf, int position) {
            this.id = id;
            this.listOf = listOf;
            this.position = position;
        }


        public final  int getId() {
            return this.id;
        }

        public final  int getListOf() {
            return this.listOf;
        }

        public final  int getPosition() {
            return this.position;
        }


        /**
         * The same reference is equal at once; otherwise the other object must be a PurposeDetails
         * with equal id, listOf and position.
         */
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof PurposeDetails) {
                    PurposeDetails other = (PurposeDetails) o;
                    if (this.id == other.id && this.listOf == other.listOf && this.position == other.position) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }


        public int hashCode() {
            // Folds the fields with multiplier 31; for example, id 2, listOf 1 and position 3 give
            // (2*31+1)*31+3 = 1956. Equal objects always get equal hashes.
            return ((this.id * 31) + this.listOf) * 31 + this.position;
        }


        public String toString() {
            return "PurposeDetails(id=" + this.id + ", listOf=" + this.listOf + ", position=" + this.position + ")";
        }

    }
}
