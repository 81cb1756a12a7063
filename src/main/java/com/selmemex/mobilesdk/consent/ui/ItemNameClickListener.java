/*
 * Single callback for a name click, carrying an id and position.
 */
package com.selmemex.mobilesdk.consent.ui;

public interface ItemNameClickListener {
    void onItemNameClicked(int id, int position);
}
