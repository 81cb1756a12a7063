/*
 * Keeps the consent SDK's shared state in static fields behind one singleton, and derives from it
 * the notices, categories and lock checks that the consent UI uses. Setters supply the
 * configuration, vendor list and publisher configuration. initialize then reads stored consent
 * data from LRPrivacyManager. It either loads the allowed sets from that data or seeds
 * legitimate-interest defaults from the vendor list, and it ends by rebuilding the de-duplicated
 * vendor purpose id lists. Every lock check combines vendor claims, the per-vendor locked purposes
 * in the configuration and the publisher's locked purposes. Because every field is static,
 * INSTANCE and instance read and write the same state.
 */
package com.selmemex.mobilesdk;

import com.selmemex.mobilesdk.model.Category;
import com.selmemex.mobilesdk.model.ConsentData;
import com.selmemex.mobilesdk.model.ConsentNotice;
import com.selmemex.mobilesdk.model.Description;
import com.selmemex.mobilesdk.model.Purpose;
import com.selmemex.mobilesdk.model.SpecialFeature;
import com.selmemex.mobilesdk.model.Stack;
import com.selmemex.mobilesdk.model.Vendor;
import com.selmemex.mobilesdk.model.VendorList;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.LockedVendorPurpose;
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration;
import com.selmemex.mobilesdk.model.configuration.UiConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * ConsentHelper provides various utility functions for building the UI.
 * <p>
 *     It's also involved &amp; required to handle the consent logic.
 * </p>
 */
public final class ConsentHelper {

    /**
     * Every field is static, so this object only gives access to shared state, and the private
     * constructor keeps it the only instance.
     */
    public static final ConsentHelper INSTANCE = new ConsentHelper();
    /**
     * A second name for the same object, so both references see identical state.
     */
    public static final ConsentHelper instance = INSTANCE;

    /**
     * uiConfig and langLocalization are only stored, returned and cleared by reset; no logic in
     * this class reads them.
     */
    private static UiConfig uiConfig;
    private static LangLocalization langLocalization;
    /**
     * Supplies the per-vendor locked purposes used by every lock check and the disclosure flag
     * that decides whether custom purposes are shown.
     */
    private static Configuration configuration;
    /**
     * Source of purposes, special features, stacks and vendors; every builder and check treats a
     * null list or a null sublist as empty.
     */
    private static VendorList vendorList;
    /**
     * Only initialize assigns this, from LRPrivacyManager, and reset clears it; null means no
     * stored consent, which selects the default paths in initialize and applyPublisherDefaults.
     */
    private static ConsentData consentData;
    private static PublisherConfiguration publisherConfiguration;
    /**
     * When the publisher is enabled, areVendorsAllowed requires this to be true; it is loaded from
     * stored consent or set true by applyPublisherDefaults.
     */
    private static boolean transparencyConsent;
    /**
     * Distinct consent purpose ids claimed by any vendor; only collectVendorPurposeIds rebuilds
     * it, during initialize, so it stays empty until then.
     */
    private static List<Integer> vendorPurposeIds = new ArrayList<>();
    private static List<Integer> vendorLegIntPurposeIds = new ArrayList<>();
    /**
     * loadConsentData replaces these allowed sets outright; otherwise they only grow, through
     * collectLegIntVendors and applyPublisherDefaults, and nothing here removes entries.
     */
    private static Set<Integer> specialFeaturesAllowed = new LinkedHashSet<>();
    private static Set<Integer> purposesAllowed = new LinkedHashSet<>();
    private static Set<Integer> purposesLegIntAllowed = new LinkedHashSet<>();
    private static Set<Integer> vendorsAllowed = new LinkedHashSet<>();
    private static Set<Integer> vendorLegIntAllowed = new LinkedHashSet<>();
    /**
     * Starts true, unlike transparencyConsent; loadConsentData overwrites it with the stored
     * value, or with false when none is stored.
     */
    private static boolean transparencyLegIntConsent = true;

    private ConsentHelper() {
        // NOOP
    }

    /**
     * This rebuilds both lists from the current vendor list, keeping each id once, in first-seen
     * order.
     */
    private void collectVendorPurposeIds() {
        // Fresh lists on each call, so ids from an earlier vendor list do not carry over into the
        // rebuild.
        vendorPurposeIds = new ArrayList<>();
        vendorLegIntPurposeIds = new ArrayList<>();
        if (vendorList != null) {
            List<Vendor> vendorsList = vendorList.getVendorsList();
            if (vendorsList != null) {
                for (Vendor v : vendorsList) {
                    // A null purpose list counts as empty; duplicates across vendors are collected
                    // here and removed at the end.
                    vendorPurposeIds.addAll(v.getPurposes() != null ? v.getPurposes() : Collections.<Integer>emptyList());
                    vendorLegIntPurposeIds.addAll(v.getLegIntPurposes() != null ? v.getLegIntPurposes() : Collections.<Integer>emptyList());
                }
            }
        }
        // keep each id once, in first-seen order
        vendorPurposeIds = new ArrayList<>(new LinkedHashSet<>(vendorPurposeIds));
        vendorLegIntPurposeIds = new ArrayList<>(new LinkedHashSet<>(vendorLegIntPurposeIds));
    }

