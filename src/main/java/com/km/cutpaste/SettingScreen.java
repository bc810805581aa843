/*
 * Binds three switches and a save-folder entry to values stored through PreferenceHelper, and
 * opens the colour settings screen. Each switch shows the stored value and writes every toggle
 * straight back, so the screen has no separate save step. The save-folder label is filled from the
 * stored path when the screen opens and again after each confirmed edit in the path dialog.
 * Leaving through the toolbar's up arrow just finishes the screen, because nothing is held back to
 * commit.
 */
package com.km.cutpaste;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;

/**
 * The app's settings (home screen, code 303). Each is stored through PreferenceHelper, where the
 * screens that use it read it: the magnifier while cutting (CutPhotoView) and while refining
 * (AdvanceEditScreen), the hints of the cut screens (CutPhotoFragment), the folder saved images go
 * to (ImageUtils.getSaveDirectory), and the background colours on ColorSettingScreen.
 */
public class SettingScreen extends AppCompatActivity {
    /**
     * Kept as a field so that showSaveFolder can refresh the label after the dialog's OK button
     * stores a new path.
     */
    private TextView saveFolderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat cutMagnify = findViewById(R.id.switch_cut_magnify);
        // The switch is checked before its listener is attached, so setting the stored value here
        // writes nothing back.
        cutMagnify.setChecked(PreferenceHelper.isCutMagnifyEnabled(this));
        cutMagnify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.setCutMagnifyEnabled(SettingScreen.this, isChecked);
            }
        });
        SwitchCompat advanceMagnify = findViewById(R.id.switch_advance_magnify);
        advanceMagnify.setChecked(PreferenceHelper.isAdvanceMagnifyEnabled(this));
        advanceMagnify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.setAdvanceMagnifyEnabled(SettingScreen.this, isChecked);
            }
        });
        SwitchCompat screenHints = findViewById(R.id.switch_screen_hints);
        screenHints.setChecked(PreferenceHelper.isScreenHintsEnabled(this));
        screenHints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.setScreenHintsEnabled(SettingScreen.this, isChecked);
            }
        });

        saveFolderText = findViewById(R.id.txt_save_folder);
        // Shows the current folder at start; the dialog's OK handler calls showSaveFolder again
        // after it stores a change.
        showSaveFolder();
        findViewById(R.id.layout_save_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSaveFolder();
            }
        });
        findViewById(R.id.txt_color_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingScreen.this, ColorSettingScreen.class));
            }
        });
    }

    private void showSaveFolder() {
        String path = PreferenceHelper.getSaveFolderPath(this);
        // A null path means no folder was chosen, so the label shows the automatic folder text
        // instead of an empty line.
        saveFolderText.setText(path != null ? path : getString(R.string.setting_save_folder_auto));
    }

    /**
     * Asks for the folder's path. An empty one goes back to the automatic camera folder; a new
     * one is made, since ImageUtils.getSaveDirectory passes over a folder that does not exist.
     */
    private void askSaveFolder() {
        final EditText input = new EditText(this);
        input.setHint(R.string.setting_save_folder_hint);
        input.setSingleLine(true);
        // The field starts with the current path, so pressing OK without typing stores the same
        // path again.
        input.setText(PreferenceHelper.getSaveFolderPath(this));
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_save_folder)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes input of only spaces count as empty; for example "   "
                        // clears the stored path instead of saving a blank folder name.
                        String path = input.getText().toString().trim();
                        if (path.isEmpty()) {
                            PreferenceHelper.setSaveFolderPath(SettingScreen.this, null);
                        } else {
                            // mkdirs also makes any missing parent folders, and does nothing if
                            // the folder already exists.
                            new File(path).mkdirs();
                            PreferenceHelper.setSaveFolderPath(SettingScreen.this, path);
                        }
                        // The label is refreshed from the stored value rather than from the input,
                        // so it shows exactly what was saved.
                        showSaveFolder();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen directly; every setting was already stored when it
        // changed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
