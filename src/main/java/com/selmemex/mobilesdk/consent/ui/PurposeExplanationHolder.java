/*
 * View holder keeping the single explanation text view, found by id when the holder is built, for
 * PurposeExplanationBinder to fill and restyle.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class PurposeExplanationHolder extends RecyclerView.ViewHolder {
    private TextView explanationText;

    public PurposeExplanationHolder(View view) {
        super(view);
        this.explanationText = view.findViewById(R.id.pmPurposeExplanationText);
    }

    public final TextView getExplanationText() {
        return this.explanationText;
    }
}
