/*
 * Binds a preview, a picker button and eight swatches for each of two colour settings, then loads
 * the stored values into the previews and paints the swatches from colorHexes. Every later choice,
 * from a swatch or from the picker dialog, goes through setLineColor or setEditColor, or writes 0
 * directly for the transparent edit swatch, so the preview and the preference change together.
 * initViews has to run before initColors, because initColors reads the view fields that initViews
 * fills. Nothing is saved on exit; each choice is persisted the moment it is made.
 */
package com.km.cutpaste;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

/**
 * Lets the user choose two background colours, "line" and "edit", which are stored through
 * PreferenceHelper. A stored value of 0 is treated and shown as transparent.
 */
public class ColorSettingScreen extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private Toolbar toolbar;
    /**
     * Preview of the stored line colour, showing either that colour or the transparent drawable
     * when the stored value is 0.
     */
    private AppCompatImageView currentLineColorView;
    private AppCompatImageView colorPickerLineView;
    private AppCompatImageView currentEditColorView;
    private AppCompatImageView colorPickerEditView;
    /**
     * Eight line swatches; swatch N is painted with and saves colorHexes[N].
     */
    private AppCompatImageView lineColor1View;
    private AppCompatImageView lineColor2View;
    private AppCompatImageView lineColor3View;
    private AppCompatImageView lineColor4View;
    private AppCompatImageView lineColor5View;
    private AppCompatImageView lineColor6View;
    private AppCompatImageView lineColor7View;
    private AppCompatImageView lineColor8View;
    /**
     * Eight edit swatches; the first one stands for transparent, and swatches 2 to 8 share
     * colorHexes entries with the line swatches of the same number.
     */
    private AppCompatImageView editColor1View;
    private AppCompatImageView editColor2View;
    private AppCompatImageView editColor3View;
    private AppCompatImageView editColor4View;
    private AppCompatImageView editColor5View;
    private AppCompatImageView editColor6View;
    private AppCompatImageView editColor7View;
    private AppCompatImageView editColor8View;
    /**
     * Parsed with Color.parseColor both when painting and when saving, so every entry must be a
     * valid #RRGGBB string or parseColor throws IllegalArgumentException. A six-digit value parses
     * with full alpha, for example "#fdc006" becomes 0xFFFDC006, so no swatch colour can equal the
     * 0 that means transparent.
     */
    private String[] colorHexes;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ColorSettingScreen() {
        // Nine entries. The swatches use indices 1 to 8, so index 0 never fills a swatch. Adding a
        // swatch means adding an entry here and a case in onClickImageView.
        String[] strArr = new String[]{"#ffffff", "#fdc006", "#e91d62", "#9b27b0", "#3e50b4", "#2095f2", "#019587", "#4baf4f", "#FC0828"};
        this.colorHexes = strArr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_settings);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // Enables the Up arrow that onOptionsItemSelected handles through android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come before initColors, which reads these view fields and would hit null otherwise.
        initViews();
        initColors();
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The activity finishes itself on Up, and the ad check mirrors the back button.
        if (item.getItemId() == android.R.id.home) {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            finish();
        }
        // After finishing on Up, the call still falls through to super; any other menu item goes
        // only to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The ad check runs before super.onBackPressed, which closes the screen.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    private void initViews() {
        this.currentLineColorView = findViewById(R.id.imageview_current_color_line);
        this.colorPickerLineView = findViewById(R.id.iv_colorpicker_line);
        this.lineColor1View = findViewById(R.id.iv_color1_line);
        this.lineColor2View = findViewById(R.id.iv_color2_line);
        this.lineColor3View = findViewById(R.id.iv_color3_line);
        this.lineColor4View = findViewById(R.id.iv_color4_line);
        this.lineColor5View = findViewById(R.id.iv_color5_line);
        this.lineColor6View = findViewById(R.id.iv_color6_line);
        this.lineColor7View = findViewById(R.id.iv_color7_line);
        this.lineColor8View = findViewById(R.id.iv_color8_line);
        this.currentEditColorView = findViewById(R.id.imageview_current_color_edit);
        this.colorPickerEditView = findViewById(R.id.iv_colorpicker_edit);
        this.editColor1View = findViewById(R.id.iv_color1_edit);
        this.editColor2View = findViewById(R.id.iv_color2_edit);
        this.editColor3View = findViewById(R.id.iv_color3_edit);
        this.editColor4View = findViewById(R.id.iv_color4_edit);
        this.editColor5View = findViewById(R.id.iv_color5_edit);
        this.editColor6View = findViewById(R.id.iv_color6_edit);
        this.editColor7View = findViewById(R.id.iv_color7_edit);
        this.editColor8View = findViewById(R.id.iv_color8_edit);
    }

    private void initColors() {
        // Zero is read as "no colour" and shown with the transparent drawable instead of being
        // painted.
        if (PreferenceHelper.getBGColorLine(getApplicationContext()) == 0) {
            this.currentLineColorView.setBackgroundResource(R.drawable.bg_transparent);
        } else {
            // The stored preference is read a second time and passed to setLineColor, which writes
            // the same value back, so the stored colour is unchanged.
            setLineColor(PreferenceHelper.getBGColorLine(getApplicationContext()));
        }
        if (PreferenceHelper.getBGColorEdit(getApplicationContext()) == 0) {
            this.currentEditColorView.setBackgroundResource(R.drawable.bg_transparent);
        } else {
            // Same pattern as the line colour: setEditColor repaints the preview and rewrites the
            // unchanged stored value.
            setEditColor(PreferenceHelper.getBGColorEdit(getApplicationContext()));
        }
        // The picker buttons get a drawable rather than a colour, since they open a dialog instead
        // of saving a fixed value.
        this.colorPickerLineView.setBackgroundResource(R.drawable.colorpicker_full);
        // Line swatch N takes colorHexes[N], so the on-screen colour and the colour saved in
        // onClickImageView come from the same index.
        this.lineColor1View.setBackgroundColor(Color.parseColor(this.colorHexes[1]));
        this.lineColor2View.setBackgroundColor(Color.parseColor(this.colorHexes[2]));
        this.lineColor3View.setBackgroundColor(Color.parseColor(this.colorHexes[3]));
        this.lineColor4View.setBackgroundColor(Color.parseColor(this.colorHexes[4]));
        this.lineColor5View.setBackgroundColor(Color.parseColor(this.colorHexes[5]));
        this.lineColor6View.setBackgroundColor(Color.parseColor(this.colorHexes[6]));
        this.lineColor7View.setBackgroundColor(Color.parseColor(this.colorHexes[7]));
        this.lineColor8View.setBackgroundColor(Color.parseColor(this.colorHexes[8]));
        this.colorPickerEditView.setBackgroundResource(R.drawable.colorpicker_full);
        // The first edit swatch is the transparent choice instead of a colour. Its click stores 0,
        // matching the check in initColors.
        this.editColor1View.setBackgroundResource(R.drawable.bg_transparent);
        this.editColor2View.setBackgroundColor(Color.parseColor(this.colorHexes[2]));
        this.editColor3View.setBackgroundColor(Color.parseColor(this.colorHexes[3]));
        this.editColor4View.setBackgroundColor(Color.parseColor(this.colorHexes[4]));
        this.editColor5View.setBackgroundColor(Color.parseColor(this.colorHexes[5]));
        this.editColor6View.setBackgroundColor(Color.parseColor(this.colorHexes[6]));
        this.editColor7View.setBackgroundColor(Color.parseColor(this.colorHexes[7]));
        this.editColor8View.setBackgroundColor(Color.parseColor(this.colorHexes[8]));
    }

    /**
     * Updates the preview and persists in one step, so the preview never shows a colour that was
     * not saved.
     */
    private void setEditColor(int color) {
        this.currentEditColorView.setBackgroundColor(color);
        PreferenceHelper.setBGColorEdit(getApplicationContext(), color);
    }

    /**
     * Same pairing as setEditColor, for the line colour.
     */
    private void setLineColor(int color) {
        this.currentLineColorView.setBackgroundColor(color);
        PreferenceHelper.setBGColorLine(getApplicationContext(), color);
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed fall to default and change nothing. Each
     * swatch case saves immediately, so a later choice in the same group simply overwrites the
     * earlier one.
     */
    public void onClickImageView(View v) {
        switch (v.getId()) {
            case R.id.iv_colorpicker_line:
                // Nothing is stored here; the dialog saves only when its OK button is pressed.
                pickLineColor();
                return;
            case R.id.iv_colorpicker_edit:
                pickEditColor();
                return;
            case R.id.iv_color1_line:
                // For example, line swatch 1 saves Color.parseColor("#fdc006"), which is
                // 0xFFFDC006 and, with the alpha bit set, a negative int in preferences.
                setLineColor(Color.parseColor(this.colorHexes[1]));
                return;
            case R.id.iv_color2_line:
                setLineColor(Color.parseColor(this.colorHexes[2]));
                return;
            case R.id.iv_color3_line:
                setLineColor(Color.parseColor(this.colorHexes[3]));
                return;
            case R.id.iv_color4_line:
                setLineColor(Color.parseColor(this.colorHexes[4]));
                return;
            case R.id.iv_color5_line:
                setLineColor(Color.parseColor(this.colorHexes[5]));
                return;
            case R.id.iv_color6_line:
                setLineColor(Color.parseColor(this.colorHexes[6]));
                return;
            case R.id.iv_color7_line:
                setLineColor(Color.parseColor(this.colorHexes[7]));
                return;
            case R.id.iv_color8_line:
                setLineColor(Color.parseColor(this.colorHexes[8]));
                return;
            // Stores 0 directly, since passing 0 to setEditColor would paint the preview with a
            // colour instead of the transparent drawable.
            case R.id.iv_color1_edit:
                this.currentEditColorView.setBackgroundResource(R.drawable.bg_transparent);
                PreferenceHelper.setBGColorEdit(getApplicationContext(), 0);
                return;
            case R.id.iv_color2_edit:
                // Edit swatches start at index 2, so the edit group has no entry for
                // colorHexes[1], and the transparent choice takes the first slot.
                setEditColor(Color.parseColor(this.colorHexes[2]));
                return;
            case R.id.iv_color3_edit:
                setEditColor(Color.parseColor(this.colorHexes[3]));
                return;
            case R.id.iv_color4_edit:
                setEditColor(Color.parseColor(this.colorHexes[4]));
                return;
            case R.id.iv_color5_edit:
                setEditColor(Color.parseColor(this.colorHexes[5]));
                return;
            case R.id.iv_color6_edit:
                setEditColor(Color.parseColor(this.colorHexes[6]));
                return;
            case R.id.iv_color7_edit:
                setEditColor(Color.parseColor(this.colorHexes[7]));
                return;
            case R.id.iv_color8_edit:
                setEditColor(Color.parseColor(this.colorHexes[8]));
                return;
            default:
                return;
        }
    }

    public void pickLineColor() {
        // The stored line colour seeds the dialog, so it opens on the current choice.
        int iColor = PreferenceHelper.getBGColorLine(getBaseContext());
        // A stored 0 means transparent, so the picker opens on -1. That is the same int
        // Color.parseColor gives for colorHexes[0].
        if (iColor == 0) {
            iColor = -1;
        }
        // The dialog captures nothing from this method but the start colour; the OK listener reads
        // the final value from dialog.getColor.
        final ColorPickerDialog dialog = new ColorPickerDialog(this, iColor);
        dialog.setTitle(getString(R.string.msg_pickcolor));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The picked colour is saved, then read back through the preferences to update the
                // preview, so the preview always matches what was stored.
                PreferenceHelper.setBGColorLine(ColorSettingScreen.this, dialog.getColor());
                ColorSettingScreen.this.setLineColor(PreferenceHelper.getBGColorLine(ColorSettingScreen.this.getApplicationContext()));
            }
        });
        // Cancel only closes the dialog, so the stored colour stays unchanged.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        // show does not block, so this method returns before any colour is picked, and the
        // listeners do the saving later.
        dialog.show();
    }

    public void pickEditColor() {
        // Same mapping as pickLineColor: a stored 0 (transparent) opens the picker on -1, which is
        // opaque white (0xFFFFFFFF).
        int iColor = PreferenceHelper.getBGColorEdit(getBaseContext());
        if (iColor == 0) {
            iColor = -1;
        }
        final ColorPickerDialog dialog = new ColorPickerDialog(this, iColor);
        dialog.setTitle(getString(R.string.msg_pickcolor));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Saved first and then read back through setEditColor, so the preview reflects the
                // value actually held in preferences.
                PreferenceHelper.setBGColorEdit(ColorSettingScreen.this, dialog.getColor());
                ColorSettingScreen.this.setEditColor(PreferenceHelper.getBGColorEdit(ColorSettingScreen.this.getApplicationContext()));
            }
        });
        // Cancel leaves the stored edit colour and the preview as they were.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Required by CompoundButton.OnCheckedChangeListener; the body does nothing, so a checked
     * change leaves both stored colours unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }
}
