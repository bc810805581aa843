/*
 * Shows a cropped result full-screen. It uses the bitmap in CropFragment's static croppedBitmap
 * first, then a URI extra, and otherwise shows a toast. Leaving by back or by tapping the image
 * recycles that shared bitmap and clears the static reference, so a later launch does not reuse
 * it.
 */
package com.km.cropperlibrary;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.R;

public final class CropResultActivity extends Activity {

    private AppCompatImageView resultImageView;

    static {
        // Runs once when the class loads and turns on AppCompat's support for vector drawables
        // loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_result);
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd(this);
        }
        resultImageView = findViewById(R.id.resultImageView);

        if(CropFragment.croppedBitmap!=null) {
            resultImageView.setImageBitmap(CropFragment.croppedBitmap);
        }else {
            // Read only when no shared bitmap exists; the caller must put a Parcelable Uri under
            // the key URI.
            Uri sourceUri = getIntent().getParcelableExtra("URI");
            if(sourceUri!=null){
                resultImageView.setImageURI(sourceUri);
            }else {
                Toast.makeText(CropResultActivity.this, getString(R.string.no_image_is_set_to_show), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd(this);
        }
        recycleBitmap();
        super.onBackPressed();
    }

    public void onImageViewClicked(View v){
        recycleBitmap();
        finish();
    }
    private void recycleBitmap() {
        if(CropFragment.croppedBitmap!=null){
            // The view lets go of the bitmap before recycle, so it never draws freed pixel memory.
            resultImageView.setImageDrawable(null);
            CropFragment.croppedBitmap.recycle();
            CropFragment.croppedBitmap=null;
        }
    }
}
