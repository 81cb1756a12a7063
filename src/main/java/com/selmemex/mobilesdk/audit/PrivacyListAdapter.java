/*
 * Drives the privacy manager RecyclerView from a list of VendorAdapterItem, where each item's type
 * picks a layout, a holder and a static binder. getItemViewType turns the item's type into the
 * view type, and onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the
 * holder and passes either item data or adapter-level settings to that type's binder. Type 2 rows
 * take all their data from constructor fields and the checked flags, not from the item, so
 * setConsentChecked and setLegIntChecked change what those rows show at their next bind. setItems
 * and updateItems change the list and refresh every row.
 */
package com.selmemex.mobilesdk.audit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.consent.ui.ConsentStateListener;
import com.selmemex.mobilesdk.consent.ui.GroupNameBinder;
import com.selmemex.mobilesdk.consent.ui.GroupNameHolder;
import com.selmemex.mobilesdk.consent.ui.GroupHeaderHolder;
import com.selmemex.mobilesdk.consent.ui.ExpandableTitleBinder;
import com.selmemex.mobilesdk.consent.ui.ExpandableTitleHolder;
import com.selmemex.mobilesdk.consent.ui.ItemNameClickListener;
import com.selmemex.mobilesdk.consent.ui.ListToggleListener;
import com.selmemex.mobilesdk.consent.ui.PurposeBinder;
import com.selmemex.mobilesdk.consent.ui.PurposeExplanationBinder;
import com.selmemex.mobilesdk.consent.ui.PurposeExplanationHolder;
import com.selmemex.mobilesdk.consent.ui.PurposeHolder;
import com.selmemex.mobilesdk.consent.ui.TitleDescriptionBinder;
import com.selmemex.mobilesdk.consent.ui.TitleDescriptionHolder;
import com.selmemex.mobilesdk.consent.ui.VendorBinder;
import com.selmemex.mobilesdk.consent.ui.VendorClickListener;
import com.selmemex.mobilesdk.consent.ui.VendorHolder;
import com.selmemex.mobilesdk.consent.ui.VendorViewBinder;

import java.util.List;

/**
 * Adapter for the privacy manager list; each item is shown by the holder matching its type.
 */
