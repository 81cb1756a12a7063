/*
 * Receives either a set of consented vendor IDs or a bare error signal.
 */
package com.selmemex.rnlib;

import java.util.Set;

public interface ConsentListener {

    void consentSuccess(Set<Integer> vendorIds);

    void errorReceived();

}
