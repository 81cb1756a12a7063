/*
 * Callbacks for a row's name click, carrying an id and position, and its switch click.
 */
package com.selmemex.mobilesdk.consent.ui;

public interface ItemClickListener {
    void onItemNameClicked(int id, int position);

    void onSwitchClicked(int position);
}
