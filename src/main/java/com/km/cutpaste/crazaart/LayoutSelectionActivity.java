/*
 * Lets the user choose a portrait, landscape or square layout for a collage. When CollageSession
 * holds both a template and a style, each choice switches to one of the template's styles (index 0
 * portrait, 1 landscape, 2 square), shows its preview with caching off, and onClickDone makes that
 * style current in the session. Otherwise the choice is kept as index 0, 1 or 2, starts from the
 * shape of the canvas bounds, and is returned in the layoutsizeselected extra. Each of the three
 * buttons swaps between a normal and a selected image, and all are reset before the chosen one is
 * highlighted.
 */
package com.km.cutpaste.crazaart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.utim.R;

public class LayoutSelectionActivity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts as the session's current style and changes on click only when a template is also
     * present; updatePreview compares it to the template's styles by reference.
     */
    private TemplateStyle selectedStyle;
    private Template template;
    private AppCompatImageView previewImage;
    /**
     * 0 portrait, 1 landscape, 2 square; used only when no style and template are available.
     */
    private int selectedLayoutIndex;
    private AppRequestManager imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_selection);
        setupToolbar();
        template = CollageSession.getInstance().getCurrentTemplate();
        selectedStyle = CollageSession.getInstance().getCurrentStyle();
        previewImage = findViewById(R.id.imageview_preview);
        imageLoader = GlideUtils.with(this);

        if (selectedStyle != null) {
            // Memory and disk caching are both skipped so the preview is fetched fresh, and
            // thumbnail(0.5f) shows a half-size image while the full one loads.
            imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                    0.5f).into(previewImage);
        }

        updatePreview();

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Highlights the button whose template style is the same object as selectedStyle; a style not
     * found at positions 0 to 2 leaves no button highlighted. Without a style and template it uses
     * the canvas shape: 1080x1920 is portrait (0), 1920x1080 is landscape (1), and equal sides are
     * square (2).
     */
    private void updatePreview() {
        resetSelectionHighlights();
        if (selectedStyle != null && template != null) {
            if (selectedStyle == template.getStyles().get(0)) {
                imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                        0.5f).into(previewImage);
                ((AppCompatImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable
                        .portrait_selected);
            } else if (selectedStyle == template.getStyles().get(2)) {
                imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                        0.5f).into(previewImage);
                ((AppCompatImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable
                        .square_selected);
            } else if (selectedStyle == template.getStyles().get(1)) {
                imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                        0.5f).into(previewImage);
                ((AppCompatImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable
                        .landscap_selected);
            }
        } else {
            if (CollageSession.getInstance().getCanvasBounds().height() > CollageSession.getInstance().getCanvasBounds()
                    .width()) {
                previewImage.setImageResource(R.drawable.portrait_selected);
                ((AppCompatImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable.portrait_selected);
                selectedLayoutIndex = 0;
            } else if (CollageSession.getInstance().getCanvasBounds().width() > CollageSession.getInstance()
                    .getCanvasBounds().height()) {
                previewImage.setImageResource(R.drawable.landscap_selected);
                ((AppCompatImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable.landscap_selected);
                selectedLayoutIndex = 1;
            } else {
                previewImage.setImageResource(R.drawable.square_selected);
                selectedLayoutIndex = 2;
                ((AppCompatImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable.square_selected);
            }
        }

    }

    /**
     * Clears all highlights and highlights the tapped button. It either switches to the matching
     * template style and loads its preview, or records the matching index for the result.
     */
    public void onClick(View view) {
        resetSelectionHighlights();
        if (view.getId() == R.id.imageview_portrait) {
            if (selectedStyle != null && template != null) {
                selectedStyle = template.getStyles().get(0);
                imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                        0.5f).into(previewImage);
            } else {
                previewImage.setImageResource(R.drawable.portrait_selected);
                selectedLayoutIndex = 0;
            }
            ((AppCompatImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable.portrait_selected);
        } else if (view.getId() == R.id.imageview_square) {
            if (selectedStyle != null && template != null) {
                selectedStyle = template.getStyles().get(2);
                imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                        0.5f).into(previewImage);
            } else {
                previewImage.setImageResource(R.drawable.square_selected);
                selectedLayoutIndex = 2;
            }
            ((AppCompatImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable.square_selected);
        } else if (view.getId() == R.id.imageview_landscape) {
            if (selectedStyle != null && template != null) {
                selectedStyle = template.getStyles().get(1);
                imageLoader.load(selectedStyle.getPreviewUrl()).optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loader_01).thumbnail(
                        0.5f).into(previewImage);
            } else {
                previewImage.setImageResource(R.drawable.landscap_selected);
                selectedLayoutIndex = 1;
            }
            ((AppCompatImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable.landscap_selected);
        }
    }

    private void resetSelectionHighlights() {
        ((AppCompatImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable.portrait_normal);
        ((AppCompatImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable.landscap_normal);
        ((AppCompatImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable.square_normal);
    }

    /**
     * Uses the launching intent as the result, so its original extras travel back along with
     * layoutsizeselected.
     */
    public void onClickDone(View view) {
        Intent returnIntent = getIntent();
        //set metadata
        if (selectedStyle != null && template != null) {
            // In style mode no extra is added; the caller has to read the choice from
            // CollageSession.
            CollageSession.getInstance().setCurrentStyle(selectedStyle);
        } else {
            returnIntent.putExtra("layoutsizeselected", selectedLayoutIndex);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onClickBack(View view) {
        // Goes through onBackPressed so the back button also shows an interstitial ad when one is
        // available.
        onBackPressed();
    }

}
