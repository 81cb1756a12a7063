/*
 * Shows a full-screen dimmed dialog with a title, a description and a single OK button. All setup
 * happens in the constructor. It sets the window, optionally colors the status and navigation
 * bars, then fills the texts and hides the cancel button of the shared layout. The dialog cannot
 * be cancelled, so the OK button is its only exit; pressing it dismisses the dialog and then calls
 * the listener.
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

import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.ui.ViewExtensionsKt;
import com.selmemex.mobilesdk.util.LoggerKt;

import kotlin.text.StringsKt;

public final class SingleButtonDialog extends Dialog {
    private final SingleDialogListener listener;

    public SingleButtonDialog(
        Context context,
        String dialogTitle,
        String dialogDescription,
        String dialogOkBtnText,
        String dialogBtnTextColor,
        String statusBarColor,
        String regularFontName,
        SingleDialogListener listener
    ) {
        super(context);
        this.listener = listener;
        // The dim drawable fills the window behind the content, so the area around the centered
        // card appears darkened.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.dim_background
                )
            );
        }
        setContentView(R.layout.lr_privacy_manager_reset_id_dialog);
        // Back presses and outside touches are ignored, so onConfirm is the only way the caller
        // learns that the dialog has closed.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // Making the window MATCH_PARENT in both directions stretches the dim background over
            // the whole screen.
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
            window.setGravity(Gravity.CENTER);
        }
        // setStatusBarColor and setNavigationBarColor only exist from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The same color is applied to both bars. A string that Color.parseColor rejects
                // throws IllegalArgumentException, which is logged and also skips the light-bar
                // step below.
                if (statusBarColor != null && !StringsKt.isBlank(statusBarColor) && window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor(statusBarColor));
                    window.setNavigationBarColor(Color.parseColor(statusBarColor));
                }
                // With a light bar color, the light-status-bar flag makes the system draw dark
                // icons so they stay readable.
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

        TextView titleView = findViewById(R.id.pmDialogTitleTv);
        if (titleView != null) {
            titleView.setText(dialogTitle);
            ViewExtensionsKt.applyCustomFont(titleView, regularFontName);
        }
        TextView descriptionView = findViewById(R.id.pmDialogDescTv);
        if (descriptionView != null) {
            descriptionView.setText(dialogDescription);
            ViewExtensionsKt.applyCustomFont(descriptionView, regularFontName);
        }
        TextView cancelButton = findViewById(R.id.pmDialogCancelBtn);
        // GONE removes the cancel button from the layout entirely, so it takes no space beside the
        // OK button.
        cancelButton.setVisibility(View.GONE);
        TextView okButton = findViewById(R.id.pmDialogOkBtn);
        if (okButton != null) {
            ViewExtensionsKt.safeSetTextColor(okButton, dialogBtnTextColor);
            ViewExtensionsKt.applyCustomFont(okButton, regularFontName);
            okButton.setText(dialogOkBtnText);
            // The dialog is dismissed before onConfirm runs, and a null listener just closes the
            // dialog.
            okButton.setOnClickListener(view -> {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            });
        }
    }

    public interface SingleDialogListener {
        void onConfirm();
    }
}
