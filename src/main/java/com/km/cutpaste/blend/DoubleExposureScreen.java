package com.km.cutpaste.blend;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;

/**
 * Double exposure ("Blend"): hosts ExposureFragment for the cut photo given as "imgPath" (and an
 * optional "licence", which the fragment reads itself), with a save action in the toolbar.
 */
public class DoubleExposureScreen extends AppCompatActivity implements BlendHost, ImageListListener {

    private ExposureFragment exposureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_blend);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_double_exposure);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        if (savedInstanceState == null) {
            exposureFragment = new ExposureFragment();
            // The fragment loads the photo on its first layout, so the path must be set before the
            // fragment is added.
            exposureFragment.setImagePath(getIntent().getStringExtra("imgPath"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_smartblend, exposureFragment)
                    .commit();
        } else {
            exposureFragment = (ExposureFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_smartblend);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloneeffect, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            exposureFragment.saveImage();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes the colour picker, then the alpha panel; only then does it leave, asking
     * to save an unsaved blend.
     */
    @Override
    public void onBackPressed() {
        if (exposureFragment == null) {
            super.onBackPressed();
        } else if (exposureFragment.isColorPickerVisible()) {
            exposureFragment.hideColorPicker();
            exposureFragment.showBottomToolbar();
        } else if (exposureFragment.isToolsVisible()) {
            exposureFragment.hideToolsPanel();
            exposureFragment.showBottomToolbar();
        } else if (!exposureFragment.isSaved()) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onExit() {
                    DoubleExposureScreen.super.onBackPressed();
                }

                @Override
                public void onSave() {
                    exposureFragment.saveImage();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /** The fragment redraws the new cut itself; the screen holds nothing that depends on it. */
    @Override
    public void onImagesChanged() {
    }
}
