/*
 * Shows a list of categories as expandable rows in a RecyclerView. Each row's name gets the title
 * color and bold font, a start icon (none for stacks) and a down arrow, both tinted from the
 * UiConfig read through ConsentHelper.instance. The first child item of each category supplies the
 * tip and the HTML description. The description is hidden on every bind, and a
 * ToggleVisibilityListener on the name shows and hides it. Colors and fonts passed to the
 * constructor stay fixed for the adapter's life, while UiConfig and localization are read again on
 * each bind.
 */
package com.selmemex.mobilesdk.audit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.Category;
import com.selmemex.mobilesdk.model.Description;
import com.selmemex.mobilesdk.model.configuration.LangLocalization;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;
import com.selmemex.mobilesdk.util.HtmlFormatter;

import kotlin.text.StringsKt;

import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    /**
     * Each element becomes one row; the bind position indexes straight into this list.
     */
    private List<Category> categories;
    /**
     * The color strings go to safeSetTextColor for the name and description views. The font names
     * go to applyCustomFont: bold for names, regular for tip and description.
     */
    private final String titleFontColor;
    private final String descriptionFontColor;
    private final String regularFontName;
    private final String boldFontName;

    public CategoryAdapter(Context context, List<Category> categories, String titleFontColor, String descriptionFontColor, String regularFontName, String boldFontName) {
        super();
        this.context = context;
        this.categories = categories;
        this.titleFontColor = titleFontColor;
        this.descriptionFontColor = descriptionFontColor;
        this.regularFontName = regularFontName;
        this.boldFontName = boldFontName;
    }
    /**
     * Creates a {@link CategoryViewHolder} object for a given {@code viewType}.
     *
     * @param parent The parent {@link ViewGroup} in which to insert the newly created {@link CategoryViewHolder}.
     * @param viewType The view type of the new {@link CategoryViewHolder}.
     * @return The newly created {@link CategoryViewHolder} object.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself, and
        // adding a view that already has a parent throws.
        View view = LayoutInflater.from(this.context).inflate(R.layout.lr_privacy_manager_item_stack_details, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category category = this.categories.get(position);
        ViewExtensionsKt.safeSetTextColor(holder.getNameView(), this.titleFontColor);
        ViewExtensionsKt.applyCustomFont(holder.getNameView(), this.boldFontName);
        holder.getNameView().setText(category.getName());
        // Stack categories pass 0, which leaves no start icon; other categories use their own icon
        // resource. The end icon is always the down arrow.
        ViewExtensionsKt.setStartAndEndIcon(holder.getNameView(), category.isStack() ? 0 : category.getIconResource(), R.drawable.lr_privacy_manager_ic_arrow_down);
        String linkColor = "#ff8b00";
        if(!(holder.getNameView().getCompoundDrawables().length == 0)) {
            // TextView returns its drawables in left, top, right, bottom order, so index 0 is the
            // icon and index 2 is the arrow.
            Drawable startDrawable = holder.getNameView().getCompoundDrawables()[0];
            Drawable endDrawable = holder.getNameView().getCompoundDrawables()[2];
            // Tint the category icon and the arrow with the configured colors
            if (startDrawable != null) {
                Drawable wrappedStart = DrawableCompat.wrap(startDrawable);
                UiConfig uiConfig = ConsentHelper.instance.getUiConfig();
                String paragraphFontColor;
                // The icon falls back to white when there is no UiConfig or the config has no
                // paragraph color.
                if (uiConfig == null || (paragraphFontColor = uiConfig.getParagraphFontColor()) == null) {
                    paragraphFontColor = "#ffffff";
                }

                // Color.parseColor throws IllegalArgumentException on a string it can't parse, so
                // configured colors need a form such as #RRGGBB.
                DrawableCompat.setTint(wrappedStart, Color.parseColor(paragraphFontColor));
            }

            if(endDrawable != null) {
                Drawable wrappedEnd = DrawableCompat.wrap(endDrawable);
                UiConfig uiConfig = ConsentHelper.instance.getUiConfig();
                String accentFontColor;
                // The arrow uses the accent color, or the same orange default that the link color
                // starts with.
                if(uiConfig == null || (accentFontColor = uiConfig.getAccentFontColor()) == null) {
                    accentFontColor = "#ff8b00";
                }

                DrawableCompat.setTint(wrappedEnd, Color.parseColor(accentFontColor));
            }
        }

        // Each category must have at least one child item, and the first must be a Description;
        // otherwise the get or the cast throws.
        Description description = (Description) this.categories.get(position).getChildItems().get(0);
        ViewExtensionsKt.applyCustomFont(holder.getTipView(), this.regularFontName);
        String tip = description.getTip();
        // The tip row shows only for non-blank text.
        if(tip != null && !StringsKt.isBlank(tip)) {
            holder.getTipView().setVisibility(View.VISIBLE);
            TextView tipView = holder.getTipView();
            ConsentHelper consentHelper = ConsentHelper.instance;
            UiConfig tipConfig = consentHelper.getUiConfig();
            // The tip takes the tab title color; with no UiConfig, null is passed.
            ViewExtensionsKt.safeSetTextColor(tipView, tipConfig != null ? tipConfig.getTabTitleFontColor() : null);
            StringBuilder builder = new StringBuilder();
            LangLocalization localization = consentHelper.getLangLocalization();
            // The text is the localized tip label, a newline, then the tip. With no localization or
            // no label, the label is empty.
            builder.append(localization != null && localization.getTip() != null ? localization.getTip() : "")
                    .append('\n')
                    .append(description.getTip());
            holder.getTipView().setText(builder.toString());
        } else {
            holder.getTipView().setVisibility(View.GONE);
        }

        ViewExtensionsKt.safeSetTextColor(holder.getDescriptionView(), this.descriptionFontColor);
        ViewExtensionsKt.applyCustomFont(holder.getDescriptionView(), this.regularFontName);
        TextView descriptionView = holder.getDescriptionView();
        UiConfig config = ConsentHelper.instance.getUiConfig();
        // The default link color is replaced only when both the config and its accent color exist.
        // For example, accent #0055ff gives blue links, while no config keeps #ff8b00.
        if(config != null) {
            String accentFontColor = config.getAccentFontColor();
            if(accentFontColor != null) {
                linkColor = accentFontColor;
            }
        }

        descriptionView.setLinkTextColor(Color.parseColor(linkColor));
        // LinkMovementMethod makes the link spans in the formatted HTML respond to taps.
        holder.getDescriptionView().setMovementMethod(LinkMovementMethod.getInstance());
        holder.getDescriptionView().setText(HtmlFormatter.INSTANCE.toSpanned(description.getText()));
        // Collapsing on every bind resets recycled holders, so a row reused from an expanded one
        // does not appear expanded.
        holder.getDescriptionView().setVisibility(View.GONE);
        // A new listener tied to this holder replaces any earlier one, so a tap always toggles the
        // description of the row now shown.
        holder.getNameView().setOnClickListener(new ToggleVisibilityListener(holder));
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Holds the name, tip and description views of a category.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView descriptionView;
        private final TextView tipView;
        private final TextView nameView;

        public final TextView getTipView() {
            return this.tipView;
        }

        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The three views are looked up once per holder, so binds don't search the view tree
            // again.
            this.descriptionView = itemView.findViewById(R.id.pmGroupDescTv);
            this.tipView = itemView.findViewById(R.id.pmTipTv);
            this.nameView = itemView.findViewById(R.id.tvGroupName);
        }
    }
}
