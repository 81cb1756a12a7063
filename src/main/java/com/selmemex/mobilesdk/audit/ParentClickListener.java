/*
 * Click handler that SwitchGroupAdapter attaches to a row's status text when switches are hidden.
 * On each click it fetches the adapter's ItemActionListener through getListener and, if it is not
 * null, reports onItemNameClicked with the bind-time position and the category's type and id.
 */
package com.selmemex.mobilesdk.audit;

import android.view.View;

import com.selmemex.mobilesdk.model.SwitchCategory;

final class ParentClickListener implements View.OnClickListener {
    final SwitchCategory category;
    final SwitchGroupAdapter adapter;
    final int position;

    @Override
    public final void onClick(View view) {
        SwitchGroupAdapter.ItemActionListener listener = SwitchGroupAdapter.getListener(this.adapter);
        if (listener != null) {
            listener.onItemNameClicked(this.position, this.category.getType(), this.category.getId());
        }

    }

    ParentClickListener(SwitchCategory category, SwitchGroupAdapter adapter, SwitchGroupAdapter.GroupViewHolder holder, int position, SwitchCategory boundCategory) {
        this.category = category;
        this.adapter = adapter;
        this.position = position;
    }
}
