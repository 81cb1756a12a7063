/*
 * Declares no members; implementing classes are only marked by this type.
 */
package com.selmemex.mobilesdk.util;

public interface ValueMarker {
}
