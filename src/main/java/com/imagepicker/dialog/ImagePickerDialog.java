/*
 * Builds an AlertDialog listing the picker actions parsed from the options map and routes each
 * choice to an ActionListener. The tapped row's position is looked up in the parsed action names
 * and dispatched to onPhoto, onLibrary, onCancel or onCustomAction. The negative button and
 * cancelling the dialog also report onCancel. The listener receives the module through a weak
 * reference.
 */
package com.imagepicker.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReadableMap;
import com.imagepicker.ImagePickerModule;
import com.imagepicker.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles construction of image picker modal.
 */
public class ImagePickerDialog {

  /**
   * Handles user actions for modal dialog menu.
   */
  public interface ActionListener {
    void onCustomAction(ImagePickerModule module, String action);

    void onPhoto(ImagePickerModule module);

    void onLibrary(ImagePickerModule module);

    void onCancel(ImagePickerModule module);
  }

  /**
   * Construct instance of the image picker modal dialog.
   *
   * @param module   An image picker module instance
   * @param options  A map of user options.
   * @param listener Set of action handlers
   * @return Alert dialog, or null if the module has no activity
   */
  public static AlertDialog createDialog(final ImagePickerModule module, final ReadableMap options, final ActionListener listener) {

    Activity activity = module.getActivity();

    // Without an activity nothing can host the dialog, so callers get null and must handle it.
    if (activity == null) {
      return null;
    }

    // Click handlers hold only this weak reference, so the dialog does not keep the module alive;
    // once it is collected, get() returns null and the listener receives null.
    final WeakReference<ImagePickerModule> moduleRef = new WeakReference<>(module);

    PickerOptions mappedOptions = PickerOptions.parse(options);

    final List<String> actions = mappedOptions.getActions();
    List<String> labels = mappedOptions.getLabels();

    // The dispatch below indexes actions by the tapped row, so labels and actions must match in
    // length and order.
    ArrayAdapter<String> adapter = new ArrayAdapter(activity, R.layout.list_item, labels);

    AlertDialog.Builder builder = new AlertDialog.Builder(
      activity,
      module.getDialogThemeId()
    );

    if (ReadableMapUtils.hasKey(options, "title")) {
      builder.setTitle(options.getString("title"));
    }

    builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        String action = actions.get(which);

        switch (action) {
          case "photo":
            listener.onPhoto(moduleRef.get());
            break;
          case "library":
            listener.onLibrary(moduleRef.get());
            break;
          case "cancel":
            listener.onCancel(moduleRef.get());
            break;
          default:
            listener.onCustomAction(moduleRef.get(), action);
        }
      }

    });

    // The negative button reports onCancel just as a "cancel" list entry does.
    builder.setNegativeButton(mappedOptions.cancelButton.text, new android.content.DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        listener.onCancel(moduleRef.get());
        dialog.dismiss();
      }
    });

    AlertDialog alertDialog = builder.create();

    // Covers cancellation that bypasses the buttons and the list, such as the back key.
    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        listener.onCancel(moduleRef.get());
        dialog.dismiss();
      }
    });

    return alertDialog;
  }
}
