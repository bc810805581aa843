/*
 * Robolectric test of SettingScreen and ColorSettingScreen that checks, through PreferenceHelper,
 * what their clicks store. One test flips both magnifier switches and picks a save folder through
 * a dialog. chooseFolder drives that dialog by typing into its EditText and pressing the positive
 * button, and a blank entry clears the stored folder. The other test follows the colour-settings
 * link and then taps two swatches in a separately built ColorSettingScreen.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The settings screen stores what the cut screens and the save task read, and its colour link
 * leads to the colour settings, whose swatches store the background colours.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @Test
    public void switchesAndSaveFolderAreStored() {
        SettingScreen screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
        // The switches start enabled, so one click on each leaves both magnifier settings false.
        screen.findViewById(R.id.switch_cut_magnify).performClick();
        screen.findViewById(R.id.switch_advance_magnify).performClick();
        assertFalse(PreferenceHelper.isCutMagnifyEnabled(screen));
        assertFalse(PreferenceHelper.isAdvanceMagnifyEnabled(screen));

        // The folder sits under the app cache dir and does not exist yet. Confirming the dialog
        // must create it, as isDirectory checks, and must show the path in the label.
        File folder = new File(screen.getCacheDir(), "My Cuts");
        chooseFolder(screen, folder.getPath());
        assertEquals(folder.getPath(), PreferenceHelper.getSaveFolderPath(screen));
        assertTrue(folder.isDirectory());
        assertEquals(folder.getPath(), ((TextView) screen.findViewById(R.id.txt_save_folder)).getText().toString());

        // An empty path goes back to the automatic folder.
        chooseFolder(screen, " ");
        // A single space counts as blank, so the stored path becomes null rather than an empty
        // string.
        assertNull(PreferenceHelper.getSaveFolderPath(screen));
    }

    private static void chooseFolder(SettingScreen screen, String path) {
        screen.findViewById(R.id.layout_save_folder).performClick();
        // getLatestDialog returns the dialog the click just showed. It is cast to the AppCompat
        // AlertDialog so its positive button can be fetched.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(path);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted, so the preference and the
        // label are updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText in the dialog's view tree, or null when
     * none exists.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void colourSwatchesAreStored() {
        SettingScreen screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
        screen.findViewById(R.id.txt_color_settings).performClick();
        assertEquals(ColorSettingScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records the intent the link started, so the colour screen is built on
        // its own to exercise its swatches.
        ColorSettingScreen colors = Robolectric.buildActivity(ColorSettingScreen.class).setup().get();
        // The second line swatch must store #e91d62 as the line colour. The first edit swatch must
        // store 0 as the edit background colour.
        colors.findViewById(R.id.iv_color2_line).performClick();
        colors.findViewById(R.id.iv_color1_edit).performClick();
        assertEquals(Color.parseColor("#e91d62"), PreferenceHelper.getBGColorLine(colors));
        assertEquals(0, PreferenceHelper.getBGColorEdit(colors));
    }
}
