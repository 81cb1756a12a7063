/*
 * Passes consent updates from LRPrivacyManager into two statics that native code can read without
 * going through React. The constructor registers an SDK callback. Each consent or TCF update calls
 * consentSuccess, which replaces the vendor id list and rereads the TC string from the default
 * preferences.
 */
package com.selmemex.rnlib;

import android.preference.PreferenceManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.model.ConsentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The consent SDK's React Native module. As its ConsentListener it keeps the consented vendor ids
 * and the IAB TC string stored with them, which the app's native code (the player's targeting
 * params) reads through the statics.
 */
public class RNSelmemexModule extends ReactContextBaseJavaModule implements ConsentListener {
  /**
   * Static and volatile: written by the callback, readable from any thread, and shared by every
   * instance of the module.
   */
  private static volatile String tcString;
  private static volatile List<Integer> vendorIds = Collections.emptyList();

  public RNSelmemexModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The SDK tells of each stored consent string; the module takes the consented vendor ids then.
    LRPrivacyManager.INSTANCE.setConsentStringUpdateCallback(new com.selmemex.mobilesdk.ConsentListener() {
      @Override
      public void onConsentUpdated(String tcString) {
        ConsentData data = LRPrivacyManager.INSTANCE.getConsentData();
        // Missing consent data or a missing vendor set counts as an empty set, which clears the
        // stored ids.
        consentSuccess(data != null && data.getVendorsAllowed() != null ? data.getVendorsAllowed() : Collections.<Integer>emptySet());
      }

      @Override
      public void onTcfUpdated(String tcString) {
        // TCF updates take the same path as consent updates.
        onConsentUpdated(tcString);
      }
    });
  }

  @Override
  public String getName() {
    return "RNSelmemex";
  }

  /** The IAB TC string stored at the last consent; null before any. */
  public static String getTcString() {
    return tcString;
  }

  /** The consented vendor ids (Integers); empty before any consent. */
  public static ReadableArray getConsentedVendorIds() {
    // Copied into a new ArrayList, so the returned array is a snapshot of the ids at the time of
    // the call.
    return JavaOnlyArray.from(new ArrayList<>(vendorIds));
  }

  @Override
  public void consentSuccess(Set<Integer> vendorIds) {
    RNSelmemexModule.vendorIds = new ArrayList<>(vendorIds);
    // Reads the same IABTCF_TCString key as LrConstants.IabTcfKey; gives null if nothing is stored
    // under it.
    tcString = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext())
        .getString("IABTCF_TCString", null);
  }

  /** A failed consent update leaves the last values in place. */
  @Override
  public void errorReceived() {
  }
}
