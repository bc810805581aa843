/*
 * Hosts the crop screen. onCreate reads orientation, styling and the source image from the
 * launching intent, adds a CropFragment on a fresh start, and themes the top bar and shape
 * buttons. attachCropper stores the fragment and feeds it sourceUri. From then on every click
 * handler edits the shared cropConfig and pushes it to the fragment with applyConfig. Gallery
 * picks arrive in onActivityResult and may first go through a storage permission request. The
 * activity ends with RESULT_OK through the CropListener callback finishWithResult.
 */
package com.km.cropperlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.dexati.adclient.AdManager;
import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;
import com.km.cutpaste.utim.R;

public class CropperLibMainActivity extends AppCompatActivity implements CropListener {

    /**
     * Request codes: 200 tags the gallery pick result, 201 the storage permission asked for after
     * a pick, and 2011 the permission request whose grant starts the picker.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int PERM_REQ_CODE_PICK_PHOTO_FROM_GALLERY = 201;
    private static final int PERM_REQ_CODE_PICK_PHOTO_FROM_CAMERA_AND_GALLERY = 2011;

    private CropFragment cropper;
    /**
     * Current crop settings. The shape and ratio handlers edit it in place, and applyCropConfig
     * replaces it with another object.
     */
    private CropConfig cropConfig = new CropConfig();
    /**
     * Both start at 1; applyCropConfig overwrites them from the ASPECT_WIDTH and ASPECT_HEIGHT
     * extras.
     */
    private int aspectWidth = 1, aspectHeight = 1;
    RelativeLayout topBarContainer;
    /**
     * Image to crop. It starts as the intent's data and later holds a gallery pick while the read
     * permission is requested.
     */
    private Uri sourceUri;
    private int rectIcon, ovalIcon, rotateIcon, buttonBackground, topBarColor,doneIcon,backIcon;
    private String cropperRatio;
    private boolean rectShape, ovalShape;
    private String titleText;


    private TextView titleView;
    private AppCompatImageView rectImageView,ovalImageView,rotateImageView,backButton,doneButton;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Saves the fragment and loads sourceUri into it. cropper is null until this runs, so
     * applyCropConfig, onPostCreate and every click handler depend on it having been called.
     */
    public void attachCropper(CropFragment cropFragment) {
        cropper = cropFragment;
        cropper.setImageUri(sourceUri);
    }

    /**
     * Takes the given config object as this activity's own, so later shape and ratio clicks change
     * the same instance the fragment received. A locked ratio also hides the ratio bar, since the
     * user may no longer change it.
     */
    public void applyCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
        aspectWidth = getIntent().getIntExtra("ASPECT_WIDTH", 1);
        aspectHeight = getIntent().getIntExtra("ASPECT_HEIGHT", 1);
        // Both extras default to 1, so the fixed ratio applies when either is changed. For
        // example, 4 and 3 or 2 and 1 lock the ratio; 1 and 1 falls through to the ratio string.
        if (aspectWidth != 1 || aspectHeight != 1) {
            findViewById(R.id.layout_ratio).setVisibility(View.GONE);
            this.cropConfig.ratioLocked = true;
            this.cropConfig.aspectRatio = new Pair<>(aspectWidth, aspectHeight);
            cropper.applyConfig(this.cropConfig);
        } else {
            // Read only when no numeric aspect extras were given. A null string leaves the ratio
            // bar visible and the config untouched.
            cropperRatio = getIntent().getStringExtra("extra_cropper_ratio");
            if (cropperRatio != null) {
                findViewById(R.id.layout_ratio).setVisibility(View.GONE);
                this.cropConfig.ratioLocked = true;
                // An unrecognized string keeps ratioLocked true with whatever aspectRatio the
                // config already held, which is 1:1 for a fresh CropConfig.
                switch (cropperRatio) {
                    case "1:1":
                        this.cropConfig.aspectRatio = new Pair<>(1, 1);
                        break;
                    case "4:3":
                        this.cropConfig.aspectRatio = new Pair<>(4, 3);
                        break;
                    case "16:9":
                        this.cropConfig.aspectRatio = new Pair<>(16, 9);
                        break;
                    case "9:16":
                        this.cropConfig.aspectRatio = new Pair<>(9, 16);
                        break;
                    case "FREE":
                        this.cropConfig.ratioLocked = false;
                        break;
                }
                cropper.applyConfig(this.cropConfig);
            }
        }
        // If both shape extras are true, the rectangle branch wins and the config's shape is left
        // as is. With neither extra set, both shape buttons are hidden.
        rectShape = getIntent().getBooleanExtra("extra_cropper_rect",false);
        ovalShape = getIntent().getBooleanExtra("extra_cropper_oval",false);

