/*
 * Adds nothing to the library's group holder; it only passes the row view up, giving the SDK's
 * rows one shared base type.
 */
package com.selmemex.mobilesdk.audit;

import android.view.View;

/**
 * The SDK's base for group rows of its expandable category lists.
 */
public abstract class GroupViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
