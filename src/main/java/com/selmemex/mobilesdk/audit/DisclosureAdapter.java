/*
 * Shows Disclosure items as RecyclerView rows with identifier, storage type, maximum age and
 * domain lines, each written as a bold localized label, then ": ", then the value; a line is
 * hidden when its value is missing. The disclosure's numeric purpose ids are matched against the
 * vendor list held by ConsentHelper, translated into the configured language, and shown as
 * SwitchCategory rows in a nested SwitchGroupAdapter. That nested list starts hidden on every bind
 * and is shown or hidden by an ExpandToggleListener on the expandable title. The Context captured
 * in onCreateViewHolder is reused in onBindViewHolder for the nested list's layout manager, which
 * relies on RecyclerView creating a holder before binding it.
 */
package com.selmemex.mobilesdk.audit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.Disclosure;
import com.selmemex.mobilesdk.model.Purpose;
import com.selmemex.mobilesdk.model.SwitchCategory;
import com.selmemex.mobilesdk.model.VendorList;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;
import com.selmemex.mobilesdk.util.RelativeTimeFormatter;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for disclosure list
 */

public final class DisclosureAdapter extends RecyclerView.Adapter<DisclosureAdapter.DisclosureViewHolder> {
    private final String fontColor;
    private final String boldFontName;
    private final String regularFontName;
    private final String accentColor;
    private final LangLocalization localization;
    private final String language;
    /**
     * setDisclosures can make this null; getItemCount then reports zero rows.
     */
    private List<Disclosure> disclosures;
    /**
     * Reassigned on every onCreateViewHolder and read when building each nested list's
     * LinearLayoutManager.
     */
    private Context context;
    /**
     * Replaced on every bind that has purposes, so it refers only to the nested adapter of the row
     * bound most recently.
     */
    private SwitchGroupAdapter nestedAdapter;

    /**
     * localization may be null, and every label then falls back to an empty string; language is
     * used as a locale tag both for duration text and for translating purposes.
     */
    public DisclosureAdapter(String fontColor, String boldFontName, String regularFontName, String accentColor, LangLocalization localization, String language) {
        this.fontColor = fontColor;
        this.boldFontName = boldFontName;
        this.regularFontName = regularFontName;
        this.accentColor = accentColor;
        this.localization = localization;
        this.language = language;
        disclosures = CollectionsKt.emptyList();
    }

