/*
 * Immutable holder for one publisher entry: four sets of purpose numbers and a custom-purpose
 * count, with equality, hashing and toString over all five fields. The constructor rejects null
 * sets through Kotlin's null checks but stores the sets it is given by reference. Later changes a
 * caller makes to those sets therefore show through the getters and change equals and hashCode.
 */
package com.selmemex.mobilesdk.consent;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

/**
 * Data class for a TC entry
 *
 */
public final class PublisherTCEntry {
    private final Set<Integer> pubPurposes;
    private final Set<Integer> pubPurposesLI;
    /**
     * The count is stored as given; nothing checks it against the sizes of the custom sets.
     */
    private final int numOfCustomPurposes;
    private final Set<Integer> pubCustomPurposes;
    private final Set<Integer> pubCustomPurposesLI;

    public PublisherTCEntry(Set<Integer> pubPurposes, Set<Integer> pubPurposesLI, int numOfCustomPurposes, Set<Integer> pubCustomPurposes, Set<Integer> pubCustomPurposesLI) {
        Intrinsics.checkNotNullParameter(pubPurposes, "pubPurposes");
        Intrinsics.checkNotNullParameter(pubPurposesLI, "pubPurposesLI");
        Intrinsics.checkNotNullParameter(pubCustomPurposes, "pubCustomPurposes");
        Intrinsics.checkNotNullParameter(pubCustomPurposesLI, "pubCustomPurposesLI");
        this.pubPurposes = pubPurposes;
        this.pubPurposesLI = pubPurposesLI;
        this.numOfCustomPurposes = numOfCustomPurposes;
        this.pubCustomPurposes = pubCustomPurposes;
        this.pubCustomPurposesLI = pubCustomPurposesLI;
    }

    public final int getNumOfCustomPurposes() {
        return numOfCustomPurposes;
    }

    public final Set<Integer> getPubCustomPurposes() {
        return this.pubCustomPurposes;
    }

    public final Set<Integer> getPubCustomPurposesLI() {
        return this.pubCustomPurposesLI;
    }

    public final Set<Integer> getPubPurposes() {
        return this.pubPurposes;
    }

    public final Set<Integer> getPubPurposesLI() {
        return this.pubPurposesLI;
    }

    public boolean equals(Object other) {
        // Sets compare by contents under the Set contract, so entries built from different set
        // objects with the same members are equal.
        return this == other || other instanceof PublisherTCEntry && Intrinsics.areEqual(pubPurposes, ((PublisherTCEntry)other).pubPurposes) && Intrinsics.areEqual(pubPurposesLI, ((PublisherTCEntry)other).pubPurposesLI) && this.numOfCustomPurposes == ((PublisherTCEntry)other).numOfCustomPurposes && Intrinsics.areEqual(pubCustomPurposes, ((PublisherTCEntry)other).pubCustomPurposes) && Intrinsics.areEqual(pubCustomPurposesLI, ((PublisherTCEntry)other).pubCustomPurposesLI);
    }

    /**
     * Fields are combined in declaration order with multiplier 31, over the same fields equals
     * compares, so equal entries hash alike.
     */
    public int hashCode() {
        int result = this.pubPurposes != null ? this.pubPurposes.hashCode() : 0;
        result = result * 31 + (this.pubPurposesLI != null ? this.pubPurposesLI.hashCode() : 0);
        // Empty sets hash to 0. For example, all-empty sets with a count of 2 give 2, then 62,
        // then 62 * 31 = 1922.
        result = result * 31 + numOfCustomPurposes;
        result = result * 31 + (this.pubCustomPurposes != null ? this.pubCustomPurposes.hashCode() : 0);
        result = result * 31 + (this.pubCustomPurposesLI != null ? this.pubCustomPurposesLI.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "PublisherTCEntry(pubPurposes=" + this.pubPurposes + ", pubPurposesLI=" + this.pubPurposesLI + ", numOfCustomPurposes=" + this.numOfCustomPurposes + ", pubCustomPurposes=" + this.pubCustomPurposes + ", pubCustomPurposesLI=" + this.pubCustomPurposesLI + ")";
    }
}