        if (rectShape) {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.VISIBLE);
            findViewById(R.id.imgView_oval).setVisibility(View.GONE);
        } else if (ovalShape) {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
            findViewById(R.id.imgView_oval).setVisibility(View.VISIBLE);
            // Only the oval case changes the shape and reapplies the config; the rectangle case
            // relies on the existing shape, RECTANGLE by default.
            this.cropConfig.shape = CropImageView.CropShape.OVAL;
            cropper.applyConfig(this.cropConfig);
        }else{
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
            findViewById(R.id.imgView_oval).setVisibility(View.GONE);
        }
    }

    /**
     * Requesting an orientation different from the current one can make the system recreate the
     * activity.
     */
    public static void setLandscapeOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("IS_LANDSCAPE", false)) {
            setLandscapeOrientation(this);
        }
        setContentView(R.layout.cropper_activity);

        // Each extra falls back to a bundled drawable, color or null title, so callers pass only
        // what they override. The keys are the literal strings shown, spaces included.
        sourceUri = getIntent().getData();
        rectIcon = getIntent().getIntExtra("icon for shape rectangle", R.drawable.ic_reactangle);
        ovalIcon = getIntent().getIntExtra("icon for shape oval", R.drawable.ic_oval);
        rotateIcon = getIntent().getIntExtra("icon for shape rotate", R.drawable.ic_rotate);
        buttonBackground = getIntent().getIntExtra("background color for shape", R.drawable.cropper_lib_selector_main_button);
        titleText = getIntent().getStringExtra("title name");
        doneIcon = getIntent().getIntExtra("icon for done button", R.drawable.cropper_lib_ic_done);
        backIcon = getIntent().getIntExtra("icon for back button", R.drawable.cropper_lib_ic_back);
        // The default is resolved to a color int, the same form a caller passes in this extra.
        topBarColor = getIntent().getIntExtra("top bar background", getResources().getColor(R.color.uppar_background));

        // On recreation the fragment manager restores the fragment it already holds, so a new one
        // is added only on a fresh start.
        if (savedInstanceState == null)
            showCropFragment(CropMode.CUSTOM);
        titleView = findViewById(R.id.txtTitle);
        rectImageView = findViewById(R.id.imgView_shape_rectangle);
        ovalImageView = findViewById(R.id.imgView_oval);
        rotateImageView = findViewById(R.id.imgView_rotate);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
        topBarContainer = findViewById(R.id.topbar_container);

        topBarContainer.setBackgroundColor(topBarColor);

        rectImageView.setBackgroundResource(buttonBackground);
        rectImageView.setImageResource(rectIcon);

        ovalImageView.setBackgroundResource(buttonBackground);
        ovalImageView.setImageResource(ovalIcon);

        rotateImageView.setBackgroundResource(buttonBackground);
        rotateImageView.setImageResource(rotateIcon);

        doneButton.setImageResource(doneIcon);
        backButton.setImageResource(backIcon);

        // Without a title extra, the layout's own text stays.
        if(titleText!=null){
            titleView.setText(titleText);
        }

        ((TextView) findViewById(R.id.textview_free_size)).setBackgroundResource(R.drawable.bg_roundrect);
        // Starts unlocked, matching the free-size button that was just highlighted.
        cropConfig.ratioLocked = false;
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, by which point the fragment transaction committed in
        // onCreate has executed; cropper must already be attached here.
        cropper.initCropView();
    }

    /**
     * Only starts the crop; the activity closes later, in the finishWithResult callback.
     */
    public void onClickCropDone(View v){
        cropper.cropImage();
    }
    public void onClickBackButton(View v){
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd(this);
        }
        finish();
        // finish() only schedules the end of the activity, so cancelCrop still reaches a live
        // fragment right after it.
        cropper.cancelCrop();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd(this);
        }
        super.onBackPressed();
    }

    /**
     * requestPermissions is an Activity method added in API 23; the NewApi suppression lets lint
     * accept the call without a version check.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            // Results other than RESULT_OK, such as a cancelled pick, are ignored and the current
            // image stays.
            if (resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(CropperLibMainActivity.this, data);
                // If reading the picked URI needs READ_EXTERNAL_STORAGE, the URI waits in
                // sourceUri until onRequestPermissionsResult sees a grant. Otherwise it goes
                // straight to the fragment.
                boolean requirePermissions = CropImage.isReadExternalStoragePermissionsRequired(CropperLibMainActivity.this, imageUri);
                if (requirePermissions) {
                    sourceUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERM_REQ_CODE_PICK_PHOTO_FROM_GALLERY);
                } else {
                    cropper.setImageUri(imageUri);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERM_REQ_CODE_PICK_PHOTO_FROM_CAMERA_AND_GALLERY) {
            // An empty grantResults array, which an interrupted request returns, counts as a
            // denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(CropperLibMainActivity.this);
            } else {
                Toast.makeText(CropperLibMainActivity.this, getString(R.string.cancelling_required_permissions_are_not_granted), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == PERM_REQ_CODE_PICK_PHOTO_FROM_GALLERY) {
            // The URI parked in onActivityResult is loaded only on a grant. A denial leaves the
            // fragment's current image in place.
            if (sourceUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropper.setImageUri(sourceUri);
            } else {
                Toast.makeText(CropperLibMainActivity.this, getString(R.string.cancelling_required_permissions_are_not_granted), Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Shape handlers change the shared config and reapply all of it, so the current ratio settings
     * are sent again along with the new shape.
     */
    public void onClickShapeOval(View v){
        cropConfig.shape = CropImageView.CropShape.OVAL;
        cropper.applyConfig(cropConfig);
    }

    public void onClickRotate(View v){

        cropper.rotateImage();
    }

    public void onClickShapeRectangle(View v){
        cropConfig.shape = CropImageView.CropShape.RECTANGLE;
        cropper.applyConfig(cropConfig);
    }

    /**
     * Shared handler for the five ratio buttons. It clears every highlight, locks the ratio, then
     * highlights the tapped button and sets its ratio; free size unlocks instead. An unknown view
     * id leaves all buttons unhighlighted and locks to the previous aspectRatio. For example,
     * tapping 16:9 sends ratioLocked true with 16 by 9. Tapping free size afterwards keeps 16 by 9
     * stored but unlocked.
     */
    public void onClick(View v) {
        int viewId = v.getId();

        resetRatioHighlights();
        this.cropConfig.ratioLocked = true;

        if (viewId == R.id.textview_onebyone) {
            ((TextView) findViewById(R.id.textview_onebyone)).setBackgroundResource(R.drawable.bg_roundrect);
            this.cropConfig.aspectRatio = new Pair<>(1, 1);
        } else if (viewId == R.id.textview_foutbythree) {
            ((TextView) findViewById(R.id.textview_foutbythree)).setBackgroundResource(R.drawable.bg_roundrect);
            this.cropConfig.aspectRatio = new Pair<>(4, 3);
        } else if (viewId == R.id.textview_free_size) {
            ((TextView) findViewById(R.id.textview_free_size)).setBackgroundResource(R.drawable.bg_roundrect);
            this.cropConfig.ratioLocked = false;
        } else if (viewId == R.id.textview_sixtinbynine) {
            ((TextView) findViewById(R.id.textview_sixtinbynine)).setBackgroundResource(R.drawable.bg_roundrect);
            this.cropConfig.aspectRatio = new Pair<>(16, 9);
        } else if (viewId == R.id.textview_ninebysixtin) {
            ((TextView) findViewById(R.id.textview_ninebysixtin)).setBackgroundResource(R.drawable.bg_roundrect);
            this.cropConfig.aspectRatio = new Pair<>(9, 16);
        }

        cropper.applyConfig(this.cropConfig);
    }

    /**
     * replace empties container1 first, so it holds at most one crop fragment. The listener is
     * attached before the commit so it is in place when the fragment starts.
     */
    private void showCropFragment(CropMode mode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CropFragment f = CropFragment.newInstance(mode);
        f.setCropListener((CropListener) this);
        fragmentManager.beginTransaction()
                .replace(R.id.container1, f)
                .commit();
    }

    /**
     * A transparent background color replaces the rounded-rect drawable, which is how a button
     * loses its highlight.
     */
    private void resetRatioHighlights() {
        ((TextView) findViewById(R.id.textview_onebyone)).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_foutbythree)).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_free_size)).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_sixtinbynine)).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.textview_ninebysixtin)).setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public void finishWithResult() {
        // Returns RESULT_OK without a data intent.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
