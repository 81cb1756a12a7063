/*
 * Lets callers supply their own map factory in place of DefaultWritableMapCreator.
 */
package com.sollalia.utils;

import com.facebook.react.bridge.WritableMap;

/** Makes the maps that event payloads are written into. */
public interface WritableMapCreator {
    WritableMap create();
}
