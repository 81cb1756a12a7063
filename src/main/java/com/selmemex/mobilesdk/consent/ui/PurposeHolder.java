/*
 * View holder for a purpose detail row. Its constructor looks up eleven child views by id once:
 * the title, a divider, the description, two legal texts, and two groups, each of a label, a
 * switch and an always-on text. Each view is exposed through its own getter for a binder to fill.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class PurposeHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private View divider;
    private TextView descText;
    private TextView legalPurposeText;
    private TextView legalDescText;
    private TextView consentPurposeText;
    private SwitchCompat consentSwitch;
    private TextView alwaysOnText;
    private TextView legIntText;
    private TextView legIntOnText;
    private SwitchCompat legIntSwitch;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and the matching getter then
     * returns null too.
     */
    public PurposeHolder(View view) {
        super(view);
        this.titleText = view.findViewById(R.id.pmPdTitleTv);
        // The divider is a plain View, not a TextView.
        this.divider = view.findViewById(R.id.dividerView);
        this.descText = view.findViewById(R.id.pmPdDescTv);
        this.legalPurposeText = view.findViewById(R.id.pmPdPurposeLegalTv);
        this.legalDescText = view.findViewById(R.id.lpmPdLegalDescTv);
        this.consentPurposeText = view.findViewById(R.id.pmPdPurposeConsentTv);
        this.consentSwitch = view.findViewById(R.id.pmPdPurposeConsentSwitch);
        this.alwaysOnText = view.findViewById(R.id.tvPurposeAlwaysOn);
        this.legIntText = view.findViewById(R.id.pmPdLegitimateInterestTv);
        this.legIntOnText = view.findViewById(R.id.pmPdLegitimateInterestOnTv);
        this.legIntSwitch = view.findViewById(R.id.pmPdLegitimateInterestSwitch);
    }

    public final TextView getAlwaysOnText() {
        return this.alwaysOnText;
    }

    public final SwitchCompat getConsentSwitch() {
        return this.consentSwitch;
    }

    public final TextView getConsentPurposeText() {
        return this.consentPurposeText;
    }

    public final TextView getDescText() {
        return this.descText;
    }

    public final View getDivider() {
        return this.divider;
    }

    /**
     * Returns the legIntOnText field; the getter and field names differ.
     */
    public final TextView getLegIntAlwaysOnText() {
        return this.legIntOnText;
    }

    public final SwitchCompat getLegIntSwitch() {
        return this.legIntSwitch;
    }

    public final TextView getLegIntText() {
        return this.legIntText;
    }

    public final TextView getLegalDescText() {
        return this.legalDescText;
    }

    public final TextView getLegalPurposeText() {
        return this.legalPurposeText;
    }

    public final TextView getTitleText() {
        return this.titleText;
    }
}
