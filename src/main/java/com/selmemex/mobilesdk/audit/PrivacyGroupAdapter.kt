package com.selmemex.mobilesdk.audit

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.ConsentHelper.INSTANCE as ConsentHelper
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.privacy.dialog.TwoButtonDialog
import com.selmemex.mobilesdk.ui.applyCustomFont
import com.selmemex.mobilesdk.ui.isDarkModeEnabled
import com.selmemex.mobilesdk.ui.safeSetTextColor
import com.selmemex.mobilesdk.ui.setStartAndEndIcon
import com.selmemex.mobilesdk.ui.underLineText
import com.selmemex.mobilesdk.util.HtmlFormatter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * Adapter for the expandable RecyclerView representing privacy categories.
 * It shows the "Audit ID" section (for audit subcategories),
 * the category description, and the corresponding consent notices or stack details.
 */
class PrivacyGroupAdapter
/**
 * Constructs a new [PrivacyGroupAdapter].
 *
 * @param context       the Android context
 * @param categories    list of category groups
 * @param primaryColor   primary color
 * @param textColor     text color
 * @param listener      callback for child item click events
 * @param regularFontName regular font name
 * @param boldFontName bold font name
 */
    (
    /** Android context.  */
    val context: Context, categories: List<Category>,
    /** Primary color hex string.  */
    private val primaryColor: String?,
    /** Text-color hex string.  */
    private val textColor: String?, listener: OnItemClickListener,
    /** Regular font name.  */
    private val regularFontName: String,
    /** Bold font name.  */
    private val boldFontName: String
) : ExpandableCategoryAdapter<PrivacyGroupAdapter.GroupViewHolder,
        PrivacyGroupAdapter.ChildViewHolder>(categories) {
    /**
     * Callback interface for when a child item is clicked.
     */
    interface OnItemClickListener {
        /**
         * Called when a child item is clicked.
         */
        fun onItemClicked(position: Int, listOf: Int, id: Int)
    }

    /**
     * ViewHolder for a category (parent) item.
     */
    inner class GroupViewHolder(itemView: View) :
        com.selmemex.mobilesdk.audit.GroupViewHolder(itemView) {
        /** Text view for the group name.  */
        private val nameView: TextView

        init {
            nameView = itemView.findViewById(R.id.tvGroupName)
        }

        /**
         * Binds a [Category] to the group header.
         *
         * @param category the category to bind
         */
        fun bind(category: Category) {
            val helper = ConsentHelper
            nameView.safeSetTextColor(primaryColor)
            nameView.applyCustomFont(boldFontName)
            nameView.setText(category.name)
            // Stacks and topics get different accessibility labels. Without localization the
            // description is empty.
            nameView.setContentDescription(
                if (category.isStack)
                    helper.getLangLocalization()
                        ?.accessibilityStackInfo ?: "" else helper.getLangLocalization()
                        ?.accessibilityTopic ?: ""
            )
            // Stacks get no start icon (resource id 0). Every group keeps the down-arrow end icon.
            nameView.setStartAndEndIcon(
                if (category.isStack) 0 else category.iconResource,
                R.drawable.lr_privacy_manager_ic_arrow_down
            )

            // Tint icons if colors provided
            if (nameView.getCompoundDrawables().size > 0) {
                // TextView returns compound drawables in left, top, right, bottom order, so index
                // 0 is the left icon and index 2 is the right one.
                val startIcon = nameView.getCompoundDrawables()[0]
                val endIcon = nameView.getCompoundDrawables()[2]
                if (startIcon != null && !helper.getUiConfig()
                        ?.paragraphFontColor.isNullOrBlank()
                ) {
                    // Color.parseColor throws IllegalArgumentException on a malformed string. The
                    // blank check only guards against a null or empty value.
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(startIcon),
                        Color.parseColor(helper.getUiConfig()?.paragraphFontColor)
                    )
                }
                if (endIcon != null && !helper.getUiConfig()
                        ?.accentFontColor.isNullOrBlank()
                ) {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(endIcon),
                        Color.parseColor(helper.getUiConfig()?.accentFontColor)
                    )
                }
            }
        }
    }

    /**
     * ViewHolder for a subcategory (child) item.
     */
    inner class ChildViewHolder(itemView: View) :
        com.selmemex.mobilesdk.audit.ChildViewHolder(itemView),
        ConsentNoticeAdapter.ItemClickListener {
        /** Text view for the category's description.  */
        private val descriptionView: TextView
        /** RecyclerView for child items.  */
        private val childRecycler: RecyclerView
        /** Layout containing audit ID elements.  */
        private val auditLayout: ConstraintLayout
        /** “Your Audit ID” title text.  */
        private val auditTitleView: TextView
        /** “Reset My Audit ID” action.  */
        private val auditResetView: TextView

        /** “Copy to clipboard” action.  */
        private val auditCopyView: TextView

        /** Displays the current audit code.  */
        private val auditCodeView: TextView

        /** Optional tip text at the end of the block.  */
        private val tipView: TextView

        /**
         * Each id must exist in lr_privacy_manager_item_group_child. A missing one yields null and
         * fails on first use.
         */
        init {
            descriptionView = itemView.findViewById(R.id.pmGroupDescTv)
            childRecycler = itemView.findViewById(R.id.pmGroupRv)
            auditLayout = itemView.findViewById(R.id.pmGroupAuditLayout)
            auditTitleView = itemView.findViewById(R.id.pmAuditTitleTv)
            auditResetView = itemView.findViewById(R.id.pmAuditResetTv)
            auditCopyView = itemView.findViewById(R.id.pmAuditCopyTv)
            auditCodeView = itemView.findViewById(R.id.pmAuditCodeTv)
            tipView = itemView.findViewById(R.id.pmTipTv)
        }

        /**
         * Binds category-specific data to the child view.
         *
         * @param description       the description string
         * @param consentNoticeList list of consent notices
         * @param stackDetailsList  list of stack sub-categories
         * @param isAudit           whether this is the audit subcategory
         * @param tip               optional tip text
         */
        fun bind(
            description: String?, consentNoticeList: List<ConsentNotice>,
            stackDetailsList: List<Category>, isAudit: Boolean, tip: String
        ) {
            val helper = ConsentHelper

            // Audit ID block (only for audit subcategory)
            if (isAudit) {
                auditTitleView.applyCustomFont(boldFontName)
                auditResetView.applyCustomFont(regularFontName)
                auditCopyView.applyCustomFont(regularFontName)
                auditCodeView.applyCustomFont(regularFontName)
                // The code and title use the adapter's text colour, while the two actions use the
                // accent colour.
                auditCodeView.safeSetTextColor(textColor)
                auditTitleView.safeSetTextColor(textColor)
                auditCopyView.safeSetTextColor(helper.getUiConfig()?.accentFontColor)
                auditResetView.safeSetTextColor(helper.getUiConfig()?.accentFontColor)
                // The audit id is read again on each bind, so a recycled holder never shows a
                // stale code.
                auditCodeView.setText(LRPrivacyManager.getAuditId())
                val localization = helper.getLangLocalization()
                if (localization != null) {
                    auditResetView.underLineText(
                        localization.resetMyAuditId
                    )
                    auditCopyView.underLineText(localization.copyToClipboard)
                    auditTitleView.setText(localization.myAuditId)
                }

                // Holders are recycled across categories, so visibility is set on both branches.
                // Otherwise an audit block could reappear under another category.
                auditLayout.setVisibility(View.VISIBLE)

                // Copy button → clipboard
                auditCopyView.setOnClickListener(View.OnClickListener { v: View? ->
                    val clip = ClipData.newPlainText("text", auditCodeView.getText())
                    // If the clipboard service is unavailable, nothing is copied, but the toast
                    // still shows.
                    val clipboardManager: ClipboardManager? = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    clipboardManager?.setPrimaryClip(clip)
                    Toast.makeText(
                        context,
                        ConsentHelper.getLangLocalization()?.copyToClipboard,
                        Toast.LENGTH_SHORT
                    ).show()
                })

                // Reset button → open dialog
                auditResetView.setOnClickListener(View.OnClickListener { v: View? ->
                    showResetAuditDialog(auditCodeView)
                })
            } else {
                auditLayout.setVisibility(View.GONE)
            }

            // Tip block
            tipView.applyCustomFont(regularFontName)
            // A missing tip arrives here as an empty string, which hides the view just like a
            // blank tip does.
            if (!tip.isBlank()) {
                tipView.setVisibility(View.VISIBLE)
                tipView.safeSetTextColor(helper.getUiConfig()?.tabTitleFontColor)
                // The localized tip label goes on its own line above the tip text; without one it
                // is empty.
                tipView.setText((helper.getLangLocalization()?.tip ?: "") + "\n" + tip)
            } else {
                tipView.setVisibility(View.GONE)
            }

            // Description block
            descriptionView.safeSetTextColor(textColor)
            descriptionView.applyCustomFont(regularFontName)
            // The link colour is only overridden when an accent colour is configured. Otherwise
            // the theme's link colour remains.
            if (!helper.getUiConfig()?.accentFontColor.isNullOrBlank()) {
                descriptionView.setLinkTextColor(
                    Color.parseColor(helper.getUiConfig()?.accentFontColor)
                )
            }
            descriptionView.setText(HtmlFormatter.INSTANCE.toSpanned(description))
            // Without LinkMovementMethod, links in the HTML-formatted description would render but
            // not respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance())

            // RecyclerView: notices or stacks
            if (consentNoticeList.size > 0) {
                childRecycler.setLayoutManager(LinearLayoutManager(context))
                // The adapter gets this holder as its click listener, so notice clicks reach
                // onItemClicked below. The consentAdapter property is overwritten on every bind
                // and only holds the most recently bound notice list.
                consentAdapter = ConsentNoticeAdapter(primaryColor, this, boldFontName)
                childRecycler.setAdapter(consentAdapter)
                childRecycler.setVisibility(View.VISIBLE)
                consentAdapter?.setNotices(consentNoticeList)
            } else if (stackDetailsList.size > 0) {
                // Both colour arguments are paragraphFontColor. Fonts come from the global
                // configuration rather than this adapter's font names, and fall back to an empty
                // string.
                stackAdapter = CategoryAdapter(
                    context, stackDetailsList,
                    helper.getUiConfig()?.paragraphFontColor,
                    helper.getUiConfig()?.paragraphFontColor,
                    helper.getConfiguration()?.uiConfig?.globalUiConfig
                        ?.androidCustomFont?.androidRegularFontName ?: "",
                    helper.getConfiguration()?.uiConfig?.globalUiConfig
                        ?.androidCustomFont?.androidBoldFontName ?: ""
                )
                childRecycler.setLayoutManager(LinearLayoutManager(context))
                childRecycler.setAdapter(stackAdapter)
                childRecycler.setVisibility(View.VISIBLE)
            } else {
                childRecycler.setVisibility(View.GONE)
            }
        }

        /**
         * Forwards clicks from the consent notice list to [listener].
         */
        override fun onItemClicked(position: Int, listOf: Int, id: Int) {
            // Indices pass through unchanged to the listener given at construction.
            listener.onItemClicked(position, listOf, id)
        }
    }

    /**
     * Adapter for the consent notices of a category.
     */
    var consentAdapter: ConsentNoticeAdapter? = null
    /** Adapter for stack details.  */
    var stackAdapter: CategoryAdapter? = null
    /** Click listener for child items.  */
    private val listener: OnItemClickListener

    init {
        // Stores the constructor's listener, which the child holders use to forward clicks.
        this.listener = listener
    }

    /** Inflates and returns a [GroupViewHolder].  */
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupViewHolder {
        val view: View = LayoutInflater.from(parent?.getContext())
            .inflate(R.layout.lr_privacy_manager_item_group_parent, parent, false)
        return GroupViewHolder(view)
    }

    /** Inflates and returns a [ChildViewHolder].  */
    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildViewHolder {
        val view: View = LayoutInflater.from(parent?.getContext())
            .inflate(R.layout.lr_privacy_manager_item_group_child, parent, false)
        return ChildViewHolder(view)
    }

    /** Binds a [GroupViewHolder] to its category.  */
    override fun onBindGroupViewHolder(
        holder: GroupViewHolder?, flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        // Groups come from the constructor's categories, so the cast holds. Any other group type
        // would throw ClassCastException.
        holder?.bind(group as Category)
    }

    /** Binds a [ChildViewHolder] to its description, notices or stacks.  */
    override fun onBindChildViewHolder(
        holder: ChildViewHolder?, flatPosition: Int,
        group: ExpandableGroup<*>?, childIndex: Int
    ) {
        val category = group as Category
        // childIndex selects the description and tip. The notices, stacks and audit flag are
        // category-wide, so every child of one category binds the same lists.
        val description = category.items[childIndex]
        holder?.bind(
            description.text, category.noticeList,
            category.stackDetailsList, category.isAudit, description.tip ?: ""
        )
    }

    /**
     * Manually triggers expanded state restoration.
     */
    fun refreshExpandedState() {
        // This copies each Category's isExpanded flag into the library's expanded-state array.
        saveExpandedStates()
    }

    /**
     * Builds and shows the reset audit dialog.
     *
     * @param codeView the TextView showing the audit code
     */
    private fun showResetAuditDialog(codeView: TextView) {
        val app = context.applicationContext
        val isDark = isDarkModeEnabled(app)
        val helper = ConsentHelper
        // Without localization there are no dialog strings, so the dialog is never shown.
        val localization = helper.getLangLocalization() ?: return
        val title = localization.resetAuditIdDialogTitle
        val message = localization.resetAuditIdDialogBody
        val confirm = localization.reset
        val cancel = localization.cancel

        // The palette depends on the application context's dark mode, not on the colours passed to
        // this adapter.
        val accentColor = if (isDark)
            helper.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
        else
            helper.getConfiguration()?.uiConfig?.normalMode?.accentFontColor

        val headerColor = if (isDark)
            helper.getConfiguration()?.uiConfig?.darkMode?.headerColor
        else
            helper.getConfiguration()?.uiConfig?.normalMode?.headerColor

        val fontName = helper.getConfiguration()?.uiConfig?.globalUiConfig
            ?.androidCustomFont?.androidRegularFontName ?: ""

        val dialog: Dialog = TwoButtonDialog(
            context, title, message,
            confirm, cancel, accentColor, headerColor, fontName,
            object : TwoButtonDialog.TwoButtonDialogListener {
                override fun onConfirm() {
                    // The id is reset first and then read back, so the shown code matches the new
                    // id. Only the TextView passed in is updated.
                    LRPrivacyManager.resetAuditId()
                    codeView.text = LRPrivacyManager.getAuditId()
                }
            }
        )
        // The window fills the screen in both directions with centred content. It is sized before
        // show().
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
        dialog.show()
    }
}
