/*
 * Click handler that SwitchGroupAdapter attaches to the switch of every row that is not a
 * disclosure entry. On each click it looks up the adapter's ItemActionListener through getListener
 * and, if it is not null, calls onSwitchItemClicked with the bind-time position and the category's
 * type and id.
 */
package com.selmemex.mobilesdk.audit;

import android.view.View;

import com.selmemex.mobilesdk.model.SwitchCategory;

final class SwitchClickListener implements View.OnClickListener {
    final SwitchCategory category;
    final SwitchGroupAdapter adapter;
    final int position;

    @Override
    public final void onClick(View view) {
        SwitchGroupAdapter.ItemActionListener listener = SwitchGroupAdapter.getListener(this.adapter);
        if (listener != null) {
            listener.onSwitchItemClicked(this.position, this.category.getType(), this.category.getId());
        }

    }

    SwitchClickListener(SwitchCategory category, SwitchGroupAdapter adapter, SwitchGroupAdapter.GroupViewHolder holder, int position, SwitchCategory boundCategory) {
        this.category = category;
        this.adapter = adapter;
        this.position = position;
    }
}
