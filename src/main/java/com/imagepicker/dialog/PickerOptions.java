/*
 * Turns the JS options map into ordered button rows. getLabels and getActions walk the same list
 * in the same order, so the label at index i belongs to the action at index i.
 */
package com.imagepicker.dialog;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser's rows read from the JS options: take photo, choose from library, then the custom
 * buttons, each left out when its title is missing or empty; the cancel button stands apart.
 */
public class PickerOptions {

  public static class Button {
    public final String text;
    public final String action;

    Button(String text, String action) {
      this.text = text;
      this.action = action;
    }
  }

  public final Button cancelButton;

  private final List<Button> buttons = new ArrayList<>();

  private PickerOptions(Button cancelButton) {
    this.cancelButton = cancelButton;
  }

  public static PickerOptions parse(ReadableMap options) {
    // The cancel button is always built and is left null-texted when its title is absent, while
    // the other rows are dropped in that case.
    PickerOptions parsed = new PickerOptions(new Button(getString(options, "cancelButtonTitle"), "cancel"));
    parsed.add(getString(options, "takePhotoButtonTitle"), "photo");
    parsed.add(getString(options, "chooseFromLibraryButtonTitle"), "library");
    // Custom buttons follow the two fixed rows in array order, each using its name as the action.
    if (ReadableMapUtils.hasKey(options, "customButtons")) {
      ReadableArray customButtons = options.getArray("customButtons");
      for (int i = 0; i < customButtons.size(); i++) {
        ReadableMap button = customButtons.getMap(i);
        parsed.add(getString(button, "title"), getString(button, "name"));
      }
    }
    return parsed;
  }

  public List<String> getActions() {
    List<String> actions = new ArrayList<>();
    for (Button button : buttons) {
      actions.add(button.action);
    }
    return actions;
  }

  public List<String> getLabels() {
    List<String> labels = new ArrayList<>();
    for (Button button : buttons) {
      labels.add(button.text);
    }
    return labels;
  }

  /**
   * TextUtils.isEmpty treats both null and "" as empty, so a row titled "" is left out; the action
   * is not checked.
   */
  private void add(String text, String action) {
    if (!TextUtils.isEmpty(text)) {
      buttons.add(new Button(text, action));
    }
  }

  private static String getString(ReadableMap map, String key) {
    // A key that is present but set to null gives null here instead of reaching getString.
    return ReadableMapUtils.hasKey(map, key) ? map.getString(key) : null;
  }
}