public final class PrivacyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed unchanged to the purpose binder for type 2 rows and to the vendor view binder for
     * type 6 rows.
     */
    private final int kind;
    private final LangLocalization localization;
    private final String title;
    /**
     * No listener is called here. Each is handed to the binder of one row type: the switch
     * listener to type 2, show/hide to type 3, vendor to type 6 and publisher to type 4.
     */
    private final ConsentStateListener purposeSwitchListener;
    private final ListToggleListener showHideListener;
    private final ItemNameClickListener vendorListener;
    private final VendorClickListener publisherListener;
    private final Context context;
    private final String regularFontName;
    private final UiConfig uiConfig;
    private final String boldFontName;
    /**
     * Whether the consent and legitimate interest switches are shown; unlike the checked flags
     * below, these are fixed at construction.
     */
    private final boolean isLegIntShown;
    private final boolean isConsentShown;
    private final String detailsTitle;
    private final String description;
    private final String legalDescription;
    /**
     * The list is stored as given, and updateItems changes this same list in place, so it must be
     * mutable for inserts and removals.
     */
    private List<VendorAdapterItem> items;
    private boolean isConsentChecked;
    private boolean isLegIntChecked;
    /**
     * The locked flags are set only in the constructor and are passed to the purpose binder on
     * each type 2 bind.
     */
    private boolean isConsentLocked;
    private boolean isLegIntLocked;

    /**
     * Stores the arguments as given; the last six booleans set whether the purpose row's switches
     * are shown, on and locked.
     */
    public PrivacyListAdapter(int maxSwitches, int kind, String title, String detailsTitle, String description, String legalDescription, Context context, LangLocalization localization, UiConfig uiConfig, List<VendorAdapterItem> items, ConsentStateListener switchListeners, ListToggleListener showHideListener, ItemNameClickListener vendorListener, VendorClickListener publisherListener, String regularFontName, String boldFontName, boolean isConsentShown, boolean isLegIntShown, boolean isConsentChecked, boolean isLegIntChecked, boolean isConsentLocked, boolean isLegIntLocked) {
        super();
        this.kind = kind;
        this.title = title;
        this.detailsTitle = detailsTitle;
        this.description = description;
        this.legalDescription = legalDescription;
        this.context = context;
        this.localization = localization;
        this.uiConfig = uiConfig;
        this.items = items;
        this.purposeSwitchListener = switchListeners;
        this.showHideListener = showHideListener;
        this.vendorListener = vendorListener;
        this.publisherListener = publisherListener;
        this.regularFontName = regularFontName;
        this.boldFontName = boldFontName;
        this.isConsentShown = isConsentShown;
        this.isLegIntShown = isLegIntShown;
        this.isConsentChecked = isConsentChecked;
        this.isLegIntChecked = isLegIntChecked;
        this.isConsentLocked = isConsentLocked;
        this.isLegIntLocked = isLegIntLocked;
    }

    /**
     * Replaces the [VendorAdapterItem]s and refreshes the list.
     */
    public final void setItems(List<VendorAdapterItem> items) {
        this.items = items;
        // notifyDataSetChanged rebinds every visible row, since nothing is known about which
        // positions changed.
        notifyDataSetChanged();
    }

    /**
     * Update list.
     *
     * @param insert true to insert the list at the given position, false to remove it.
     * @param position where the list is inserted; past the end it goes before the last item.
     */
    public final void updateItems(List<VendorAdapterItem> list, boolean insert, int position) {
        if (insert) {
            if (position <= this.items.size()) {
                // Items from position onward shift right. For example, with 5 items, inserting 2
                // at position 2 puts them at 2 and 3 and moves the old item 2 to index 4. A
                // position equal to the size appends.
                this.items.addAll(position, list);
            }
            else {
                this.items.addAll(this.items.size() - 1, list);
            }
        }
        else {
            // Removes every item equal (by equals) to any element of list, wherever it sits;
            // elements not present are ignored.
            this.items.removeAll(list);
        }
        // Both branches end in a full refresh rather than range notifications.
        notifyDataSetChanged();
    }

    /**
     * @param checked set true if the consent switch should be on.
     */
    public final void setConsentChecked(boolean checked) {
        // Nothing is notified here, so the purpose row keeps its old switch state until it is
        // rebound, for example through setItems.
        isConsentChecked = checked;
    }

    /**
     * @param checked set true if the legitimate interest switch should be on.
     */
    public final void setLegIntChecked(boolean checked) {
        // Like setConsentChecked, this takes effect at the next bind of a type 2 row.
        isLegIntChecked = checked;
    }

    /**
     * Get count of items.
     *
     * @return Size of List of items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Get view type.
     *
     * @return Item type, 0 if the item has none.
     */
    @Override
    public int getItemViewType(int position) {
        Integer num = items.get(position).getType();
        // A null type maps to 0. No case in onBindViewHolder handles 0, and onCreateViewHolder
        // gives it the fallback layout.
        return num != null ? num : 0;
    }

    /**
     * Binds the holder according to its view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder's view type is the value getItemViewType returned when the holder was created,
        // so each cast below matches the holder made for that type.
        switch (holder.getItemViewType()) {
            default: {
                break;
            }
            // Types 8 and 5 share the layout, holder and binder; only their type numbers differ.
            case 8: {
                GroupNameBinder.bindGroupName((GroupNameHolder)holder, items.get(position), regularFontName);
                break;
            }
            case 7: {
                // The explanation row takes no item data; everything comes from the context, the
                // font and the UiConfig.
                PurposeExplanationBinder.bindExplanation((PurposeExplanationHolder)holder, context, regularFontName, uiConfig, false);
                break;
            }
            case 6: {
                Boolean turned = items.get(position).isTurned();
                // A null turned state is bound as false, and the position and kind go to the
                // binder along with the item.
                VendorViewBinder.bindVendor((GroupHeaderHolder)holder, vendorListener, items.get(position), position, regularFontName, turned != null ? turned : false, kind);
                break;
            }
            case 5: {
                GroupNameBinder.bindGroupName((GroupNameHolder)holder, items.get(position), regularFontName);
                break;
            }
            case 4: {
                Boolean turned = items.get(position).isTurned();
                VendorBinder.bindVendor((VendorHolder)holder, publisherListener, items.get(position), position, regularFontName, turned != null ? turned : false);
                break;
            }
            case 3: {
                ExpandableTitleHolder expandableTitleHolder = (ExpandableTitleHolder)holder;
                String name = items.get(position).getName();
                Integer id = items.get(position).getId();
                String contentDescription = items.get(position).getContentDescription();
                // Null item fields become defaults: name and content description become empty
                // strings, and id becomes 0.
                ExpandableTitleBinder.bindExpandableTitle(expandableTitleHolder, boldFontName, showHideListener, uiConfig, name != null ? name : "", id != null ? id : 0, contentDescription != null ? contentDescription : "");
                break;
            }
            case 2: {
                // Every type 2 row is bound from the same adapter fields and flags, so two such
                // rows would show identical content.
                PurposeBinder.bindPurpose(kind, detailsTitle, description, legalDescription, (PurposeHolder)holder, context, regularFontName, boldFontName, purposeSwitchListener, localization, uiConfig, isConsentShown, isLegIntShown, isConsentChecked, isLegIntChecked, isConsentLocked, isLegIntLocked);
                break;
            }
            case 1: {
                String name = items.get(position).getName();
                String str = name;
                // Without a name, the description becomes the html_break_point string followed by
                // the localization's legitimate interest note; the title is always the adapter's
                // own title.
                if (name == null) {
                    str = "" + context.getString(R.string.html_break_point) + (localization != null ? localization.getLegitimateInterestNote() : null);
                }
                TitleDescriptionBinder.bindTitleDescription(title, str, (TitleDescriptionHolder)holder, regularFontName, uiConfig);
                break;
            }
        }
    }

    /**
     * Create View Holder based on view type.
     *
     * @param parent Parent view where the view will be bound
     * @param viewType Used to check what view should be bound
     * @return View holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated without attaching to the parent, since RecyclerView adds the
        // view itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) { // title
            View view = inflater.inflate(R.layout.lr_privacy_manager_title_layout, parent, false);
            return new TitleDescriptionHolder(view);
        }
        else if (viewType == 2) { // Purpose
            View view = inflater.inflate(R.layout.lr_privacy_manager_purpose_switch_layout, parent, false);
            return new PurposeHolder(view);
        }
        else if (viewType == 3) { // Show/hide list
            View view = inflater.inflate(R.layout.lr_privacy_manager_show_hide_list_layout, parent, false);
            return new ExpandableTitleHolder(view);
        }
        else if (viewType == 4) { // Vendor
            View view = inflater.inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false);
            return new VendorHolder(view);
        }
        else if (viewType == 5) { // Our Partners
            View view = inflater.inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false);
            return new GroupNameHolder(view);
        }
        else if (viewType == 6) { // Group Header
            // Uses the same layout as type 4 but a GroupHeaderHolder, which the type 6 bind casts
            // to.
            View view = inflater.inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false);
            return new GroupHeaderHolder(view);
        }
        else if (viewType == 7) { // IAB
            View view = inflater.inflate(R.layout.lr_privacy_manager_iab_layout, parent, false);
            return new PurposeExplanationHolder(view);
        }
        else if (viewType == 8) { // Group Name
            View view = inflater.inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false);
            return new GroupNameHolder(view);
        }
        // Type 0 and any type outside 1 to 8 end up here with an ExpandableTitleHolder; the
        // default branch of onBindViewHolder leaves these rows unbound.
        View view = inflater.inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false);
        return new ExpandableTitleHolder(view);
    }
}
