/*
 * Decides whether the vendor list fetched from a server differs from the locally stored one, and
 * records the result through ConsentPreferences.setGvlUpdated. checkVendorConsent is the entry
 * point. When the configuration names vendor ids, it filters both lists to those ids and runs
 * hasNameChanges, then runs hasVendorChanges only if the names match. Otherwise it compares just
 * the two lists of vendor ids. Every list comparison goes through compareLists, which ignores
 * element order and repeats.
 */
package com.selmemex.mobilesdk.database;

import com.selmemex.mobilesdk.model.Vendor;
import com.selmemex.mobilesdk.model.VendorList;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.ConsentDataConfiguration;
import com.selmemex.mobilesdk.storage.ConsentPreferences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class VendorConsentChecker {

    /**
     * Walks only the local vendors, so a server vendor whose id no local vendor has does not count
     * here. For each local vendor it takes the first server vendor with the same id. It then
     * compares purposes, special purposes, features, special features and getLegIntPurposes, in
     * that order. The first list that differs returns true, and a vendor whose five lists all
     * agree moves on to the next. A null local list returns false.
     */
    private boolean hasVendorChanges(List<? extends Vendor> localVendors, List<? extends Vendor> serverVendors) {
        if (localVendors != null) {
            for (Vendor localVendor : localVendors) {
                Vendor matchedServerVendor = null;
                // A null server list or no id match leaves matchedServerVendor null.
                if (serverVendors != null) {
                    Iterator<? extends Vendor> it = serverVendors.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Vendor next = it.next();
                        if (next.getId() == localVendor.getId()) {
                            matchedServerVendor = next;
                            break;
                        }
                    }
                }

                List<Integer> purposes = localVendor.getPurposes();
                Intrinsics.checkNotNull(purposes);
                // If no server vendor matched, serverPurposes is null and the checkNotNull below
                // throws.
                List<Integer> serverPurposes = matchedServerVendor != null ? matchedServerVendor.getPurposes() : null;
                Intrinsics.checkNotNull(serverPurposes);
                // compareLists returns false when both lists hold the same elements, e.g. [1,3]
                // against [3,1], so each nested check runs only while the lists agree.
                if (!ListComparisonKt.compareLists(purposes, serverPurposes)) {
                    List<Integer> specialPurposes = localVendor.getSpecialPurposes();
                    Intrinsics.checkNotNull(specialPurposes);
                    List<Integer> serverSpecialPurposes = matchedServerVendor.getSpecialPurposes();
                    Intrinsics.checkNotNull(serverSpecialPurposes);
                    if (!ListComparisonKt.compareLists(specialPurposes, serverSpecialPurposes)) {
                        List<Integer> features = localVendor.getFeatures();
                        Intrinsics.checkNotNull(features);
                        List<Integer> serverFeatures = matchedServerVendor.getFeatures();
                        Intrinsics.checkNotNull(serverFeatures);
                        if (!ListComparisonKt.compareLists(features, serverFeatures)) {
                            List<Integer> specialFeatures = localVendor.getSpecialFeatures();
                            Intrinsics.checkNotNull(specialFeatures);
                            List<Integer> serverSpecialFeatures = matchedServerVendor.getSpecialFeatures();
                            Intrinsics.checkNotNull(serverSpecialFeatures);
                            if (!ListComparisonKt.compareLists(specialFeatures, serverSpecialFeatures)) {
                                List<Integer> legIntPurposes = localVendor.getLegIntPurposes();
                                Intrinsics.checkNotNull(legIntPurposes);
                                List<Integer> serverLegIntPurposes = matchedServerVendor.getLegIntPurposes();
                                Intrinsics.checkNotNull(serverLegIntPurposes);
                                if (!ListComparisonKt.compareLists(legIntPurposes, serverLegIntPurposes)) {
                                    // All five lists agree for this vendor, so the return below is
                                    // skipped.
                                    continue;
                                }
                            }
                        }
                    }
                }
                // Reached as soon as any one of the five comparisons finds a difference.
                return true;
            }
        }
        return false;
    }

    /**
     * serverVendorList must be non-null, or checkNotNullParameter throws. A null localVendorList
     * skips every comparison, so isChanged stays false.
     */
    public final void checkVendorConsent(VendorList localVendorList, VendorList serverVendorList, ConsentPreferences consentPreferencesRepository, Configuration configuration) {
        Intrinsics.checkNotNullParameter(serverVendorList, "serverList");
        boolean isChanged = false;
        if (localVendorList != null) {
            Set<Integer> vendors;
            ConsentDataConfiguration consentDataConfig;
            // A null configuration, consent data config or vendor set each fall back to an empty
            // set, which selects the id-only comparison below.
            if (configuration == null || (consentDataConfig = configuration.getConsentDataConfig()) == null || (vendors = consentDataConfig.getVendors()) == null) {
                vendors = new LinkedHashSet<>();
            }
            if (!vendors.isEmpty()) {
                // only the vendors listed in the consent data configuration are compared
                List<Vendor> localVendors = localVendorList.getVendorsList();
                // The filtered server vendors; null when the server list is null.
                List<Vendor> serverVendors = null;
                if (localVendors != null) {
                    ArrayList filteredLocalVendors = new ArrayList();
                    Iterator<Vendor> it = localVendors.iterator();
                    while (it.hasNext()) {
                        Vendor vendor = it.next();
                        if (vendors.contains(Integer.valueOf(vendor.getId()))) {
                            filteredLocalVendors.add(vendor);
                        }
                    }
                    localVendors = filteredLocalVendors;
                } else {
                    localVendors = null;
                }
                // The server list gets the same id filter. A null server vendor list keeps
                // serverVendors null, which hasNameChanges turns into an empty name string.
                List<Vendor> vendorsList = serverVendorList.getVendorsList();
                if (vendorsList != null) {
                    ArrayList filteredServerVendors = new ArrayList();
                    Iterator<Vendor> serverIterator = vendorsList.iterator();
                    while (serverIterator.hasNext()) {
                        Vendor serverVendor = serverIterator.next();
                        if (vendors.contains(Integer.valueOf(serverVendor.getId()))) {
                            filteredServerVendors.add(serverVendor);
                        }
                    }
                    serverVendors = filteredServerVendors;
                }

                // The || short-circuits: once the sorted names differ, hasVendorChanges is not
                // run. Example: with configured ids {5}, a local vendor 5 named "A" and a server
                // vendor 5 named "B" compare "A" against "B", so isChanged is true without
                // comparing purposes.
                isChanged = hasNameChanges(localVendors, serverVendors) || hasVendorChanges(localVendors, serverVendors);
            } else {
                // With no configured ids every vendor counts, but only ids are compared; names and
                // purpose lists are ignored.
                List<Vendor> localVendors = localVendorList.getVendorsList();
                List<Integer> localIds;
                if (localVendors != null) {
                    // collectionSizeOrDefault supplies the list size as the initial capacity.
                    List<Integer> localIdList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(localVendors, 10));
                    Iterator<Vendor> localIterator = localVendors.iterator();

                    while (localIterator.hasNext()) {
                        localIdList.add(Integer.valueOf(localIterator.next().getId()));
                    }
                    localIds = localIdList;
                } else {
                    // A null vendor list compares as an empty id list, so null against an empty
                    // server list gives no change.
                    localIds = CollectionsKt.emptyList();
                }
                List<Vendor> serverVendors = serverVendorList.getVendorsList();
                List<Integer> serverIds;
                if (serverVendors != null) {
                    List<Integer> serverIdList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(serverVendors, 10));
                    Iterator<Vendor> serverIterator = serverVendors.iterator();

                    while (serverIterator.hasNext()) {
                        serverIdList.add(Integer.valueOf(serverIterator.next().getId()));
                    }
                    serverIds = serverIdList;
                } else {
                    serverIds = CollectionsKt.emptyList();
                }
                // Example: local ids [1,2] against server ids [2,1] gives false, while against
                // [1,2,3] it gives true because 3 is left over.
                isChanged = ListComparisonKt.compareLists(localIds, serverIds);
            }
        }
        if (consentPreferencesRepository != null) {
            // The flag is written whether it is true or false.
            consentPreferencesRepository.setGvlUpdated(isChanged);
        }
    }

    /**
     * Only getName values are compared. Each side's names are appended, in the order sortedWith returns
     * them, into one string with no separator. A null list leaves its string empty.
     */
    private boolean hasNameChanges(List<? extends Vendor> localVendors, List<? extends Vendor> serverVendors) {
        // Sorting by id first means two lists holding the same vendors in different orders build
        // the same string. For example, local ids 2 "B", 1 "A" and server ids 1 "A", 2 "B" both
        // give "AB".
        StringBuilder localVendorNames = new StringBuilder();
        if (localVendors != null) {
            for (Vendor vendor : CollectionsKt.sortedWith(localVendors, new VendorIdComparator<>())) {
                localVendorNames.append(vendor.getName());
            }
        }
        StringBuilder serverVendorNames = new StringBuilder();
        if (serverVendors != null) {
            for (Vendor vendor : CollectionsKt.sortedWith(serverVendors, new VendorIdComparator<>())) {
                serverVendorNames.append(vendor.getName());
            }
        }
        return !Intrinsics.areEqual(localVendorNames.toString(), serverVendorNames.toString());
    }
}