    /**
     * Builds one notice per purpose and then one per special feature, in vendor-list order, with
     * names in the current locale. Each group keeps its own running index from 0, so three
     * purposes and two features give indexes 0, 1, 2 and then 0, 1.
     */
    public final List<ConsentNotice> getConsentNotices() {
        List<ConsentNotice> consentNotices = new ArrayList<>();
        String language = getCurrentLocale();

        int purposeIndex = 0;
        if (vendorList != null && vendorList.getPurposesList() != null) {
            for (Purpose p : vendorList.getPurposesList()) {
                if (hasPurpose(p.getId())) {
                    consentNotices.add(new ConsentNotice(p.getTranslated(language).getName(),
                            Purpose.Icons.getIconById(p.getId()), p.getId(), 96, purposeIndex));
                    // Advances only when a notice was added, so the index is the notice's position
                    // within its group.
                    purposeIndex++;
                }
            }
        }
        int featureIndex = 0;
        if (vendorList != null && vendorList.getSpecialFeaturesList() != null) {
            for (SpecialFeature f : vendorList.getSpecialFeaturesList()) {
                if (hasSpecialFeature(f.getId())) {
                    consentNotices.add(new ConsentNotice(f.getTranslated(language).getName(),
                            SpecialFeature.Icons.getIconById(f.getId()), f.getId(), 100, featureIndex));
                    featureIndex++;
                }
            }
        }
        return consentNotices;
    }

