/*
 * Single-image version of the face error screen. It shows one source image with a pass or fail
 * status button and lets the user pick a replacement from CompositeGalleryScreen. Only request
 * code 200 is handled: an accepted pick returns the new path under "src" with RESULT_OK and
 * finishes at once. An ad is shown on create and on back if one is ready.
 */
package com.km.cutpaste;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dexati.adclient.AdManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.utim.R;

public class MemeFaceErrorScreen extends AppCompatActivity {
    private TextView errorText;
    private TextView correctText;
    private FloatingActionButton faceFab;
    private AppCompatButton srcFaceButton;
    private AppCompatImageView srcImage;
    /**
     * Set from the "extra_src" extra and replaced by the "path" string that the gallery returns.
     */
    private String srcPath;
    private boolean faceError;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_face_error_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            srcPath = data.getString("extra_src");
            faceError = data.getBoolean("extra_faceError");
        }
        initViews();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private void initViews() {
        this.correctText = findViewById(R.id.txt_correct);
        this.errorText = findViewById(R.id.txt_error);
        this.faceFab = findViewById(R.id.fab_face);
        this.srcImage = findViewById(R.id.image_src);
        this.srcFaceButton = findViewById(R.id.btn_src_face);

        // The image is set from a Uri parsed from the path, not through Glide as in
        // FaceErrorScreen.
        srcImage.setImageURI(Uri.parse(srcPath));

        // Same status styling as FaceErrorScreen, with the body side omitted.
        if (faceError) {
            faceFab.setImageResource(R.drawable.ic_face_swap_close);
            faceFab.setSelected(false);
            srcFaceButton.setVisibility(View.VISIBLE);
        } else {
            faceFab.setSelected(true);
            faceFab.setImageResource(R.drawable.ic_face_swap_done);
            srcFaceButton.setVisibility(View.INVISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            faceFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_face_error));
        }

        String errorGuide = getString(R.string.txt_face_error_guide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(errorGuide, Html.FROM_HTML_MODE_LEGACY);
            errorText.setText(spanned);
        } else {
            Spanned spanned = Html.fromHtml(errorGuide);
            errorText.setText(spanned);
        }

        String correctGuide = getString(R.string.txt_face_correct_guide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(correctGuide, Html.FROM_HTML_MODE_LEGACY);
            correctText.setText(spanned);
        } else {
            Spanned spanned = Html.fromHtml(correctGuide);
            correctText.setText(spanned);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onChangeFaceClick(View view) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 200);
    }

    /**
     * Starts a pick with request code 201, which onActivityResult here does not act on.
     */
    public void onChangeBodyClick(View view) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 201);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only source picks are processed. Results for any other request code pass straight to
            // super.
            if (requestCode == 200) {
                // With null data, srcPath keeps its earlier value. A non-null value still leads to
                // RESULT_OK below.
                if (data != null) {
                    srcPath = data.getStringExtra("path");
                }
                if (srcPath != null) {
                    srcImage.setImageURI(Uri.parse(srcPath));
                    faceError = false;

                    // There is no second image to wait for, so any accepted pick ends the screen
                    // right away.
                    Intent returnData = new Intent();
                    returnData.putExtra("src", srcPath);
                    setResult(RESULT_OK, returnData);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // The ad is shown before the activity goes back, whether the exit comes from the back key
        // or the up arrow.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }
}
