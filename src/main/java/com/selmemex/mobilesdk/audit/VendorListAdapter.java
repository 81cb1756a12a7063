package com.selmemex.mobilesdk.audit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.VendorAdapterItem;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.consent.ui.ConsentAllBinder;
import com.selmemex.mobilesdk.consent.ui.ConsentAllHolder;
import com.selmemex.mobilesdk.consent.ui.PurposeExplanationBinder;
import com.selmemex.mobilesdk.consent.ui.PurposeExplanationHolder;
import com.selmemex.mobilesdk.consent.ui.TitleDescriptionBinder;
import com.selmemex.mobilesdk.consent.ui.TitleDescriptionHolder;
import com.selmemex.mobilesdk.consent.ui.VendorConsentListener;
import com.selmemex.mobilesdk.consent.ui.VendorGroupHolder;
import com.selmemex.mobilesdk.consent.ui.VendorItemBinder;
import com.selmemex.mobilesdk.consent.ui.ItemClickListener;

import java.util.List;

/**
 * Adapter for the vendor list; each item is shown by the holder matching its type.
 *
 * @property items                  A List of [VendorAdapterItem] to show
 * @property regularFontName        Font used for the item texts.
 * @property uiConfig               What is used to colorize the
 * app accordingly.
 */
public final class VendorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final UiConfig uiConfig;
    private final Context context;
    private final String regularFontName;
    private final ItemClickListener switchListener;
    private final VendorConsentListener publisherListener;
    private List<VendorAdapterItem> items;

    public VendorListAdapter(Context context, List<VendorAdapterItem> items, VendorConsentListener publisherListener, ItemClickListener switchListener, String regularFontName, UiConfig uiConfig) {
        super();
        this.context = context;
        this.items = items;
        this.publisherListener = publisherListener;
        this.switchListener = switchListener;
        this.regularFontName = regularFontName;
        this.uiConfig = uiConfig;
    }

    /**
     * Sets the [VendorAdapterItem]s without refreshing the list.
     */
    public final void setItems(List<VendorAdapterItem> items) {
        // There is no notify call here. Callers must refresh the adapter themselves, yet the row
        // count RecyclerView reads changes as soon as this runs.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Integer num = this.items.get(position).getType();
        // A missing type shows as a title row (1), unlike PrivacyListAdapter, which uses 0.
        return num != null?num:1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types outside 1 to 4 get an explanation holder from onCreateViewHolder but have no case
        // here, so their row is left unbound.
        switch(holder.getItemViewType()) {
            default: {
                break;
            }
            case 3: {
                VendorItemBinder.bindVendor((VendorGroupHolder)holder, this.switchListener, this.items.get(position), position, this.context, this.regularFontName);
                break;
            }
            case 2: {
                ConsentAllBinder.bindConsentAll((ConsentAllHolder)holder, this.publisherListener, this.items.get(position), this.context, position, this.regularFontName);
                break;
            }
            case 4: {
                PurposeExplanationBinder.bindExplanation((PurposeExplanationHolder)holder, this.context, this.regularFontName, this.uiConfig, false);
                break;
            }
            case 1: {
                String name = this.items.get(position).getName();
                // Without a name, the text is the break-point string plus the legitimate interest
                // note. With no localization or no note, the name stays null and the text is empty.
                if(name == null) {
                    String prefix = "" + this.context.getString(R.string.html_break_point);
                    LangLocalization noteLocalization = ConsentHelper.instance.getLangLocalization();
                    String note = noteLocalization != null?noteLocalization.getLegitimateInterestNote():null;
                    name = note != null ? prefix + note : null;
                }

                String description = name;
                if(name == null) {
                    description = "";
                }

                // The title falls back to empty when there is no localization or no vendors title.
                String title = "";
                LangLocalization localization = ConsentHelper.instance.getLangLocalization();
                if(localization != null) {
                    String vendorsTitle = localization.getVendorsTitle();
                    if(vendorsTitle != null) {
                        title = vendorsTitle;
                    }
                }

                TitleDescriptionBinder.bindTitleDescription(title, description, (TitleDescriptionHolder)holder, this.regularFontName, this.uiConfig);
            }
        }

    }

    /**
     * Inflates the layout for the given view type and returns its view holder.
     *
     * @param parent   the ViewGroup that the inflated item layout will be added to.
     * @param viewType id of view type.
     * @return A view holder for the given view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        switch(viewType) {
            case 1: {
                final View view = inflater.inflate(R.layout.lr_privacy_manager_title_layout, parent, false);
                return new TitleDescriptionHolder(view);
            }
            case 2: {
                final View view = inflater.inflate(R.layout.lr_privacy_manager_publisher_item, parent, false);
                return new ConsentAllHolder(view);
            }
            case 3: {
                final View view = inflater.inflate(R.layout.lr_privacy_manager_switch_group_vendors, parent, false);
                return new VendorGroupHolder(view);
            }
            // Covers type 4 and every unlisted type, each getting the explanation layout.
            default: {
                final View view = inflater.inflate(R.layout.lr_privacy_manager_iab_layout, parent, false);
                return new PurposeExplanationHolder(view);
            }
        }
    }
}
