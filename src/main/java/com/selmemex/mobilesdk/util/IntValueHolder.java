/*
 * Wraps one immutable int so it can be passed where a ValueMarker is expected.
 */
package com.selmemex.mobilesdk.util;

public final class IntValueHolder implements ValueMarker {
    private final int value;

    public final int getValue() {
        return this.value;
    }

    public IntValueHolder(int value) {
        this.value = value;
    }
}
