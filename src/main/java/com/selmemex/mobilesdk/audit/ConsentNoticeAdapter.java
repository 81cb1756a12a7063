/*
 * Shows a list of ConsentNotice items in a RecyclerView, one title row per notice. Each row has
 * the notice's icon at the start and a right arrow at the end, both tinted with the paragraph font
 * color from ConsentHelper's UI config when that color is non-blank. setNotices swaps in a new
 * list and redraws all rows. onBindViewHolder styles each title and attaches a click handler that
 * passes the notice's position, listOf and id to the ItemClickListener given at construction.
 */
package com.selmemex.mobilesdk.audit;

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
import com.selmemex.mobilesdk.model.ConsentNotice;
import com.selmemex.mobilesdk.model.configuration.UiConfig;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for consent notice list
 */

public final class ConsentNoticeAdapter extends RecyclerView.Adapter<ConsentNoticeAdapter.TopicViewHolder> {
    /**
     * setNotices replaces this list and can set it to null, in which case getItemCount reports
     * zero rows; it starts as an empty list, so a fresh adapter shows nothing.
     */
    private List<ConsentNotice> notices;
    private final String fontColor;
    private final ItemClickListener listener;
    private final String boldFontName;

    /**
     * The color and bold font are applied to every title on each bind, and the listener receives
     * every title click.
     */
    public ConsentNoticeAdapter(String fontColor, ItemClickListener listener, String boldFontName) {
        this.fontColor = fontColor;
        this.listener = listener;
        this.boldFontName = boldFontName;

        notices = new ArrayList<>();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lr_privacy_manager_item_group_child_topics,
                parent,
                false
        );
        return new TopicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TopicViewHolder holder, int position) {
        ConsentNotice notice = notices != null ? notices.get(position) : null;
        // Set on every bind so that link spans inside the title text respond to taps.
        holder.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        ViewExtensionsKt.safeSetTextColor(holder.getTitleView(), fontColor);
        holder.getTitleView().setText(notice != null ? notice.getTitle() : null);
        ViewExtensionsKt.applyCustomFont(holder.getTitleView(), boldFontName);

        // The notice's own icon goes at the start of the title and the fixed right-arrow drawable
        // at the end.
        if (notice != null) {
            int iconResource = notice.getIconResource();
            ViewExtensionsKt.setStartAndEndIcon(holder.getTitleView(),
                    iconResource, R.drawable.lr_privacy_manager_ic_arrow_right
            );
        }

        // getCompoundDrawables returns four drawables in the order left, top, right, bottom, so
        // index 0 is the icon side and index 2 is the arrow side; each is tinted separately below.
        if(holder.getTitleView().getCompoundDrawables().length != 0) {
            Drawable startCompound = holder.getTitleView().getCompoundDrawables()[0];
            if (startCompound != null) {
                ConsentHelper instance = ConsentHelper.instance;
                UiConfig uiConfig = instance.getUiConfig();
                String fontColor = uiConfig != null ? uiConfig.getParagraphFontColor() : null;
                // Tinting happens only when the UI config exists and its paragraph color is
                // non-blank; otherwise both drawables keep their own colors.
                if (fontColor != null && !StringsKt.isBlank(fontColor)) {
                    // Wrapping lets setTint work across API levels; Color.parseColor expects a
                    // value such as "#333333" or "#FF333333".
                    startCompound = DrawableCompat.wrap(startCompound);
                    UiConfig uiConfig1 = instance.getUiConfig();
                    DrawableCompat.setTint(startCompound, Color.parseColor(uiConfig1 != null ? uiConfig1.getParagraphFontColor() : null));
                }
            }

            // The same tint rule as the start drawable, applied to the arrow.
            Drawable endCompound = holder.getTitleView().getCompoundDrawables()[2];
            if (endCompound != null) {
                ConsentHelper instance = ConsentHelper.instance;
                UiConfig uiConfig = instance.getUiConfig();
                String fontColor = uiConfig != null ? uiConfig.getParagraphFontColor() : null;
                if (fontColor != null && !StringsKt.isBlank(fontColor)) {
                    endCompound = DrawableCompat.wrap(endCompound);
                    UiConfig uiConfig1 = instance.getUiConfig();
                    DrawableCompat.setTint(endCompound, Color.parseColor(uiConfig1 != null ? uiConfig1.getParagraphFontColor() : null));
                }
            }
        }

        // A final copy is needed for the anonymous listener; each bind replaces the listener, so a
        // recycled row reports the notice it currently shows.
        final ConsentNotice clickedNotice = notice;
        holder.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Rows bound with a null notice ignore clicks.
                if (clickedNotice != null) {
                    listener.onItemClicked(clickedNotice.getPosition(), clickedNotice.getListOf(), clickedNotice.getId());
                }
            }
        });
    }

    /**
     * The list is kept as given rather than copied, and notifyDataSetChanged redraws every row, so
     * passing null empties the view.
     */
    public final void setNotices(List<ConsentNotice> list) {
        notices = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notices != null ? notices.size() : 0;
    }

    /**
     * Looks up tvGroupName once per inflated row, so later binds reuse the same TextView.
     */
    public static final class TopicViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public TopicViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tvGroupName);
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * Notified when a consent notice item is clicked.
     */
    public interface ItemClickListener {

        /**
         * Receives the clicked notice's position, listOf and id values unchanged.
         */
        void onItemClicked(int position, int listOf, int id);
    }
}
