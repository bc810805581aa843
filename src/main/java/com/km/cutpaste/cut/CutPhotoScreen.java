/*
 * Hosts the photo-cut screen as a thin shell around CutPhotoFragment. It reads the image url,
 * licence and a launch flag from the intent, adds the fragment once, and forwards view clicks and
 * cut-style clicks to the fragment while it is attached. The activity registers itself with the
 * fragment in onStart. As CutPhotoCallback, it hides the fragment's bars when a cut starts and
 * shows them again when it stops. An ad is shown, when one is available, on creation, on back and
 * on the up button.
 */
package com.km.cutpaste.cut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.collage.CutPhotoFragment;
import com.km.cutpaste.utim.R;

public class CutPhotoScreen extends AppCompatActivity implements View.OnClickListener, CutPhotoCallback {

    static {
        // Lets vector drawables be loaded from resources through the compat library; this runs
        // once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private String imageUrl;
    private CutPhotoFragment cutFragment;
    private boolean launchedFromCrazart;
    private View clickedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_photo);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The flag keeps its default of false when the extra is missing.
            launchedFromCrazart = getIntent().getExtras().getBoolean("isLaunchFromCrazart", launchedFromCrazart);

        }
        setupFragment(savedInstanceState);
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    public void onCutStyleClick(View view) {
        clickedView = view;
        // Clicks that arrive while the fragment is not attached are dropped.
        if (cutFragment != null && cutFragment.isAdded()) {
            cutFragment.onCutStyleClick(view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cutFragment != null && cutFragment.isAdded()) {
            // This runs on every start, so a fragment restored after recreation also gets this
            // activity as its listener.
            cutFragment.setCutTouchListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (cutFragment != null && cutFragment.isAdded()) {
            cutFragment.onClick(view);
        }
    }

    private void setupFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra("url");
            String licence = intent.getStringExtra("licence");
            // On recreation the fragment manager restores the existing fragment, so it is not
            // added a second time. It is looked up by its tag instead; the click handlers still
            // check cutFragment for null.
            if (savedInstanceState == null) {
                cutFragment = CutPhotoFragment.newInstance(imageUrl, licence, launchedFromCrazart);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_cut_photo, cutFragment, "cutphotofragment").commit();
            } else {
                cutFragment = (CutPhotoFragment) getSupportFragmentManager().findFragmentByTag("cutphotofragment");
            }
        }
    }

    @Override
    public void onCutStarted() {
        cutFragment.hideBars();
        cutFragment.resetCutStyleMargin();
    }

    @Override
    public void onCutStopped() {
        cutFragment.showBars();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            // finish closes the screen directly, and the call still falls through to the
            // superclass handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
