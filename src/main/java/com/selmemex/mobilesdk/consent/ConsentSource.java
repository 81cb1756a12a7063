/*
 * Read-only view of consent data: its raw bytes plus four sets of purpose numbers.
 */
package com.selmemex.mobilesdk.consent;

import java.util.Set;

/**
 * Source of bit consent
 *
 */
public interface ConsentSource {
    byte[] toByteArray();
    Set<Integer> getPurposes();
    Set<Integer> getPurposesLI();
    Set<Integer> getCustomPurposes();
    Set<Integer> getCustomPurposesLI();
}