    @Override
    public DisclosureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lr_privacy_manager_item_disclosure, parent, false);
        return new DisclosureViewHolder(v);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final DisclosureViewHolder holder, final int position) {
        List purposes;
        Disclosure disclosure = disclosures != null ? disclosures.get(position) : null;

        // Collects one SwitchCategory per purpose id of this disclosure; it stays empty for a null
        // disclosure, which collapses the purposes section below.
        List<SwitchCategory> categories = new ArrayList<>();
        if (disclosure != null) {
            ViewExtensionsKt.safeSetTextColor(holder.getIdentifierView(), fontColor);
            ViewExtensionsKt.safeSetTextColor(holder.getStorageTypeView(), fontColor);
            ViewExtensionsKt.safeSetTextColor(holder.getMaxAgeView(), fontColor);
            ViewExtensionsKt.safeSetTextColor(holder.getHostView(), fontColor);
            // The expand title is a TextView nested inside the expandable title view rather than a
            // field of the holder, so it is looked up on each bind.
            TextView tvExpandTitle = holder.getExpandableTitle().findViewById(R.id.tvExpandTitle);
            ViewExtensionsKt.safeSetTextColor(tvExpandTitle, fontColor);

            ViewExtensionsKt.applyCustomFont(holder.getIdentifierView(), boldFontName);
            ViewExtensionsKt.applyCustomFont(holder.getStorageTypeView(), boldFontName);
            ViewExtensionsKt.applyCustomFont(holder.getMaxAgeView(), boldFontName);
            ViewExtensionsKt.applyCustomFont(holder.getHostView(), boldFontName);
            ViewExtensionsKt.applyCustomFont(tvExpandTitle, boldFontName);

            GradientDrawable shapeDrawable = null;
            // getCurrent returns the drawable that is active right now, for example the current
            // state of a state-list background. Only a GradientDrawable is recolored with the
            // accent color; any other background is left unchanged.
            if (holder.getDisclosureItem().getBackground() != null) {
                shapeDrawable = (GradientDrawable) (holder.getDisclosureItem().getBackground().getCurrent() instanceof GradientDrawable ?
                        holder.getDisclosureItem().getBackground().getCurrent() : null);
            }

            if (shapeDrawable != null) {
                ViewExtensionsKt.safeSetShapeBackgroundColor(shapeDrawable, accentColor);
            }

            // Each detail line is hidden when its value is missing and made visible otherwise,
            // because a recycled holder may carry the visibility from an earlier disclosure.
            if (TextUtils.isEmpty(disclosure.getIdentifier())) {
                holder.getIdentifierView().setVisibility(View.GONE);
            } else {
                String identifierLabel = localization != null && localization.getIdentifier() != null ? localization.getIdentifier() : "";
                holder.getIdentifierView().setText(this.formatLabel(identifierLabel, disclosure.getIdentifier()));
                holder.getIdentifierView().setVisibility(View.VISIBLE);
            }

            // The type is shown through its enum constant name, lower-cased and then capitalized,
            // so a constant named WEB is displayed as "Web".
            if (TextUtils.isEmpty((disclosure.getType() != null ? disclosure.getType().name() : null))) {
                holder.getStorageTypeView().setVisibility(View.GONE);
            } else {
                String typeLabel = localization != null && localization.getType() != null ? localization.getType() : "";
                holder.getStorageTypeView().setText(this.formatLabel(typeLabel,
                        disclosure.getType() != null ? StringsKt.capitalize(disclosure.getType().name().toLowerCase()) : "")
                );
                holder.getStorageTypeView().setVisibility(View.VISIBLE);
            }

            // Only a positive maximum age is shown; null or 0 hides the line.
            if (disclosure.getMaxAgeSeconds() != null && disclosure.getMaxAgeSeconds() > 0) {
                String maxAgeLabel = localization != null && localization.getMaxAgeSeconds() != null ? localization.getMaxAgeSeconds() : "";
                // Locale.forLanguageTag needs API 21 (LOLLIPOP), so older devices format the
                // duration in English whatever the configured language is.
                String duration = disclosure.getMaxAgeSeconds() != null
                        ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        new RelativeTimeFormatter(Locale.forLanguageTag(this.language)).formatDuration(disclosure.getMaxAgeSeconds(), RelativeTimeFormatter.Unit.SECOND)
                        : new RelativeTimeFormatter(Locale.ENGLISH).formatDuration(disclosure.getMaxAgeSeconds(), RelativeTimeFormatter.Unit.SECOND)
                        : "";
                holder.getMaxAgeView().setText(
                        this.formatLabel(maxAgeLabel, duration != null ? duration : "")
                );
                holder.getMaxAgeView().setVisibility(View.VISIBLE);
            } else {
                holder.getMaxAgeView().setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(disclosure.getDomain())) {
                holder.getHostView().setVisibility(View.GONE);
            } else {
                String domainLabel = localization != null && localization.getDomain() != null ? localization.getDomain() : "";
                holder.getHostView().setText(this.formatLabel(domainLabel, disclosure.getDomain()));
                holder.getHostView().setVisibility(View.VISIBLE);
            }

            // Each element is treated as a Number and read as an int purpose id.
            purposes = disclosure.getPurposes();
            if (purposes != null) {
                for (final Iterator it = purposes.iterator(); it.hasNext(); ) {
                    int id = ((Number)it.next()).intValue();
                    Purpose purpose = null;
                    Iterator purposeIterator;
                    VendorList vendorList;

                    // The vendor list is fetched again for each purpose id; without a vendor list
                    // or its purposes list, no lookup runs and the purpose stays null.
                    vendorList = ConsentHelper.instance.getVendorList();

                    if (vendorList != null && vendorList.getPurposesList() != null) {
                        purposeIterator = vendorList.getPurposesList().iterator();
                    } else {
                        purposeIterator = null;
                    }

                    // A linear search: the loop stops at the first purpose whose id matches, or
                    // sets purpose to null once the iterator runs out. For example, ids [1, 3]
                    // against purposes with ids 1 to 5 find two matches.
                    while (purposeIterator != null) {
                        if (purposeIterator.hasNext()) {
                            Object element = purposeIterator.next();
                            if (((Purpose) element).getId() != id) continue;
                            purpose = (Purpose) element;
                            break;
                        } else {
                            purpose = null;
                            break;
                        }
                    }

                    purpose = purpose != null ? purpose.getTranslated(language) : null;

                    // An id with no matching purpose still adds a row, with a null name, so the
                    // nested list has exactly one row per id.
                    categories.add(new SwitchCategory(1, purpose != null ? purpose.getName() : null, 0, false, false, 104, true, false));
                }
            }
        }

        // categories is non-empty only when the disclosure exists and lists at least one purpose
        // id.
        if (!categories.isEmpty()) {
            TextView tvExpandableTitle = holder.getExpandableTitle().findViewById(R.id.tvExpandTitle);
            // This lookup and the next one return the same TextView; the first sets the visible
            // "Purposes" label and the second sets the accessibility description.
            tvExpandableTitle.setText(localization != null && localization.getPurposes() != null ? localization.getPurposes() : "");
            TextView tvExpandTitle = holder.getExpandableTitle().findViewById(R.id.tvExpandTitle);
            if (tvExpandTitle != null) {
                tvExpandTitle.setContentDescription(localization != null && localization.getAccessibilityDisclosurePurpose() != null ?
                        localization.getAccessibilityDisclosurePurpose() : "");
            }
            // A new listener is attached on each bind, bound to this holder, so a click toggles
            // only this row's nested list.
            holder.getExpandableTitle().setOnClickListener(new ExpandToggleListener(holder));

            // A fresh nested adapter and layout manager are created on every bind rather than
            // reused from the recycled holder.
            nestedAdapter = new SwitchGroupAdapter(null, fontColor, false, boldFontName, regularFontName);
            holder.getPurposesGroup().setLayoutManager(new LinearLayoutManager(context));
            holder.getPurposesGroup().setAdapter(nestedAdapter);
            // Collapsed on every bind, so a row scrolled away and back does not keep its expanded
            // state.
            holder.getPurposesGroup().setVisibility(RecyclerView.GONE);
            holder.getPurposesGroup().setHasFixedSize(false);
            // Turning off nested scrolling stops the inner list from scrolling on its own inside
            // the outer list.
            holder.getPurposesGroup().setNestedScrollingEnabled(false);
            SwitchGroupAdapter adapter = nestedAdapter;
            if (adapter != null) {
                adapter.setCategories(categories);
            }

            TextView tvExpand = holder.getExpandableTitle().findViewById(R.id.tvExpandTitle);
            tvExpand.setVisibility(View.VISIBLE);
        } else {
            // With no purposes, the expand title is hidden and its click listener removed.
            TextView tvExpand = holder.getExpandableTitle().findViewById(R.id.tvExpandTitle);
            tvExpand.setVisibility(View.GONE);
            // A recycled holder may still show, and toggle, the previous disclosure's purposes.
            holder.getPurposesGroup().setVisibility(RecyclerView.GONE);
            holder.getExpandableTitle().setOnClickListener(null);
        }
    }

    /**
     * The list is kept as given rather than copied; notifyDataSetChanged rebinds every row, and
     * passing null shows no rows.
     */
    public final void setDisclosures(List<Disclosure> list) {
        disclosures = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return disclosures != null ? disclosures.size() : 0;
    }


    // region Implementation details
    private SpannableString formatLabel(String label, String value) {
        // The label is followed by ": " and the value, and only the label's characters are bold.
        // For example, label "Type" and value "Cookie" give "Type: Cookie", with characters 0 to 4
        // in bold.
        SpannableString sb = new SpannableString(label + ": " + value);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // bold
        return sb;
    }
    // endregion

    public static final class DisclosureViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout disclosureItem;
        private TextView identifierView;
        private TextView storageTypeView;
        private TextView maxAgeView;
        private TextView hostView;
        private View expandableTitle;
        private RecyclerView purposesGroup;

        /**
         * All child views are looked up once when the row is inflated, so binds only read these
         * fields.
         */
        public DisclosureViewHolder(View v) {
            super(v);
            disclosureItem = v.findViewById(R.id.clDisclosureItem);
            identifierView = v.findViewById(R.id.tvIdentifier);
            storageTypeView = v.findViewById(R.id.tvStorageType);
            maxAgeView = v.findViewById(R.id.tvMaxStorageDuration);
            hostView = v.findViewById(R.id.tvHost);
            expandableTitle = v.findViewById(R.id.disclosureExpandableTitle);
            purposesGroup = v.findViewById(R.id.rvPurposesGroup);
        }

        public final ConstraintLayout getDisclosureItem() {
            return disclosureItem;
        }

        public final TextView getIdentifierView() {
            return identifierView;
        }

        public final TextView getStorageTypeView() {
            return storageTypeView;
        }

        public final TextView getMaxAgeView() {
            return maxAgeView;
        }

        public final TextView getHostView() {
            return hostView;
        }

        public final View getExpandableTitle() {
            return expandableTitle;
        }

        public final RecyclerView getPurposesGroup() {
            return purposesGroup;
        }
    }
}
