/*
 * Tests the image picker's dialog builder. While the React context has no current activity it
 * yields no dialog. Otherwise it lists the photo, library and custom titles that are present,
 * shows the title and the cancel button, and routes each tap to the listener. A shadow replaces
 * Arguments.createMap so that the module runs on a plain JVM. The main looper is idled after
 * showing and after clicking so that posted work runs before the checks.
 */
package com.imagepicker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.imagepicker.ImagePickerModule;
import com.imagepicker.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImagePickerDialogTest.ShadowArguments.class)
public class ImagePickerDialogTest {

    /** React Native's native maps need its JNI bridge, which this JVM lacks: Java-only maps stand in. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /**
     * Records each listener call in order, with custom actions recorded by name.
     */
    private final List<String> calls = new ArrayList<>();

    private final ImagePickerDialog.ActionListener listener = new ImagePickerDialog.ActionListener() {
        public void onCustomAction(ImagePickerModule module, String action) { calls.add(action); }
        public void onPhoto(ImagePickerModule module) { calls.add("photo"); }
        public void onLibrary(ImagePickerModule module) { calls.add("library"); }
        public void onCancel(ImagePickerModule module) { calls.add("cancel"); }
    };

    @Test
    public void listsTheLabelsAndRoutesTapsCustomActionsAndCancel() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ImagePickerModule module = new ImagePickerModule(context, R.style.DefaultExplainingPermissionsTheme);
        // The library title is empty, so that item must be left out of the list.
        JavaOnlyMap options = JavaOnlyMap.of("title", "Select Avatar", "cancelButtonTitle", "Cancel",
                "takePhotoButtonTitle", "Take Photo", "chooseFromLibraryButtonTitle", "",
                "customButtons", JavaOnlyArray.of(JavaOnlyMap.of("name", "fb", "title", "From Facebook")));
        // No activity has resumed on the context yet, so no dialog is built.
        assertNull(ImagePickerDialog.createDialog(module, options, listener));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the activity the context's current one, which the second createDialog needs.
        context.onHostResume(activity);
        AlertDialog dialog = ImagePickerDialog.createDialog(module, options, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.getListView();
        // Two items: the photo title and the custom button; the empty library title yields none.
        assertEquals(2, list.getCount());
        assertEquals("Take Photo", list.getItemAtPosition(0));
        assertEquals("From Facebook", list.getItemAtPosition(1));
        assertEquals("Select Avatar", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        list.performItemClick(null, 0, 0);
        // Position 1 is the custom button, so the listener gets its name, not the title shown in
        // the list.
        list.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "fb" is the custom button's name, recorded in place of its shown title.
        assertEquals(List.of("photo", "fb", "cancel"), calls);
    }
}
