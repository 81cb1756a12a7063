package com.selmemex.mobilesdk.consent;

import com.selmemex.mobilesdk.util.BitReader;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.Set;

/**
 * Bit positions are absolute indices into the consent bits, and every returned id starts at 1
 * within its own block.
 */
public final class BitSetConsentSource implements ConsentSource {
    private final BitReader bits;

    public BitSetConsentSource(BitReader bits) {
        Intrinsics.checkNotNullParameter(bits, "bits");
        this.bits = bits;
    }

    public byte[] toByteArray() {
        byte[] g = this.bits.toByteArray();
        Intrinsics.checkNotNullExpressionValue(g, "bits.toByteArray()");
        return g;
    }

    public Set<Integer> getPurposes() {
        Set<Integer> set = new HashSet<>();

        // Bits 3 to 26 map to purposes 1 to 24, e.g. bit 3 gives 1.
        for(int c = 3; c < 27; ++c) {
            if (this.bits.getBit(c)) {
                set.add(c - 3 + 1);
            }
        }

        return set;
    }

    public Set<Integer> getPurposesLI() {
        Set<Integer> set = new HashSet<>();

        // Legitimate interest bits 27 to 50 map to purposes 1 to 24.
        for(int c = 27; c < 51; ++c) {
            if (this.bits.getBit(c)) {
                set.add(c - 27 + 1);
            }
        }

        return set;
    }

    public Set<Integer> getCustomPurposesLI() {
        Set<Integer> set = new HashSet<>();
        int c = this.getNumOfCustomPurposes();
        // Bit 56 ends the count field; with a count of 4 this block covers bits 61 to 64.
        int c0 = 56;
        c += c0 + 1;
        // this section starts right after the first block of custom purpose bits
        int start = c;
        c = this.getNumOfCustomPurposes() + c;

        for(int cc = start; cc < c; ++cc) {
            if (this.bits.getBit(cc)) {
                set.add(cc - start + 1);
            }
        }

        return set;
    }

    public Set<Integer> getCustomPurposes() {
        Set<Integer> set = new HashSet<>();
        int c = this.getNumOfCustomPurposes();
        // This block starts at bit 57, the first bit after the count.
        int c0 = 56;
        int i = c0 + 1 + c;

        for(int cc = c0 + 1; cc < i; ++cc) {
            if (this.bits.getBit(cc)) {
                set.add(cc - (c0 + 1) + 1);
            }
        }

        return set;
    }

    public int getNumOfCustomPurposes() {
        // Six bits right after the LI block, so the count ranges from 0 to 63.
        return this.bits.getInt(51, 6);
    }
}
