/*
 * View holder for the consent-all row. It looks up its six child views by id once, when
 * constructed, so that ConsentAllBinder can reach them through getters without repeated lookups.
 */
package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

public final class ConsentAllHolder extends RecyclerView.ViewHolder {
    private TextView consentAllText;
    private SwitchCompat consentSwitch;
    private TextView groupNameText;
    private TextView groupSwitchText;
    private LinearLayout publisherLayout;
    private TextView thirdPartyText;

    /**
     * If the inflated layout lacks one of these ids, findViewById returns null and the matching
     * getter returns null.
     */
    public ConsentAllHolder(View view) {
        super(view);
        this.consentAllText = view.findViewById(R.id.pmVlConsentAllTv);
        this.groupNameText = view.findViewById(R.id.tvGroupName);
        this.groupSwitchText = view.findViewById(R.id.tvGroupSwitch);
        this.thirdPartyText = view.findViewById(R.id.pmVlThirdPartyTv);
        this.consentSwitch = view.findViewById(R.id.swGroup);
        this.publisherLayout = view.findViewById(R.id.pmVlPublisherLayout);
    }

    public final TextView getConsentAllText() {
        return this.consentAllText;
    }

    public final TextView getGroupNameText() {
        return this.groupNameText;
    }

    public final TextView getGroupSwitchText() {
        return this.groupSwitchText;
    }

    public final LinearLayout getPublisherLayout() {
        return this.publisherLayout;
    }

    public final SwitchCompat getConsentSwitch() {
        return this.consentSwitch;
    }

    public final TextView getThirdPartyText() {
        return this.thirdPartyText;
    }
}
