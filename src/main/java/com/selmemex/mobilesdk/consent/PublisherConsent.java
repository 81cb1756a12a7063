/*
 * Immutable value holding the two publisher flags givenConsent and givenLegIntConsent. Two
 * instances are equal exactly when both flags match.
 */
package com.selmemex.mobilesdk.consent;

/**
 * Data class for Publisher consent
 *
 */
public final class PublisherConsent {
    private final boolean givenConsent;
    private final boolean givenLegIntConsent;

    public PublisherConsent(boolean givenConsent, boolean givenLegIntConsent) {
        this.givenConsent = givenConsent;
        this.givenLegIntConsent = givenLegIntConsent;
    }

    public final boolean getGivenConsent() {
        return givenConsent;
    }

    public final boolean getGivenLegIntConsent() {
        return givenLegIntConsent;
    }

    public boolean equals(Object other) {
        return this == other || other instanceof PublisherConsent && this.givenConsent == ((PublisherConsent)other).givenConsent && this.givenLegIntConsent == ((PublisherConsent)other).givenLegIntConsent;
    }

    public int hashCode() {
        // The hash is 31 times the first flag plus the second, with true counted as 1. So
        // (true,false) gives 31, (false,true) gives 1 and (true,true) gives 32, and all four
        // combinations hash differently.
        int result = (givenConsent) ? 1 : 0;
        result = result * 31 + (givenLegIntConsent ? 1 : 0);
        return result;
    }

    public String toString() {
        return "PublisherConsent(givenConsent=" + this.givenConsent + ", givenLegIntConsent=" + this.givenLegIntConsent + ")";
    }
}
