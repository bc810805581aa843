/*
 * Shows the start screen and sends the user from a storage permission check into a photo picker,
 * then on to the AI cut editor. Tapping the cut button calls onCut, which checks storage
 * permission and, once it is granted, opens GalleryTabsPagerActivity with request code 200.
 * onActivityResult then forwards the chosen path and licence to AICutActivity or PasteActivity and
 * closes this screen. The flags set in openGallery are the only state shared between launching the
 * picker and handling its result, so the picker must be opened through that method. An ad may be
 * shown on creation and on back.
 */
package com.km.cutpaste;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dexati.adclient.AdManager;
import com.google.android.material.snackbar.Snackbar;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.utim.R;

public class StartScreen extends AppCompatActivity {
    static {
        // This runs once when the class loads, before any onCreate inflates a layout, so AppCompat
        // can load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * openGallery sets isCut and isAiCut to true and isCollage to false; onActivityResult reads
     * isCut to choose the next screen.
     */
    private boolean isCut,isCollage,isAiCut;

    private TextView cutPhotoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        cutPhotoText = findViewById(R.id.txtViewCutPhoto);
        // The label comes from the AI cut string at runtime, whatever text the layout declares.
        cutPhotoText.setText(getString(R.string.btn_label_ai_cut));

        if (AdManager.shouldShowAd(getApplication()))
            AdManager.showAd((Context) this);
    }

    @Override
    public void onBackPressed() {
        // The ad is requested before super, because the default back handling finishes the
        // activity.
        if (AdManager.shouldShowAd(getApplication()))
            AdManager.showAd((Context) this);
        super.onBackPressed();
    }

    public void onCut(final View v) {

        // Request code 128 marks the cut flow; it is the only code that leads to openGallery.
        checkPermissionAndProceed(128);

    }

    private void checkPermissionAndProceed(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Only write access is checked, but both read and write are requested, under the same
            // request code.
            if (ContextCompat.checkSelfPermission(StartScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(StartScreen.this,
                	    Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(StartScreen.this,
                	        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The indefinite snackbar stays until Done is tapped, and only that tap sends
                    // the request; it needs a view with id activity_main_parent in the start
                    // layout.
                    Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener(){
                            	@Override
                            	public void onClick(View v) {
                            		ActivityCompat.requestPermissions(StartScreen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                requestCode);
                            	}
                            	
                        	}).show();

                } else {
                	// No explanation needed, we can request the permission.
                	ActivityCompat.requestPermissions(StartScreen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);

                }
            } else {
                // With permission already granted, only code 128 opens the gallery; any other code
                // does nothing.
                if (requestCode == 128)
                    openGallery();
            }
        } else {

            // Below API 11 no permission check is made and the gallery opens directly.
            if (requestCode == 128)
                openGallery();
        }
    }

    private void openGallery() {
	    Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
	    isCut = true;
	    isCollage = false;
	    isAiCut = true;
	    intent.putExtra("isCutSelected", true);
	    intent.putExtra("isAiCutSelected", isAiCut);
	    intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
	    
	    // Code 200 must match the case in onActivityResult, or the picked photo is ignored.
	    startActivityForResult(intent, 200);


    }



    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 200: {

                    if (data != null) {
                        // getStringExtra returns null when "path" is absent, so the forwarded url
                        // can be null.
                        String pathObject = "";

                        pathObject = data.getStringExtra("path");

                        String licence = null;
                        if (data.getStringExtra("licence") != null) {
                            licence = data.getStringExtra("licence");
                        }

                        Intent intent = new Intent();

	                    // After openGallery isCut is true, so AICutActivity is chosen;
	                    // PasteActivity is reached only while isCut is still false.
	                    if (isCut) {
		                    intent.setClass(this, AICutActivity.class);
	                    }
                        else {
		                    intent.setClass(this, PasteActivity.class);
	                    }

                        intent.putExtra("url", pathObject);
                        intent.putExtra("iscut", isCut);
                        intent.putExtra("licence", licence);
                        intent.putExtra("iscollage", isCollage);
                        startActivity(intent);

                    } else {
                        // RESULT_CANCELED is reported to whichever screen started this one for a
                        // result.
                        setResult(RESULT_CANCELED);
                    }
                }
                break;

                default:
                    break;
            }
        }

        // finish runs for every result, including a cancelled pick, so backing out of the picker
        // also closes this screen.
        finish();
    }

}
