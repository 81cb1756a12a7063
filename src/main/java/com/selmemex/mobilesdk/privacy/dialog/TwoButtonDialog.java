/*
 * Shows a dimmed, full-screen dialog with a title, a description, an OK button and a cancel
 * button, using the same layout as the single-button dialog. Window and bar colors are set up the
 * same way. The font for every text comes from ConsentHelper's configuration. Only OK reaches the
 * listener: it dismisses the dialog and then calls onConfirm. The cancel button, a back press or
 * an outside touch close the dialog without any callback.
 */
package com.selmemex.mobilesdk.privacy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmemex.mobilesdk.ConsentHelper;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.CustomFontConfiguration;
import com.selmemex.mobilesdk.model.configuration.GlobalUIConfig;
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;
import com.selmemex.mobilesdk.util.LoggerKt;

import kotlin.text.StringsKt;

public final class TwoButtonDialog extends Dialog {
    private final TwoButtonDialogListener listener;

    public TwoButtonDialog(
        Context context,
        String dialogTitle,
        String dialogDescription,
        String dialogOkBtnText,
        String dialogCancelBtnText,
        String dialogBtnTextColor,
        String statusBarColor,
        String regularFontName,
        TwoButtonDialogListener listener
    ) {
        super(context);
        this.listener = listener;
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.dim_background
                )
            );
        }
        setContentView(R.layout.lr_privacy_manager_reset_id_dialog);
        // Back presses and outside touches dismiss the dialog without calling the listener, so the
        // caller must treat silence as a decline.
        setCancelable(true);
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
            window.setGravity(Gravity.CENTER);
        }
        // The bar coloring needs API 21. A color that Color.parseColor rejects is logged, and the
        // light-icon flag is then skipped as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (statusBarColor != null && !StringsKt.isBlank(statusBarColor) && window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor(statusBarColor));
                    window.setNavigationBarColor(Color.parseColor(statusBarColor));
                }
                // A light bar color gets dark status icons through
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                if (ViewExtensionsKt.isColorLight(statusBarColor) && window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            } catch (IllegalArgumentException e) {
                LoggerKt.logDebug(this, "Status bar color error: " + e);
            } catch (NullPointerException e) {
                LoggerKt.logDebug(this, "Status bar color null: " + e);
            }
        }

        // the font comes from the global UI configuration, not from regularFontName
        Configuration configuration = ConsentHelper.INSTANCE.getConfiguration();
        UiConfigTypes uiConfig;
        GlobalUIConfig globalUiConfig;
        CustomFontConfiguration androidCustomFont;
        String androidRegularFontName;
        // Each link is assigned inside the condition, so the first null in the chain
        // (configuration, UI config, global UI config, custom font or the font name)
        // short-circuits the rest and stops it from being dereferenced.
        if (configuration == null || (uiConfig = configuration.getUiConfig()) == null
                || (globalUiConfig = uiConfig.getGlobalUiConfig()) == null
                || (androidCustomFont = globalUiConfig.getAndroidCustomFont()) == null
                || (androidRegularFontName = androidCustomFont.getAndroidRegularFontName()) == null) {
            // An empty font name goes to applyCustomFont for all four views when any link in the
            // chain is missing.
            androidRegularFontName = "";
        }

        TextView titleView = findViewById(R.id.pmDialogTitleTv);
        if (titleView != null) {
            titleView.setText(dialogTitle);
            ViewExtensionsKt.applyCustomFont(titleView, androidRegularFontName);
        }
        TextView descriptionView = findViewById(R.id.pmDialogDescTv);
        if (descriptionView != null) {
            descriptionView.setText(dialogDescription);
            ViewExtensionsKt.applyCustomFont(descriptionView, androidRegularFontName);
        }
        // Each view is found by id and null-checked before it is styled, so the dialog still opens
        // if the layout lacks one of them.
        TextView okButton = findViewById(R.id.pmDialogOkBtn);
        if (okButton != null) {
            // Both buttons share dialogBtnTextColor and the same font, so they always look alike.
            ViewExtensionsKt.safeSetTextColor(okButton, dialogBtnTextColor);
            ViewExtensionsKt.applyCustomFont(okButton, androidRegularFontName);
            okButton.setText(dialogOkBtnText);
        }
        TextView cancelButton = findViewById(R.id.pmDialogCancelBtn);
        if (cancelButton != null) {
            ViewExtensionsKt.safeSetTextColor(cancelButton, dialogBtnTextColor);
            ViewExtensionsKt.applyCustomFont(cancelButton, androidRegularFontName);
            cancelButton.setText(dialogCancelBtnText);
            // the cancel button only closes the dialog when it has a label
            cancelButton.setOnClickListener(view -> {
                // The check runs on each tap, but dialogCancelBtnText was fixed at construction,
                // so a null or empty label makes every tap do nothing.
                if (dialogCancelBtnText != null && dialogCancelBtnText.length() != 0) {
                    dismiss();
                }
            });
        }
        if (okButton != null) {
            // The OK listener is attached after the cancel setup. It dismisses first and then
            // calls onConfirm, and a null listener only closes the dialog.
            okButton.setOnClickListener(view -> {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            });
        }
    }

    /**
     * Implemented by the caller to hear about the OK press; no method reports a cancel.
     */
    public interface TwoButtonDialogListener {
        void onConfirm();
    }
}
