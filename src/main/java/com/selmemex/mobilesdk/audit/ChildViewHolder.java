/*
 * Adds nothing to the library's child holder; it only passes the row view up, giving the SDK's
 * rows one shared base type.
 */
package com.selmemex.mobilesdk.audit;

import android.view.View;

/**
 * The SDK's base for child rows of its expandable category lists.
 */
public abstract class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
