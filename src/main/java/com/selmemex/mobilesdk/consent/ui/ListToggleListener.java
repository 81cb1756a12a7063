/*
 * Callback asking to show or hide the list at a given position.
 */
package com.selmemex.mobilesdk.consent.ui;

public interface ListToggleListener {
    void onShowHideList(int position);
}
