/*
 * Treats a key set to null in JS like a missing key, so a getter is called only on present values.
 */
package com.imagepicker.dialog;

import com.facebook.react.bridge.ReadableMap;

/**
 * Lookups on the options map that JS passes in.
 */
public class ReadableMapUtils {

  /**
   * @return whether the map holds a non-null value under the key
   */
  public static boolean hasKey(ReadableMap map, String key) {
    return map.hasKey(key) && !map.isNull(key);
  }
}
