package com.selmemex.mobilesdk.consent.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;

/**
 * One row holding the consent-all link, a publisher row with its switch and status, and the
 * third-party header. The binder decides which parts are visible.
 */
public final class ConsentAllHolder extends RecyclerView.ViewHolder {
    private TextView consentAllText;
    private SwitchCompat consentSwitch;
    private TextView groupNameText;
    private TextView groupSwitchText;
    private LinearLayout publisherLayout;
    private TextView thirdPartyText;

    public ConsentAllHolder(View view) {
        super(view);
        View consentAllView = view.findViewById(R.id.pmVlConsentAllTv);
        this.consentAllText = (TextView) consentAllView;
        View groupNameView = view.findViewById(R.id.tvGroupName);
        this.groupNameText = (TextView) groupNameView;
        View groupSwitchView = view.findViewById(R.id.tvGroupSwitch);
        this.groupSwitchText = (TextView) groupSwitchView;
        View thirdPartyView = view.findViewById(R.id.pmVlThirdPartyTv);
        this.thirdPartyText = (TextView) thirdPartyView;
        View switchView = view.findViewById(R.id.swGroup);
        this.consentSwitch = (SwitchCompat) switchView;
        View publisherView = view.findViewById(R.id.pmVlPublisherLayout);
        this.publisherLayout = (LinearLayout) publisherView;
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
