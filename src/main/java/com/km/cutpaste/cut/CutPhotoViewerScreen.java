/*
 * Decodes the file named by the "imgPath" extra onto the checkerboard view, and closes with a
 * toast when that extra is missing or does not decode. The edit button passes the same path to
 * AdvanceEditScreen, along with the cropped-image and original-path extras this screen received,
 * and waits for a result. On RESULT_OK the file is decoded again. findPresentLabels uses no state
 * of the screen.
 */
package com.km.cutpaste.cut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.cache.SegmentColors;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.view.CheckerBoardView;

/**
 * Shows a saved cut ("imgPath") on a checkerboard and offers to refine it in AdvanceEditScreen,
 * passing on the cut's working files when the caller named them.
 */
public class CutPhotoViewerScreen extends AppCompatActivity {

    /**
     * Checked in onActivityResult so that only the edit screen's result reloads the cut.
     */
    private static final int REQUEST_EDIT = 145;

    /**
     * Set once in onCreate; showCut decodes it and onEditClicked forwards it.
     */
    private String imagePath;
    private CheckerBoardView cutView;

    /**
     * Marks in out[i] whether any pixel of the label map has the colour of categories[i].
     */
    public static void findPresentLabels(Bitmap labelMap, String[] categories, boolean[] out) {
        int width = labelMap.getWidth();
        int height = labelMap.getHeight();
        // out must be at least categories.length long; entries are only ever set to true, so
        // earlier true values stay.
        int[] pixels = new int[width * height];
        labelMap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] colors = new int[categories.length];
        for (int i = 0; i < categories.length; i++) {
            colors[i] = SegmentColors.colorOf(categories[i]);
        }
        for (int pixel : pixels) {
            for (int i = 0; i < colors.length; i++) {
                // The break means that when two categories share a colour, only the first one is
                // marked.
                if (pixel == colors[i]) {
                    out[i] = true;
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_photo_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cutView = findViewById(R.id.iv_cut);
        imagePath = getIntent().getStringExtra("imgPath");
        showCut();
    }

    private void showCut() {
        // A null path and a file that fails to decode both give null, so they share the
        // toast-and-finish branch.
        Bitmap cut = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (cut == null) {
            Toast.makeText(this, R.string.msg_unable_to_load_photo, Toast.LENGTH_LONG).show();
            finish();
            // finish() does not stop this method, so the return keeps a null bitmap away from the
            // view.
            return;
        }
        cutView.setImageBitmap(cut);
        cutView.setMode(2, Color.TRANSPARENT);
    }

    public void onEditClicked(View view) {
        Intent intent = new Intent(this, AdvanceEditScreen.class);
        intent.putExtra("editimagepath", imagePath);
        intent.putExtra("result return", true);
        // A caller that did not send these extras forwards null for them.
        intent.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH,
                getIntent().getStringExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH));
        intent.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH,
                getIntent().getStringExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH));
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit keeps the bitmap already shown.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // The refined cut was written back to the same path.
            showCut();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
