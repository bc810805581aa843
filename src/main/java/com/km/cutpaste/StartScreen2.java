/*
 * Offers two entry actions, collage and paste, and both pass through a storage permission check
 * before continuing. Collage opens CreateCollageScreen and closes this screen. Paste looks in the
 * cut directory: if it holds files, a gallery picker opens in paste mode with request code 200; if
 * not, StartScreen opens so the user can cut a photo first. The picker's result is forwarded to
 * CutPhotoScreen or PasteActivity according to the isCut flag. Any exception raised while doing so
 * is logged and reported to Crashlytics, and the screen finishes whatever the outcome.
 */
package com.km.cutpaste;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.material.snackbar.Snackbar;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.utim.R;

import java.io.File;

public class StartScreen2 extends AppCompatActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * checkPasteFilesAndOpen sets all three flags to false before the picker opens; isCut picks
     * the target screen, isCollage is forwarded as an extra, and isCutSelected is passed to the
     * gallery.
     */
    private boolean isCut, isCollage, isCutSelected;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start2);

	    if(AdManager.shouldShowAd(getApplication()))
		    AdManager.showAd((Context) this);
    }

	@Override
	public void onBackPressed() {
		// The ad comes before super, since the default back handling finishes the activity.
		if(AdManager.shouldShowAd(getApplication()))
		    AdManager.showAd((Context) this);
		super.onBackPressed();
	}

	public void onCreateCollage(final View v) {
		// Request code 300 selects the collage flow.
		checkPermissionAndProceed(300);
    }

    public void onPaste(final View v) {
        // Request code 126 selects the paste flow.
        checkPermissionAndProceed(126);
    }

    private void checkPermissionAndProceed(final int requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			// Only write access is checked, while both read and write are requested, carrying
    			// the caller's request code.
    			if (ContextCompat.checkSelfPermission(StartScreen2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    				 // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(StartScreen2.this,
                    	    Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(StartScreen2.this,
                    	        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Nothing is requested until Done is tapped on the indefinite snackbar;
                        // the layout must contain activity_main_parent.
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.done, new View.OnClickListener(){
                                	@Override
                                	public void onClick(View v) {
                                		ActivityCompat.requestPermissions(StartScreen2.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                	}
                                	
                            	}).show();

                    } else {
                    	// No explanation needed, we can request the permission.
                    	ActivityCompat.requestPermissions(StartScreen2.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);

                    }
                }else {
    				// When permission is held, 126 goes to the paste check and 300 to the collage
    				// screen; other codes do nothing.
    				if (requestCode == 126){
                        checkPasteFilesAndOpen();
    				} else if (requestCode == 300){
    					startActivity(new Intent(StartScreen2.this, CreateCollageScreen.class));
    					// The collage path finishes at once, while the paste path stays open to
    					// receive the picker's result.
    					finish();
    				}
    			}
            }
            else{
                // Below API 11 the same dispatch runs without any permission check.
                if (requestCode == 126){
                    checkPasteFilesAndOpen();
                } else if (requestCode == 300){
	                startActivity(new Intent(StartScreen2.this, CreateCollageScreen.class));
					finish();
                }
            }
        
    }

    /**
     * Check if temp directory has files, and then open it in gallery
     */
    private void checkPasteFilesAndOpen() {
        final File file = new File(EditorConfig.cutDir);
        // listFiles returns null for a path that is not a readable directory, and it is called
        // twice here, so the directory is scanned twice. A missing directory, or one with 0
        // entries, falls through to StartScreen.
        if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
            isCut = false;
            isCollage = false;
            isCutSelected = false;
            openPasteGallery();
        } else {
            // StartScreen opens on top of this screen, which is not finished.
            startActivity(new Intent(StartScreen2.this, StartScreen.class));
        }
    }

    /**
     * Opens paste gallery for previously saved copy or paste
     * 
     */
    public void openPasteGallery() {
        // This relies on isCutSelected having been set before the call; from
        // checkPasteFilesAndOpen it is false.
        final Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
        intent.putExtra("isCutSelected", isCutSelected);
        intent.putExtra("title", getString(R.string.title_for_paste));
        intent.putExtra("titleKey", getString(R.string.paste_title));
        // Code 200 is the only request case handled in onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 200: {

                    // Any exception while reading the extras or starting the next screen is logged
                    // at verbose level and sent to Crashlytics; finish still runs afterwards.
                    try {
                        if (data != null) {
                            String pathObject = "";

                            pathObject = data.getStringExtra("path");

                            String licence = null;
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            final Intent intent = new Intent();



                            // Coming from the paste flow isCut is false, so PasteActivity receives
                            // the path.
                            if (isCut) {
                                intent.setClass(this, CutPhotoScreen.class);
                            } else {
                                intent.setClass(this, PasteActivity.class);
                            }
                            intent.putExtra("url", pathObject);
                            intent.putExtra("iscut", isCut);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollage);
                            startActivity(intent);

                        } else {
                            // RESULT_CANCELED goes to whichever screen started this one for a
                            // result.
                            setResult(RESULT_CANCELED);
                        }
                    } catch(final Exception e) {
                        Log.v("km", "Unable to parse data", e);
                        Crashlytics.logException(e);
                    }
                }
                break;

                default:
                    break;
            }
        }
        // This is reached for every result code and request code, so returning from the picker
        // always closes this screen.
        finish();
    }

}
