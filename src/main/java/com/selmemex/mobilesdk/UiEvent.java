/*
 * Three UI events whose names match mapped ConsentEvent constants.
 */
package com.selmemex.mobilesdk;

public enum UiEvent { TC_LOADED, CMP_UI_SHOWN, USER_ACTION_COMPLETE }
