/*
 * Creates each map through Arguments.createMap, a new map on every call.
 */
package com.sollalia.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/** React Native's own maps, the ones its bridge carries to JS. */
public final class DefaultWritableMapCreator implements WritableMapCreator {
    @Override
    public WritableMap create() {
        return Arguments.createMap();
    }
}
