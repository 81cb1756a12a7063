/*
 * Decodes purpose consent from a bit sequence held in a BitReader: each getter scans a range of
 * bits and turns every set bit into a 1-based purpose number, counted from the start of that
 * range. The two custom ranges are sized by getNumOfCustomPurposes, which is read again on each
 * call. toByteArray returns the reader's bytes and rejects a null result.
 */
package com.selmemex.mobilesdk.consent;

import com.selmemex.mobilesdk.util.BitReader;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.Set;

public final class BitSetConsentSource implements ConsentSource {
    private final BitReader bits;

    public BitSetConsentSource(BitReader bits) {
        Intrinsics.checkNotNullParameter(bits, "bits");
        this.bits = bits;
    }

    public byte[] toByteArray() {
        byte[] bytes = this.bits.toByteArray();
        Intrinsics.checkNotNullExpressionValue(bytes, "bits.toByteArray()");
        return bytes;
    }

    public Set<Integer> getPurposes() {
        Set<Integer> set = new HashSet<>();

        // Bits 3 to 26 give purposes 1 to 24: a set bit 3 adds 1 and a set bit 26 adds 24.
        for(int bit = 3; bit < 27; ++bit) {
            if (this.bits.getBit(bit)) {
                set.add(bit - 3 + 1);
            }
        }

        return set;
    }

    public Set<Integer> getPurposesLI() {
        Set<Integer> set = new HashSet<>();

        // Same scheme over the next 24 bits: bit 27 maps to 1 and bit 50 maps to 24.
        for(int bit = 27; bit < 51; ++bit) {
            if (this.bits.getBit(bit)) {
                set.add(bit - 27 + 1);
            }
        }

        return set;
    }

    public Set<Integer> getCustomPurposesLI() {
        Set<Integer> set = new HashSet<>();
        int end = this.getNumOfCustomPurposes();
        int countEnd = 56;
        end += countEnd + 1;
        // this section starts right after the first block of custom purpose bits
        int start = end;
        // With n custom purposes this block spans bits 57+n to 57+2n-1. For n = 3 that is bits 60
        // to 62, reported as 1 to 3. A count of 0 gives an empty set.
        end = this.getNumOfCustomPurposes() + end;

        for(int bit = start; bit < end; ++bit) {
            if (this.bits.getBit(bit)) {
                set.add(bit - start + 1);
            }
        }

        return set;
    }

    public Set<Integer> getCustomPurposes() {
        Set<Integer> set = new HashSet<>();
        int count = this.getNumOfCustomPurposes();
        int countEnd = 56;
        int end = countEnd + 1 + count;

        // Bit 57 is 51 + 6, the position just after the count passed to getInt. With n = 3 this
        // scans bits 57 to 59.
        for(int bit = countEnd + 1; bit < end; ++bit) {
            if (this.bits.getBit(bit)) {
                set.add(bit - (countEnd + 1) + 1);
            }
        }

        return set;
    }

    public int getNumOfCustomPurposes() {
        return this.bits.getInt(51, 6);
    }
}
