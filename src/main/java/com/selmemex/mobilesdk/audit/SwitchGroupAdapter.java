/*
 * Renders a list of SwitchCategory rows in a RecyclerView, each with a name, a switch and a status
 * text. setCategories replaces the list and redraws every row. onBindViewHolder picks the look by
 * category type (104 gives a bullet line) and by showSwitches (live switch or read-only text).
 * Taps go to small listener objects that fetch the ItemActionListener through getListener and pass
 * on position, type and id. Labels and colors are read from ConsentHelper.instance on each bind,
 * and context is only set once onCreateViewHolder has run.
 */
package com.selmemex.mobilesdk.audit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.SwitchCategory;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class SwitchGroupAdapter extends RecyclerView.Adapter<SwitchGroupAdapter.GroupViewHolder> {

    /**
     * Color string for row names and ripples, passed to safeSetTextColor and addRippleEffect.
     */
    private final String fontColor;
    /**
     * True shows real switches; false replaces them with an On, Off or Always-on status text.
     */
    private final boolean showSwitches;
    private final String boldFontName;
    private final String regularFontName;
    /**
     * Starts empty so getItemCount is 0 before setCategories; the null checks cover a null list
     * passed there.
     */
    private List<SwitchCategory> categories = CollectionsKt.emptyList();
    /**
     * Set in onCreateViewHolder; while null, bind uses the fallback padding and leaves asterisk
     * names null.
     */
    private Context context;

    private final ItemActionListener listener;

    public SwitchGroupAdapter(ItemActionListener listener, String fontColor, boolean showSwitches, String boldFontName, String regularFontName) {
        this.listener = listener;
        this.fontColor = fontColor;
        this.showSwitches = showSwitches;
        this.boldFontName = boldFontName;
        this.regularFontName = regularFontName;
    }

    /**
     * Static accessor used by the three click listener classes, which check the result for null.
     */
    public static ItemActionListener getListener(SwitchGroupAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Spans the whole text: the first line starts at firstLineIndent and wrapped lines at
     * subsequentLineIndent pixels. With 0 and 50, a long bullet entry wraps to a line indented 50
     * px.
     */
    private SpannableString buildIndentedText(String text, int firstLineIndent, int subsequentLineIndent) {
        SpannableString spannableString = new SpannableString(text);
        LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(firstLineIndent, subsequentLineIndent);
        spannableString.setSpan(leadingMarginSpan, 0, text.length(), 0);
        return spannableString;
    }

    // Categories whose name is shown with an asterisk
    private boolean isRequiredCategory(SwitchCategory category) {
        // Examples: type 99 id 11 is true, type 99 id 12 false, type 101 custom id 5 true, type
        // 101 custom id 30 false, and type 96 is never marked.
        return (category.getType() == 101 && !category.isCustom()) ||
                (category.getType() == 101 && category.getId() < 24) ||
                (category.getType() == 97 && category.getId() < 24) ||
                (category.getType() == 98 && category.getId() < 24) ||
                (category.getType() == 99 && category.getId() < 12) ||
                (category.getType() == 100 && category.getId() < 12);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false);
        return new GroupViewHolder(view);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {
        // get throws for a position outside the list, so setCategories and notifyDataSetChanged
        // must keep count and list in step.
        final SwitchCategory category = categories != null ? categories.get(position) : null;
        if (category == null) return;
        // Disclosure entries are drawn as an indented bullet line without a switch
        if (category.getType() == 104) {
            holder.getNameView().setMaxLines(2);
            String text = "     •     " + category.getName();
            holder.getNameView().setText(text);
            holder.getNameView().setText(buildIndentedText(text, 0, 50));
            // Start padding is the disclosure dimension and bottom padding the small one; without
            // a context they fall back to 10 and 8 px.
            holder.getNameView().setPadding(context != null && context.getResources() != null ? (int) context.getResources().getDimension(R.dimen.lr_privacy_manager_small_padding_disclosures) : 10, 0, 0, context != null && context.getResources() != null ? (int) context.getResources().getDimension(R.dimen.lr_privacy_manager_small_padding) : 8);
            // Hides both switch and status, so a bullet line shows only its text and icon.
            holder.getSwitchView().setVisibility(View.GONE);
            holder.getSwitchText().setVisibility(View.GONE);
            ViewExtensionsKt.safeSetTextColor(holder.getNameView(), fontColor);
            ViewExtensionsKt.addRippleEffect(holder.getParentLayout(), fontColor);
            ViewExtensionsKt.setStartAndEndIcon(holder.getNameView(), category.getIconResource(), 0);
            // Bullet lines report no taps; a recycled holder would otherwise keep the previous row's
            // listener.
            holder.getParentLayout().setOnClickListener(null);
        } else {
            // Undoes what a type 104 bind set on a recycled holder.
            holder.getNameView().setMaxLines(Integer.MAX_VALUE);
            holder.getNameView().setPadding(0, 0, 0, 0);
            holder.getSwitchText().setVisibility(View.VISIBLE);
            // Required categories get their name formatted into the asterisk string; without a
            // context the text is null.
            holder.getNameView().setText(isRequiredCategory(category) ? context != null ? context.getString(R.string.asterisk, category.getName()) : null : category.getName());
            if (showSwitches) {
                if (category.getShowSwitch()) {
                    holder.getSwitchView().setVisibility(View.VISIBLE);
                    // Clears an Always-on label left on a recycled holder.
                    holder.getSwitchText().setText("");
                    holder.getSwitchView().setChecked(category.isTurned());
                    // Shared listener that swallows move events so the thumb cannot be dragged
                    // while taps still toggle it.
                    holder.getSwitchView().setOnTouchListener(MoveEventTouchListener.INSTANCE);
                    if (context != null)
                        ViewExtensionsKt.safeSetSwitchColor(holder.getSwitchView(), ViewExtensionsKt.isDarkModeEnabled(context), context);

                } else {
                    holder.getSwitchView().setVisibility(View.GONE);
                    holder.getSwitchText().setText("");
                    // A category with no switch shows the localized Always-on text only when it is
                    // locked.
                    if (category.isLocked())
                        holder.getSwitchText().setText(ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getAlwaysOn() : null);
                }
            } else {
                // Read-only chain: types 99 and 97 show nothing; otherwise locked shows Always-on,
                // a switchable category shows On or Off from isTurned, and any other shows
                // Always-on, each null when localization is missing.
                if (category.getType() == 99 || category.getType() == 97) {
                    holder.getSwitchText().setText("");
                } else if (category.isLocked())
                    holder.getSwitchText().setText(ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getAlwaysOn() : null);
                else holder.getSwitchText().setText(category.getShowSwitch() ? category.isTurned() ? ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getOn() : null : ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getOff() : null : ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getAlwaysOn() : null);
                holder.getSwitchView().setVisibility(View.GONE);
                // In read-only mode a tap on the status text reports onItemNameClicked like a row
                // tap.
                holder.getSwitchText().setOnClickListener(new ParentClickListener(category, this, holder, position, category));
            }
            ViewExtensionsKt.safeSetTextColor(holder.getNameView(), fontColor);
            ViewExtensionsKt.addRippleEffect(holder.getParentLayout(), fontColor);

            // For type 96 id 1 with purpose-one treatment on, switch and status are hidden in both
            // modes, since this runs after either branch.
            if (category.getId() == 1 && category.getType() == 96 && LRPrivacyManager.INSTANCE.getPurposeOneTreatment()) {
                holder.getSwitchText().setText("");
                holder.getSwitchView().setVisibility(View.GONE);
            }

            ViewExtensionsKt.setStartAndEndIcon(holder.getNameView(), category.getIconResource(), 0);
            // Index 0 is the left drawable, the category icon just set; it is tinted only when the
            // paragraph color is set and not blank, and Color.parseColor throws on a value it
            // cannot parse.
            if (holder.getNameView().getCompoundDrawables().length != 0) {
                Drawable icon = holder.getNameView().getCompoundDrawables()[0];
                if (icon != null) {
                    if (ConsentHelper.instance.getUiConfig() != null && ConsentHelper.instance.getUiConfig().getParagraphFontColor() != null && !StringsKt.isBlank(ConsentHelper.instance.getUiConfig().getParagraphFontColor())) {
                        icon = DrawableCompat.wrap(icon);
                        DrawableCompat.setTint(icon, Color.parseColor(ConsentHelper.instance.getUiConfig().getParagraphFontColor()));
                    }
                }
            }
            // New listeners on every bind capture this bind's position, type and id, replacing any
            // left on a recycled holder.
            holder.getParentLayout().setOnClickListener(new LayoutClickListener(category, this, holder, position, category));
            holder.getSwitchView().setOnClickListener(new SwitchClickListener(category, this, holder, position, category));
            // Names use the bold font and the status text the regular one.
            ViewExtensionsKt.applyCustomFont(holder.getNameView(), boldFontName);
            ViewExtensionsKt.applyCustomFont(holder.getSwitchText(), regularFontName);
            ViewExtensionsKt.safeSetTextColor(holder.getSwitchText(), ConsentHelper.instance.getUiConfig() != null ? ConsentHelper.instance.getUiConfig().getParagraphFontColor() : null);
            // Puts an arrow at the end of the status text; index 2 below reads that same right
            // drawable for tinting.
            ViewExtensionsKt.setStartAndEndIcon(holder.getSwitchText(), 0, R.drawable.lr_privacy_manager_ic_arrow_right);

            if (holder.getSwitchText().getCompoundDrawables().length != 0) {
                Drawable icon = holder.getSwitchText().getCompoundDrawables()[2];
                if (icon != null) {
                    if (ConsentHelper.instance.getUiConfig() != null && ConsentHelper.instance.getUiConfig().getParagraphFontColor() != null && !StringsKt.isBlank(ConsentHelper.instance.getUiConfig().getParagraphFontColor())) {
                        icon = DrawableCompat.wrap(icon);
                        DrawableCompat.setTint(icon, Color.parseColor(ConsentHelper.instance.getUiConfig().getParagraphFontColor()));
                    }
                }
            }
            // Types 96, 97, 99, 100 and 101 get the boolean-consent accessibility label and type
            // 98 the getAccessibilityBooleanLI label; any other type, or missing localization,
            // gives an empty string.
            holder.getSwitchView().setContentDescription(category.getType() == 96 ||
                    category.getType() == 97 ||
                    category.getType() == 99 ||
                    category.getType() == 100 ||
                    category.getType() == 101 ?
                    ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getAccessibilityBooleanConsent() != null ? ConsentHelper.instance.getLangLocalization().getAccessibilityBooleanConsent() : "" : "" :
                    category.getType() == 98 ?
                            ConsentHelper.instance.getLangLocalization() != null ? ConsentHelper.instance.getLangLocalization().getAccessibilityBooleanLI() != null ? ConsentHelper.instance.getLangLocalization().getAccessibilityBooleanLI() : "" : "" : "");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which keeps onBindViewHolder from being called.
        return categories != null ? categories.size() : 0;
    }

    public final void setCategories(List<SwitchCategory> list) {
        // Keeps the list given, not a copy, and notifyDataSetChanged rebinds every visible row.
        categories = list;
        notifyDataSetChanged();
    }

    /**
     * Looks up the four row views once by id, so each bind reuses them without searching again.
     */
    public static final class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView switchText;
        private ConstraintLayout parentLayout;
        private SwitchCompat switchView;

        public GroupViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvGroupName);
            switchText = v.findViewById(R.id.tvGroupSwitch);
            switchView = v.findViewById(R.id.swGroup);
            parentLayout = v.findViewById(R.id.layoutParentGroup);
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final ConstraintLayout getParentLayout() {
            return parentLayout;
        }

        public final SwitchCompat getSwitchView() {
            return switchView;
        }

        public final TextView getSwitchText() {
            return switchText;
        }
    }

    /**
     * onItemNameClicked comes from row or status-text taps and onSwitchItemClicked from switch
     * taps; both get the bind-time adapter position and the category's type and id.
     */
    public interface ItemActionListener {
        void onItemNameClicked(int listPosition, int type, int id);

        void onSwitchItemClicked(int listPosition, int type, int id);
    }
}
