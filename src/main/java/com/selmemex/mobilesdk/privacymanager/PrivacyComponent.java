package com.selmemex.mobilesdk.privacymanager;

/**
 * Marker interface.
 */
public interface PrivacyComponent {

}
