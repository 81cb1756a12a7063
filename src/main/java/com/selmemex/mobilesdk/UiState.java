/*
 * Seven UI states; four share names with mapped ConsentEvent constants.
 */
package com.selmemex.mobilesdk;

public enum UiState { STUB, LOADING, LOADED, ERROR, VISIBLE, HIDDEN, DISABLED }
