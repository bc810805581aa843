/*
 * Screen for freehand drawing over the current collage. It either starts a new drawing layer or
 * edits the session's selected one, and routes toolbar clicks, the size bar and the color picker
 * to a DrawingView. One Brush held here carries the chosen color and size, and each change is
 * pushed to the view, whose layer copies them for its next strokes. Back undoes the session
 * change, removing a new layer or putting the saved copy of an edited one back in its slot.
 */
package com.km.cutpaste.crazaart.drawing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

public class DrawingActivity extends AppCompatActivity {

    private DrawingView drawingView;
    private RelativeLayout colorLayout;
    /**
     * Read from the intent extra "mode"; true means the session's selected object is a
     * DrawingLayer being edited.
     */
    private boolean editMode = false;
    private DrawingLayer layerSnapshot;
    /**
     * Shared by the size bar and the color picker; each change reaches the layer through
     * setDrawingObject.
     */
    private Brush brush;
    private SeekBar brushSizeBar;

    static {
        // Lets AppCompat load vector drawables from resources; set once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CollageSession.getInstance().getCanvasBounds() != null) {

            // Orientation follows the canvas shape: 1200x800 bounds give landscape, while 800x1200
            // or a square give portrait.
            if (CollageSession.getInstance().getCanvasBounds().width() > CollageSession.getInstance().getCanvasBounds().height()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        setContentView(R.layout.activity_drawing);
        setupToolbar();
        initView();

        editMode = getIntent().getBooleanExtra("mode", false);
        if (!editMode) {
            // Setting a brush on the view creates the layer and adds it to the session's objects
            // at once, before any touch, so back and Done must take it out again when nothing is
            // kept.
            brush = new PenBrush();
            brush.setColor(PreferenceHelper.getColor(this));
            // Base size 20 is drawn 23 wide, since PenBrush adds 3.
            brush.setSize(20.0F);
            if (brush != null) {
                drawingView.setDrawingObject(brush);
            }
        } else {
            // Edit an existing layer and keep a copy to restore on back
            DrawingLayer layer = (DrawingLayer) CollageSession.getInstance().getSelectedObject();
            // The copy has its own stroke lists, so undo, redo and new strokes on the live layer
            // leave it as it was; the stroke objects themselves are shared.
            layerSnapshot = new DrawingLayer(layer);
            drawingView.setDrawingLayer(layer);
            // The layer keeps no brush after loading (its current stroke is cleared), so the size
            // and color handlers get a pen with the layer's own color and size.
            brush = new PenBrush();
            brush.setColor(layer.getBrushColor());
            brush.setSize(layer.getBrushSize());
        }
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because a toolbar was just set as the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void initView() {
        drawingView =  findViewById(R.id.drawingview);
        colorLayout =  findViewById(R.id.colorRelative);
        brushSizeBar =  findViewById(R.id.seekbar_size);
        // Each progress value becomes the base size for strokes started afterwards; finished
        // strokes keep their width because each owns its PenBrush.
        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brush != null) {
                    brush.setSize(progress);
                    drawingView.setDrawingObject(brush);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public void onClickDone(View v) {
        CollageSession.getInstance().setDrawingChanged(true);
        CollageSession.getInstance().setCollageChanged(true);
        if (drawingView.getDrawingObject() != null) {
            // A layer with no finished strokes is dropped from the session, whether it is a new,
            // untouched one or an edited one whose strokes were all undone.
            if (drawingView.getDrawingObject().getDoneStrokes().size() <= 0) {
                drawingView.removeDrawingLayer();
            }
        }
        finish();
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A new layer is taken out of the session; an edited one is swapped for the copy made in
        // onCreate, discarding everything done since.
        if (!editMode) {
            drawingView.removeDrawingLayer();
        } else {
            drawingView.replaceDrawingLayer(layerSnapshot);
        }
        // show an ad when one is due
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    public void onClickRedo(View v) {
        if (drawingView != null) {
            drawingView.redo();
        }
    }

    public void onClickUndo(View v) {
        if (drawingView != null) {
            drawingView.undo();
        }
    }

    public void onClickBrushSize(View v) {
        // INVISIBLE rather than GONE keeps the bar's layout space while hidden.
        if (brushSizeBar.getVisibility() == View.VISIBLE) {
            brushSizeBar.setVisibility(View.INVISIBLE);

        } else {
            brushSizeBar.setVisibility(View.VISIBLE);
        }
    }

    public void onClickColor(View v) {
        showColorPicker();
    }

    private void showColorPicker() {
        // The picker opens with the saved preference color, not the brush's color, which differs
        // in edit mode where the brush takes the layer's color.
        final ColorPickerDialog dialog = new ColorPickerDialog(this, PreferenceHelper.getColor(this));
        dialog.setTitle(getString(R.string.msg_pickcolor));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int id) {
                int color = dialog.getColor();
                // Saved so the next new drawing starts with this color.
                PreferenceHelper.setColor(DrawingActivity.this, dialog.getColor());
                if (brush != null) {
                    brush.setColor(color);
                    drawingView.setDrawingObject(brush);
                } else {
                    brush = new PenBrush();
                    brush.setColor(color);
                    drawingView.setDrawingObject(brush);
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        dialog.show();
    }
}