    /**
     * Default used by initialize when no consent is stored: each vendor with at least one
     * legitimate-interest purpose, and each such purpose, is added to the allowed sets. It adds to
     * whatever sets are currently held and never clears them, so entries from earlier runs remain.
     */
    private void collectLegIntVendors() {
        if (vendorList != null && vendorList.getVendorsList() != null) {
            for (Vendor v : vendorList.getVendorsList()) {
                // size stays 0 for a null list, so vendors without legitimate-interest purposes
                // are not added.
                int size = 0;
                List<Integer> legInt = v.getLegIntPurposes();
                if (legInt != null) {
                    size = legInt.size();
                }
                if (size > 0 && !vendorLegIntAllowed.contains(v.getId())) {
                    vendorLegIntAllowed.add(v.getId());
                }
                if (v.getLegIntPurposes() != null) {
                    for (int p : v.getLegIntPurposes()) {
                        if (!purposesLegIntAllowed.contains(p)) {
                            purposesLegIntAllowed.add(p);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only an explicit TRUE counts; a missing publisher configuration or a null flag reads as
     * disabled.
     */
    public final boolean isPublisherEnabled() {
        return Boolean.TRUE.equals(publisherConfiguration != null ? publisherConfiguration.getEnabled() : null);
    }

    /**
     * True only when the publisher is enabled and its consent purposes contain the id; the
     * legitimate-interest list is not consulted.
     */
    public final boolean isPublisherPurposeEnabled(Integer id) {
        return (publisherConfiguration != null && publisherConfiguration.getPurposes() != null &&
                publisherConfiguration.getPurposes().contains(id) &&
                Boolean.TRUE.equals(publisherConfiguration != null ? publisherConfiguration.getEnabled() : null)
        );
    }

    /**
     * Mirror of isPublisherPurposeEnabled over the publisher's legitimate-interest purposes.
     */
    public final boolean isPublisherLegIntPurpose(Integer id) {
        return publisherConfiguration != null && publisherConfiguration.getLegIntPurposes() != null &&
                publisherConfiguration.getLegIntPurposes().contains(id) &&
                Boolean.TRUE.equals(publisherConfiguration != null ? publisherConfiguration.getEnabled() : null);
    }

    /**
     * A purpose is in use if any vendor lists it among its consent purposes, or failing that if
     * the publisher lists it. The publisher's enabled flag is not checked, so a disabled publisher
     * with purposes [5] still makes 5 in use.
     */
    public final boolean isPurposeInUse(int id) {
        if (vendorList != null && vendorList.getVendorsList() != null) {
            // Stays true until a claiming vendor turns up; the loop stops at the first one.
            boolean unclaimed = true;
            for (Vendor v : vendorList.getVendorsList()) {
                if (v.getPurposes() != null && v.getPurposes().contains(id)) {
                    unclaimed = false;
                    break;
                }
            }
            if (!unclaimed) {
                return true;
            }
        }
        return (publisherConfiguration != null && publisherConfiguration.getPurposes() != null)
                && publisherConfiguration.getPurposes().contains(id);
    }

    /**
     * Returns the list held in the field, not a copy. initialize replaces it with a new list
     * instead of editing it, so a reference taken earlier keeps the old ids.
     */
    public final List<Integer> getVendorPurposeIds() {
        return vendorPurposeIds;
    }

    public final List<Integer> getVendorLegIntPurposeIds() {
        return vendorLegIntPurposeIds;
    }

    /**
     * Categories for the purposes and special features that belong to no stack, with purpose
     * categories first; names use the locale read once here.
     */
    public final List<Category> getCategories() {
        String lang = INSTANCE.getCurrentLocale();
        List<Category> categories = new ArrayList<>(buildStacklessPurposeCategories(lang));
        categories.addAll(buildStacklessSpecialFeatureCategories(lang));
        return categories;
    }

    /**
     * Categories for what the given stack lists, ordered as in the vendor list rather than the
     * stack. The stack must be non-null whenever the vendor list has purposes or special features.
     */
    public final List<Category> getStackCategories(Stack stack) {
        String lang = INSTANCE.getCurrentLocale();
        List<Category> categories = new ArrayList<>(buildPurposeCategories(stack, lang));
        categories.addAll(buildSpecialFeatureCategories(stack, lang));
        return categories;
    }

    private List<Category> buildStacklessPurposeCategories(String language) {
        List<Category> categories = new ArrayList<>();
        // Union of purpose ids across all stacks, kept as a list with duplicates; only membership
        // is tested below.
        List<Integer> stackPurposeIds = new ArrayList<>();
        if (vendorList != null && vendorList.getStacksList() != null) {
            for (Stack s : vendorList.getStacksList()) {
                stackPurposeIds.addAll(s.getPurposes() != null ? s.getPurposes() : new ArrayList<>());
            }
        }
        if (vendorList != null && vendorList.getPurposesList() != null) {
            List<Purpose> stacklessPurposes = new ArrayList<>();
            for (Purpose purpose : vendorList.getPurposesList()) {
                // A purpose that appears in any stack is left to getStackCategories.
                if (!stackPurposeIds.contains(purpose.getId())) {
                    stacklessPurposes.add(purpose);
                }
            }
            for (Purpose purpose : stacklessPurposes) {
                // Even a stackless purpose is dropped if isPurposeVisible rejects it, which covers
                // purpose 1 and hidden custom purposes.
                if (hasPurpose(purpose.getId()) && isPurposeVisible(purpose)) {
                    addPurposeCategory(purpose, categories, language);
                }
            }
        }
        return categories;
    }

    private List<Category> buildPurposeCategories(Stack stack, String language) {
        List<Category> output = new ArrayList<>();
        if (vendorList != null && vendorList.getPurposesList() != null) {
            List<Purpose> filteredPurposes = new ArrayList<>();
            for (Purpose purpose : vendorList.getPurposesList()) {
                // A stack with no purpose list yields no purpose categories.
                if (stack.getPurposes() != null && stack.getPurposes().contains(purpose.getId())) {
                    filteredPurposes.add(purpose);
                }
            }
            for (Purpose purpose : filteredPurposes) {
                if (hasPurpose(purpose.getId()) && isPurposeVisible(purpose)) {
                    String name = purpose.getTranslated(language).getName();
                    // Same category shape as addPurposeCategory: the name falls back to an empty
                    // string, and the single description is translated with getCurrentLocale()
                    // instead of the language argument.
                    Category category = new Category(name != null ? name : "", 0,
                            new ArrayList<>(Arrays.asList(new Description[]{new Description(
                                    purpose.getTranslated(getCurrentLocale()).getDescription(),
                                    ""
                            )})),
                            new ArrayList<>(), false, false, true, new ArrayList<>());
                    output.add(category);
                }
            }
        }
        return output;
    }

    private List<Category> buildStacklessSpecialFeatureCategories(String language) {
        List<Category> categories = new ArrayList<>();
        List<Integer> stackFeatureIds = new ArrayList<>();

        if (vendorList != null && vendorList.getStacksList() != null) {
            for (Stack s : vendorList.getStacksList()) {
                stackFeatureIds.addAll(s.getSpecialFeatures() != null ? s.getSpecialFeatures() : new ArrayList<>());
            }
        }

        if (vendorList != null && vendorList.getSpecialFeaturesList() != null) {
            List<SpecialFeature> stacklessSpecialFeatures = new ArrayList<>();
            for (SpecialFeature sf : vendorList.getSpecialFeaturesList()) {
                if (!stackFeatureIds.contains(sf.getId())) {
                    stacklessSpecialFeatures.add(sf);
                }
            }
            for (SpecialFeature sf : stacklessSpecialFeatures) {
                // Special features have no visibility filter, so each stackless feature found in
                // the list gets a category.
                if (hasSpecialFeature(sf.getId())) {
                    addSpecialFeatureCategory(sf, categories, language);
                }
            }
        }
        return categories;
    }

    private List<Category> buildSpecialFeatureCategories(Stack stack, String language) {
        List<Category> output = new ArrayList<>();
        if (vendorList != null && vendorList.getSpecialFeaturesList() != null) {
            List<SpecialFeature> filteredFeatures = new ArrayList<>();
            for (SpecialFeature sp : vendorList.getSpecialFeaturesList()) {
                // A stack with no special feature list yields no feature categories.
                if (stack.getSpecialFeatures() != null && stack.getSpecialFeatures().contains(sp.getId())) {
                    filteredFeatures.add(sp);
                }
            }
            for (SpecialFeature sp : filteredFeatures) {
                if (hasSpecialFeature(sp.getId())) {
                    String name = sp.getTranslated(language).getName();
                    Category category = new Category(name != null ? name : "", 0,
                            new ArrayList<>(Arrays.asList(new Description[]{new Description(
                                    sp.getTranslated(getCurrentLocale()).getDescription(),
                                    ""
                            )})),
                            new ArrayList<>(), false, false, true, new ArrayList<>());
                    output.add(category);
                }
            }
        }
        return output;
    }

    /**
     * Appends one category to the caller's list and does no filtering, so callers check hasPurpose
     * and visibility first. The name uses currentLanguage and falls back to an empty string, while
     * the description always uses getCurrentLocale(), so passing another language mixes the two.
     */
    public final void addPurposeCategory(Purpose purpose, List<Category> list, String currentLanguage) {
        String name = purpose.getTranslated(currentLanguage).getName();
        Category category = new Category(name != null ? name : "", 0,
                new ArrayList<>(Arrays.asList(new Description[]{new Description(
                        purpose.getTranslated(getCurrentLocale()).getDescription(),
                        ""
                )})),
                new ArrayList<>(), false, false, true, new ArrayList<>());
        list.add(category);
    }

    /**
     * Same as addPurposeCategory for a special feature, with the same split between name language
     * and description locale.
     */
    public final void addSpecialFeatureCategory(SpecialFeature specialFeature, List<Category> list, String currentLanguage) {
        String name = specialFeature.getTranslated(currentLanguage).getName();
        Category category = new Category(name != null ? name : "", 0,
                new ArrayList<>(Arrays.asList(new Description[]{new Description(
                        specialFeature.getTranslated(getCurrentLocale()).getDescription(),
                        ""
                )})),
                new ArrayList<>(), false, false, true, new ArrayList<>());
        list.add(category);
    }

    /**
     * True only when the vendor exists, has at least one legitimate-interest purpose, and its lock
     * entry covers all of them. The lock entry's single purpose set serves here as well as for
     * consent purposes. Example: legitimate-interest purposes [2, 7] with locked {2, 7, 9} give
     * true, locked {2} gives false, and no entry gives false.
     */
    public final boolean isVendorLegIntLocked(int vendorId) {
        Vendor filteredVendor = null;

        if (vendorList != null && vendorList.getVendorsList() != null) {
            for (Vendor v : vendorList.getVendorsList()) {
                if (v.getId() == vendorId) {
                    filteredVendor = v;
                    break;
                }
            }
        }

        // The empty default means a vendor with no lock entry, or with a null purpose set, is
        // never locked.
        List<Integer> vendorLockedLegIntPurposeIds = Collections.emptyList();

        if (configuration != null && configuration.getConsentDataConfig() != null && configuration.getConsentDataConfig().getLockedPurposesPerVendor() != null) {
            List<LockedVendorPurpose> lockedPurposesPerVendor = configuration.getConsentDataConfig().getLockedPurposesPerVendor();
            LockedVendorPurpose vendorPurposes = null;
            for (LockedVendorPurpose p : lockedPurposesPerVendor) {
                // Entries with a null vendor id are skipped before the boxed id is compared, and
                // only the first matching entry is used.
                if (p.getVendorId() != null && p.getVendorId() == vendorId) {
                    vendorPurposes = p;
                    break;
                }
            }
            if (vendorPurposes != null) {
                Set<Integer> purposes = vendorPurposes.getPurposes();
                if (purposes != null) {
                    vendorLockedLegIntPurposeIds = new ArrayList<>(purposes);
                }
            }
        }

        return !(filteredVendor == null || filteredVendor.getLegIntPurposes() == null ||
                filteredVendor.getLegIntPurposes().isEmpty()) && !vendorLockedLegIntPurposeIds.isEmpty()
                && vendorLockedLegIntPurposeIds.containsAll(filteredVendor.getLegIntPurposes());
    }

    /**
     * Same test as isVendorLegIntLocked, against the vendor's consent purposes.
     */
    public final boolean isVendorPurposesLocked(int vendorId) {
        Vendor filteredVendor = null;

        if (vendorList != null && vendorList.getVendorsList() != null) {
            for (Vendor v : vendorList.getVendorsList()) {
                if (v.getId() == vendorId) {
                    filteredVendor = v;
                    break;
                }
            }
        }

        List<Integer> vendorLockedPurposeIds = Collections.emptyList();

        if (configuration != null && configuration.getConsentDataConfig() != null && configuration.getConsentDataConfig().getLockedPurposesPerVendor() != null) {
            List<LockedVendorPurpose> lockedPurposesPerVendor = configuration.getConsentDataConfig().getLockedPurposesPerVendor();
            LockedVendorPurpose vendorPurposes = null;
            for (LockedVendorPurpose p : lockedPurposesPerVendor) {
                if (p.getVendorId() != null && p.getVendorId() == vendorId) {
                    vendorPurposes = p;
                    break;
                }
            }
            if (vendorPurposes != null) {
                Set<Integer> purposes = vendorPurposes.getPurposes();
                if (purposes != null) {
                    vendorLockedPurposeIds = new ArrayList<>(purposes);
                }
            }
        }

        return !(filteredVendor == null || filteredVendor.getPurposes() == null ||
                filteredVendor.getPurposes().isEmpty()) && !vendorLockedPurposeIds.isEmpty()
                && vendorLockedPurposeIds.containsAll(filteredVendor.getPurposes());
    }

    /**
     * Returns true only when every party that claims the purpose has locked it, and false when
     * nobody claims it. Claims come from vendors' consent purposes and the publisher's purposes,
     * locks from the per-vendor lock entries and the publisher's locked purposes.
     */
    public final boolean isPurposeAllowed(int purposeId) {
        List<Integer> vendorsClaimingPurpose = vendorList != null && vendorList.getVendorsList() != null ?
                vendorList.getVendorsList()
                        .stream()
                        .filter(v -> v.getPurposes() != null && v.getPurposes().contains(purposeId))
                        .map(Vendor::getId).collect(Collectors.toList())
                : Collections.<Integer>emptyList();

        // null means the publisher has no purpose list, while an empty list means it has one
        // without this id; the gate below treats the two differently.
        List<Integer> publisherClaimedPurposes =
                publisherConfiguration != null && publisherConfiguration.getPurposes() != null ?
                        publisherConfiguration.getPurposes().stream()
                                .filter(p -> p == purposeId)
                                .collect(Collectors.toList())
                        : null;

        // Vendor ids of each lock entry whose purposes include this id; an entry with a null
        // vendor id contributes null.
        List<Integer> lockedPurposeVendors =
                configuration != null && configuration.getConsentDataConfig() != null &&
                        configuration.getConsentDataConfig().getLockedPurposesPerVendor() != null ?
                        configuration.getConsentDataConfig().getLockedPurposesPerVendor()
                                .stream()
                                .filter(vp -> vp.getPurposes() != null && vp.getPurposes().contains(purposeId))
                                .map(LockedVendorPurpose::getVendorId)
                                .collect(Collectors.toList())
                        : Collections.<Integer>emptyList();

        // Goes on if any vendor claims the purpose, or if the publisher is enabled and either
        // claims it or has no purpose list. When only the null-list case opens the gate, each
        // branch below returns false, because no vendor claims the purpose.
        if (!vendorsClaimingPurpose.isEmpty() ||
                (isPublisherEnabled() && (publisherClaimedPurposes == null ||
                        !publisherClaimedPurposes.isEmpty()))) {

            // Only the publisher claims it, so the publisher's lock alone decides.
            if (vendorsClaimingPurpose.isEmpty() &&
                    !(publisherClaimedPurposes == null ||
                            publisherClaimedPurposes.isEmpty())) {

                return isPublisherPurposeLocked(purposeId);

            } else {
                // Vendors claim it and the publisher does not, so all claiming vendors must be
                // locked. Example: vendors 10 and 20 claim purpose 3; if the lock entries of both
                // list 3 the result is true, and if only vendor 10's entry does it is false.
                if (!vendorsClaimingPurpose.isEmpty() && (!isPublisherEnabled() || (publisherClaimedPurposes == null ||
                        publisherClaimedPurposes.isEmpty()))) {

                    return allVendorsLocked(lockedPurposeVendors, vendorsClaimingPurpose);

                } else {
                    // Vendors and an enabled publisher both claim it, so both sides must be
                    // locked.
                    return allVendorsLocked(lockedPurposeVendors, vendorsClaimingPurpose) &&
                            isPublisherPurposeLocked(purposeId);
                }
            }
        }
        return false;
    }

    /**
     * Same decision as isPurposeAllowed, built from the legitimate-interest claims of vendors and
     * publisher. Vendor lock entries are still matched on their single purpose set, and the
     * publisher side still uses isPublisherPurposeLocked, so one locked list serves both legal
     * bases.
     */
    public final boolean isLegIntPurposeAllowed(int purposeId) {
        List<Integer> vendorsClaimingLegIntPurpose = vendorList != null && vendorList.getVendorsList() != null ?
                vendorList.getVendorsList()
                        .stream()
                        .filter((vendor) -> vendor.getLegIntPurposes() != null && vendor.getLegIntPurposes().contains(purposeId))
                        .map(Vendor::getId)
                        .collect(Collectors.toList())
                : Collections.<Integer>emptyList();

        List<Integer> publisherClaimedLegIntPurposes =
                publisherConfiguration != null && publisherConfiguration.getLegIntPurposes() != null ?
                        publisherConfiguration.getLegIntPurposes()
                                .stream()
                                .filter((legIntPurpose) -> legIntPurpose == purposeId)
                                .collect(Collectors.toList())
                        : null;

        List<Integer> lockedLegIntPurposeVendors =
                configuration != null && configuration.getConsentDataConfig() != null &&
                        configuration.getConsentDataConfig().getLockedPurposesPerVendor() != null ?
                        configuration.getConsentDataConfig().getLockedPurposesPerVendor()
                                .stream()
                                .filter((vp) -> vp.getPurposes() != null && vp.getPurposes().contains(purposeId))
                                .map(LockedVendorPurpose::getVendorId)
                                .collect(Collectors.toList())
                        : Collections.<Integer>emptyList();

        if (!vendorsClaimingLegIntPurpose.isEmpty() || (isPublisherEnabled() &&
                (publisherClaimedLegIntPurposes == null || !publisherClaimedLegIntPurposes.isEmpty())
        )) {

            if (vendorsClaimingLegIntPurpose.isEmpty() &&
                    !(publisherClaimedLegIntPurposes == null ||
                            publisherClaimedLegIntPurposes.isEmpty())) {

                return isPublisherPurposeLocked(purposeId);
            } else if (!vendorsClaimingLegIntPurpose.isEmpty() && (!isPublisherEnabled() ||
                    (publisherClaimedLegIntPurposes == null ||
                            publisherClaimedLegIntPurposes.isEmpty()))) {

                return allVendorsLocked(lockedLegIntPurposeVendors, vendorsClaimingLegIntPurpose);

            } else {
                return allVendorsLocked(lockedLegIntPurposeVendors, vendorsClaimingLegIntPurpose) &&
                        isPublisherPurposeLocked(purposeId);
            }
        }
        return false;
    }

    /**
     * A purpose is locked by the publisher when the publisher is enabled, the purpose is claimed in
     * its purposes or legitimate-interest purposes, and it is among its locked purposes.
     */
    public final boolean isPublisherPurposeLocked(int purposeId) {
        // The middle clause rules the id out only when both publisher lists exist and neither
        // contains it; if either list is null, the locked purposes alone decide. Example: purposes
        // [1, 2], legitimate-interest list null, locked [5], publisher enabled: purpose 5 counts
        // as locked.
        return isPublisherEnabled() && !(
                publisherConfiguration != null && publisherConfiguration.getPurposes() != null &&
                        !publisherConfiguration.getPurposes().contains(purposeId)
                && publisherConfiguration.getLegIntPurposes() != null &&
                        !publisherConfiguration.getLegIntPurposes().contains(purposeId)
        ) && (publisherConfiguration != null && publisherConfiguration.getLockedPurposes() != null &&
                publisherConfiguration.getLockedPurposes().contains(purposeId));
    }

    /**
     * An empty list on either side gives false, so an unclaimed purpose never counts as locked.
     * Example: locked [10, 20, 30] with claiming [10, 20] gives true; claiming [10, 40] gives
     * false. Order and duplicates do not affect containsAll.
     */
    public final boolean allVendorsLocked(List<Integer> lockedPurposeVendors, List<Integer> vendorsClaimingPurpose) {
        return (!vendorsClaimingPurpose.isEmpty() && !lockedPurposeVendors.isEmpty() &&
                lockedPurposeVendors.containsAll(vendorsClaimingPurpose));
    }

    /**
     * True when every vendor-claimed purpose is in purposesAllowed and every special feature in
     * the vendor list is in specialFeaturesAllowed, so purposes are checked as well as features.
     * The size comparison relies on vendorPurposeIds holding each id once after initialize.
     * Example: vendor purposes [1, 2, 3] with allowed {1, 3} give 2 against 3, so false.
     */
    public final boolean allSpecialFeaturesAllowed() {
        List<Integer> allowedPurposeIds = vendorPurposeIds
                .stream()
                .filter(p -> purposesAllowed.contains(p))
                .collect(Collectors.toList());
        List<Integer> allowedFeatures = vendorList != null && vendorList.getSpecialFeaturesList() != null ? vendorList.getSpecialFeaturesList().stream()
                .map(SpecialFeature::getId)
                .collect(Collectors.toList())
                .stream()
                .filter(specialFeature -> specialFeaturesAllowed.contains(specialFeature))
                .collect(Collectors.toList())
                : null;
        // With no vendor list or no special feature list, both counts are null and Objects.equals
        // treats them as equal, so only the purpose check decides.
        Integer featureCount = vendorList != null && vendorList.getSpecialFeaturesList() != null ?
                vendorList.getSpecialFeaturesList().size() : null;
        return allowedPurposeIds.size() == vendorPurposeIds.size()
                && Objects.equals(allowedFeatures != null ? allowedFeatures.size() : null, featureCount);
    }

    /**
     * Only vendors with at least one consent purpose must be in vendorsAllowed; vendors with only
     * legitimate-interest purposes are ignored. With no vendor list the result is false. With an
     * empty vendor list it is true, unless the publisher is enabled and transparencyConsent is
     * false.
     */
    public final boolean areVendorsAllowed() {
        List<Vendor> claimingVendors =
                vendorList != null && vendorList.getVendorsList() != null ?
                        vendorList.getVendorsList()
                                .stream()
                                .filter((vendor) -> INSTANCE.hasVendorPurposes(vendor))
                                .collect(Collectors.toList())
                        : null;

        List<Integer> allowedVendors =
                claimingVendors != null ?
                        claimingVendors
                                .stream()
                                .map(Vendor::getId)
                                .collect(Collectors.toList())
                                .stream()
                                .filter((vendorId) -> vendorsAllowed.contains(vendorId))
                                .collect(Collectors.toList())
                        : null;

        return allowedVendors != null && allowedVendors.size() ==
                (claimingVendors != null ? claimingVendors.size() : 0)
                && (!Boolean.TRUE.equals(
                        publisherConfiguration != null ? publisherConfiguration.getEnabled() : null
                ) || transparencyConsent);

    }

    /**
     * All names and descriptions in notices and categories are translated with this value.
     */
    public final String getCurrentLocale() {
        return LRPrivacyManager.INSTANCE.currentLocale();
    }

    /**
     * These getters hand back the sets held in the fields, not copies, so adding to a returned set
     * changes what the checks above see.
     */
    public final Set<Integer> getSpecialFeaturesAllowed() {
        return specialFeaturesAllowed;
    }

    public final Set<Integer> getPurposesAllowed() {
        return purposesAllowed;
    }

    public final Set<Integer> getPurposesLegIntAllowed() {
        return purposesLegIntAllowed;
    }

    public final Set<Integer> getVendorsAllowed() {
        return vendorsAllowed;
    }

    public final Set<Integer> getVendorLegIntAllowed() {
        return vendorLegIntAllowed;
    }

    /**
     * Replaces every allowed set and both transparency flags with the stored values, and a missing
     * part becomes false or a new empty set. Nothing that collectLegIntVendors or an earlier load
     * placed in the fields survives.
     */
    private void loadConsentData() {
        transparencyConsent = consentData != null && consentData.getPublisherTransparencyConsent() != null ?
                consentData.getPublisherTransparencyConsent().getGivenConsent()
                : false;

        // Can turn the field's initial true into false when the stored data has no transparency
        // entry.
        transparencyLegIntConsent = consentData != null && consentData.getPublisherTransparencyConsent() != null ?
                consentData.getPublisherTransparencyConsent().getGivenLegIntConsent()
                : false;

        specialFeaturesAllowed = consentData != null && consentData.getSpecialFeaturesAllowed() != null
                ? consentData.getSpecialFeaturesAllowed() : new LinkedHashSet<>();

        purposesAllowed = consentData != null && consentData.getPurposesAllowed() != null ?
                consentData.getPurposesAllowed() : new LinkedHashSet<>();

        purposesLegIntAllowed = consentData != null && consentData.getPurposesLegIntAllowed() != null ?
                consentData.getPurposesLegIntAllowed() : new LinkedHashSet<>();

        vendorsAllowed = consentData != null && consentData.getVendorsAllowed() != null ?
                consentData.getVendorsAllowed() : new LinkedHashSet<>();

        vendorLegIntAllowed = consentData != null && consentData.getVendorLegIntAllowed() != null ?
                consentData.getVendorLegIntAllowed() : new LinkedHashSet<>();
    }

    /**
     * Without stored consent data, marks the publisher's legitimate-interest purposes as allowed and
     * sets the transparency consents when the publisher locks purposes.
     */
    public final void applyPublisherDefaults() {
        // Does nothing once stored consent is present; it relies on consentData as last set by
        // initialize or cleared by reset.
        if (consentData == null) {
            if (publisherConfiguration != null && publisherConfiguration.getLegIntPurposes() != null) {
                for (int p : publisherConfiguration.getLegIntPurposes()) {
                    if (!purposesLegIntAllowed.contains(p)) {
                        purposesLegIntAllowed.add(p);
                    }
                }
            }
            // Checks only that both lists are non-empty, not that the locked ids overlap the
            // purposes. Both flags are only ever set to true here, never cleared.
            if (publisherConfiguration != null && publisherConfiguration.getLockedPurposes() != null
                    && !publisherConfiguration.getLockedPurposes().isEmpty()
                    && publisherConfiguration.getPurposes() != null
                    && !publisherConfiguration.getPurposes().isEmpty()) {
                transparencyConsent = true;
            }
            if (publisherConfiguration != null && publisherConfiguration.getLockedPurposes() != null
                    && !publisherConfiguration.getLockedPurposes().isEmpty()
                    && publisherConfiguration.getLegIntPurposes() != null
                    && !publisherConfiguration.getLegIntPurposes().isEmpty()) {
                transparencyLegIntConsent = true;
            }
        }
    }

    /**
     * The enabled flag is not checked. True when the publisher has at least one consent purpose
     * and all of them are locked; purposes [1, 2] with locked [1, 2, 4] give true, with locked [1]
     * false.
     */
    public final boolean arePurposesLockedByPublisher() {
        List<Integer> publisherLockedPurposes = publisherConfiguration != null &&
                publisherConfiguration.getLockedPurposes() != null ?
                publisherConfiguration.getLockedPurposes() : Collections.<Integer>emptyList();

        return !(publisherConfiguration == null || (publisherConfiguration.getPurposes() == null ||
                publisherConfiguration.getPurposes().isEmpty())) && !publisherLockedPurposes.isEmpty()
                && publisherLockedPurposes.containsAll(publisherConfiguration.getPurposes());
    }

    /**
     * Same test over the legitimate-interest purposes, against the same locked list.
     */
    public final boolean arePublisherLegIntPurposesLocked() {
        List<Integer> publisherLockedPurposes = publisherConfiguration != null &&
                publisherConfiguration.getLockedPurposes() != null ?
                publisherConfiguration.getLockedPurposes() : Collections.<Integer>emptyList();

        return !(publisherConfiguration == null || (publisherConfiguration.getLegIntPurposes() == null ||
                publisherConfiguration.getLegIntPurposes().isEmpty())) && !publisherLockedPurposes.isEmpty()
                && publisherLockedPurposes.containsAll(publisherConfiguration.getLegIntPurposes());
    }

    /**
     * Presence only; the publisher's enabled flag is not consulted.
     */
    public final boolean hasPublisherLegIntPurposes() {
        return (publisherConfiguration != null && publisherConfiguration.getLegIntPurposes() != null &&
                !publisherConfiguration.getLegIntPurposes().isEmpty());
    }

    public final boolean hasPublisherPurposes() {
        return (publisherConfiguration != null && publisherConfiguration.getPurposes() != null &&
                !publisherConfiguration.getPurposes().isEmpty());
    }

    /**
     * A null or empty purpose list counts as none; areVendorsAllowed uses this as its filter. The
     * vendor must be non-null.
     */
    public final boolean hasVendorPurposes(Vendor vendor) {
        return !(vendor.getPurposes() == null || vendor.getPurposes().isEmpty());
    }

    public final boolean hasLegIntPurposes(Vendor vendor) {
        return !(vendor.getLegIntPurposes() == null || vendor.getLegIntPurposes().isEmpty());
    }

    public final void setUiConfig(UiConfig config) {
        uiConfig = config;
    }

    public final void setLangLocalization(LangLocalization localization) {
        langLocalization = localization;
    }

    /**
     * Read on each lock and visibility check, so a new configuration applies from the next call
     * without initialize.
     */
    public final void setConfiguration(Configuration currentConfiguration) {
        configuration = currentConfiguration;
    }

    /**
     * Only swaps the reference. vendorPurposeIds and the allowed sets are rebuilt only by
     * initialize, so call initialize after changing the vendor list.
     */
    public final void setVendorList(VendorList list) {
        vendorList = list;
    }

    public final void setPublisherConfiguration(PublisherConfiguration currentPublisherConfiguration) {
        publisherConfiguration = currentPublisherConfiguration;
    }

    public final UiConfig getUiConfig() {
        return uiConfig;
    }

    public final LangLocalization getLangLocalization() {
        return langLocalization;
    }

    public final Configuration getConfiguration() {
        return configuration;
    }

    public final VendorList getVendorList() {
        return vendorList;
    }

    public final ConsentData getConsentData() {
        return consentData;
    }

    public final PublisherConfiguration getPublisherConfiguration() {
        return publisherConfiguration;
    }

    /**
     * Overrides the loaded or defaulted value until the next loadConsentData or
     * applyPublisherDefaults.
     */
    public final void setTransparencyConsent(boolean value) {
        transparencyConsent = value;
    }

    public final boolean getTransparencyConsent() {
        return transparencyConsent;
    }

    public final void setTransparencyLegIntConsent(boolean value) {
        transparencyLegIntConsent = value;
    }

    public final boolean getTransparencyLegIntConsent() {
        return transparencyLegIntConsent;
    }

    /**
     * Looks only at the first lock entry for the vendor, and does not check that the vendor is in
     * the vendor list or claims the purpose.
     */
    public final boolean isLockedPurposeForVendor(int purposeId, int vendorId) {
        if (configuration != null && configuration.getConsentDataConfig() != null &&
                configuration.getConsentDataConfig().getLockedPurposesPerVendor() != null) {

            List<LockedVendorPurpose> vendorPurposes = configuration.getConsentDataConfig()
                    .getLockedPurposesPerVendor();

            LockedVendorPurpose filteredPurpose = null;
            for (LockedVendorPurpose p : vendorPurposes) {
                if (p.getVendorId() != null && p.getVendorId() == vendorId) {
                    filteredPurpose = p;
                    break;
                }
            }
            return filteredPurpose != null && filteredPurpose.getPurposes() != null &&
                    filteredPurpose.getPurposes().contains(purposeId);
        }
        return false;
    }

    /**
     * Clears only the six references. The allowed sets, both transparency flags and the vendor
     * purpose id lists keep their values until initialize reloads or rebuilds them, and
     * collectLegIntVendors adds to the kept sets.
     */
    public final void reset() {
        uiConfig = null;
        langLocalization = null;
        configuration = null;
        vendorList = null;
        consentData = null;
        publisherConfiguration = null;
    }

    /**
     * The vendor list should be set first, since the default branch and the final rebuild both
     * read it. With stored consent, the allowed sets come from that data; without it,
     * legitimate-interest vendors and purposes are allowed by default, and applyPublisherDefaults
     * can then add the publisher's part.
     */
    public final void initialize() {
        consentData = LRPrivacyManager.INSTANCE.getConsentData();
        if (consentData == null) {
            collectLegIntVendors();
        } else {
            loadConsentData();
        }
        collectVendorPurposeIds();
    }

    /**
     *
     * @param purposeId - the ID of the purpose to be checked
     * @return TRUE if the vendor list contains a purpose with the given ID
     */
    public final boolean hasPurpose(int purposeId) {
        // Linear scan; a null vendor list or purpose list gives false.
        Purpose filteredPurpose = null;
        if (vendorList != null && vendorList.getPurposesList() != null) {
            for (Purpose p : vendorList.getPurposesList()) {
                if (p.getId() == purposeId) {
                    filteredPurpose = p;
                    break;
                }
            }
        }
        return filteredPurpose != null;
    }

    /**
     * Purpose 1 is never shown; custom purposes are shown only when the disclosure explicitly
     * does not hide them.
     */
    private boolean isPurposeVisible(Purpose purpose) {
        // A missing configuration or disclosure, or a null hideCustomPurposes, keeps custom
        // purposes hidden, because only an explicit FALSE shows them.
        return (purpose.getId() != 1) && (!purpose.isCustom() ||
                (configuration != null && configuration.getDisclosure() != null
                        && Boolean.FALSE.equals(configuration.getDisclosure().getHideCustomPurposes())));
    }

    /**
     *
     * @param featureId - the ID of the special feature to be checked
     * @return TRUE if the vendor list contains a special feature with the given ID
     */
    public final boolean hasSpecialFeature(int featureId) {
        // Linear scan; a null vendor list or special feature list gives false.
        SpecialFeature filteredSpecialFeature = null;
        if (vendorList != null && vendorList.getSpecialFeaturesList() != null) {
            for (SpecialFeature f : vendorList.getSpecialFeaturesList()) {
                if (f.getId() == featureId) {
                    filteredSpecialFeature = f;
                    break;
                }
            }
        }

        return filteredSpecialFeature != null;
    }
}
