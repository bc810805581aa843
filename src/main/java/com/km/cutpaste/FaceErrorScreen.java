/*
 * Shows the source face image and the destination body image, each with a status button telling
 * whether that image failed. A replacement can be picked from CompositeGalleryScreen. Paths come
 * from intent extras, or from popular-face Category objects whose id and name are joined into a
 * path. Request code 200 replaces the source and 201 replaces the destination. Once neither error
 * flag is set, both paths and both Category objects are returned with RESULT_OK and the activity
 * finishes. An ad is shown on create and on back if one is ready.
 */
package com.km.cutpaste;

import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.dexati.adclient.AdManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.gallerywithflicker.bean.Category;
import com.km.cutpaste.utim.R;

public class FaceErrorScreen extends AppCompatActivity {
    private TextView errorText;
    private TextView correctText;
    private FloatingActionButton faceFab;
    private FloatingActionButton bodyFab;
    private AppCompatButton srcFaceButton;
    private AppCompatButton dstBodyButton;
    private AppCompatImageView srcImage;
    private AppCompatImageView destImage;
    private String srcPath;
    private String destPath;
    /**
     * True when the source face image failed. It is cleared when a replacement source is accepted
     * in onActivityResult.
     */
    private boolean faceError;
    /**
     * True when the destination body image failed. It is cleared when a replacement destination is
     * accepted.
     */
    private boolean bodyError;
    /**
     * Non-null only when the source is a popular face. It is returned alongside the path so the
     * caller receives both.
     */
    private Category srcPhoto;
    private Category destPhoto;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_error_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar was just set as the action bar, so it is non-null here. Its up arrow leads
        // to onSupportNavigateUp, which goes through onBackPressed and its ad.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            srcPath = data.getString("extra_src");
            destPath = data.getString("extra_dest");
            faceError = data.getBoolean("extra_faceError");
            bodyError = data.getBoolean("extra_bodyError");

            //Used for popular face process data
            srcPhoto = (Category) data.getSerializable("extra_popular_face_src");
            destPhoto = (Category) data.getSerializable("extra_popular_face_dst");

            // A Category overrides any plain path extra. The path is id followed directly by name
            // with no separator added, so "x/" and "y.png" give "x/y.png".
            if (srcPhoto != null)
                srcPath = srcPhoto.getId() + srcPhoto.getName();

            if (destPhoto != null)
                destPath = destPhoto.getId() + destPhoto.getName();
        }
        initViews();
        // The ad is shown only if one is already loaded. Otherwise the screen opens without it.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private void initViews() {
        this.correctText = findViewById(R.id.txt_correct);
        this.errorText = findViewById(R.id.txt_error);
        this.faceFab = findViewById(R.id.fab_face);
        this.bodyFab = findViewById(R.id.fab_body);
        this.srcImage = findViewById(R.id.image_src);
        this.destImage = findViewById(R.id.image_dest);
        this.srcFaceButton = findViewById(R.id.btn_src_face);
        this.dstBodyButton = findViewById(R.id.btn_dst_body);

        Glide.with(this).load(srcPath).into(srcImage);
        Glide.with(this).load(destPath).into(destImage);

        // A failed side gets the close icon, an unselected button and a visible change button. A
        // passing side gets the done icon, a selected button and an INVISIBLE change button, which
        // keeps its layout space.
        if (faceError) {
            faceFab.setImageResource(R.drawable.ic_face_swap_close);
            faceFab.setSelected(false);
            srcFaceButton.setVisibility(View.VISIBLE);
        } else {
            faceFab.setSelected(true);
            faceFab.setImageResource(R.drawable.ic_face_swap_done);
            srcFaceButton.setVisibility(View.INVISIBLE);
        }

        if (bodyError) {
            bodyFab.setImageResource(R.drawable.ic_face_swap_close);
            bodyFab.setSelected(false);
            dstBodyButton.setVisibility(View.VISIBLE);
        } else {
            bodyFab.setSelected(true);
            bodyFab.setImageResource(R.drawable.ic_face_swap_done);
            dstBodyButton.setVisibility(View.INVISIBLE);
        }

        // Background tint lists on these buttons are applied only from Lollipop on, so the
        // selected flag set above can switch the tint through the state list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bodyFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_face_error));
            faceFab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_face_error));
        }

        String errorGuide = getString(R.string.txt_face_error_guide);
        // The two-argument fromHtml exists only from API 24. Older devices use the deprecated
        // one-argument form.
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

    /**
     * Routes the toolbar up arrow through onBackPressed, so the ad check runs for both exits.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Both change handlers launch the same gallery setup. Only the request code differs, and
     * onActivityResult uses it to decide which side to replace.
     */
    public void onChangeFaceClick(View view) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 200);
    }

    public void onChangeBodyClick(View view) {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 201);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so both error flags keep their values.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // With null data, srcPath keeps its earlier value. If that value is non-null, it
                // still counts as a replacement and clears faceError.
                if (data != null) {
                    srcPhoto = (Category) data.getSerializableExtra("popularFace");
                    if (srcPhoto != null)
                        srcPath = srcPhoto.getId() + srcPhoto.getName();
                    else
                        srcPath = data.getStringExtra("path");
                }
                if (srcPath != null) {
                    Glide.with(this).load(srcPath).into(srcImage);
                    faceError = false;
                    // The activity finishes only when the body is also fine. For example, with
                    // both sides failed, picking a face just updates the image, and the later body
                    // pick returns both paths.
                    if (!bodyError) {
                        Intent returnData = new Intent();
                        returnData.putExtra("src", srcPath);
                        returnData.putExtra("dest", destPath);
                        returnData.putExtra("popularFaceDataSrc", srcPhoto);
                        returnData.putExtra("popularFaceDataDst", destPhoto);
                        setResult(RESULT_OK, returnData);
                        finish();
                    }
                }
            }
            if (requestCode == 201) {
                if (data != null) {
                    // Mirrors the source branch: a returned Category wins over the plain "path"
                    // string, and a null Category clears destPhoto.
                    destPhoto = (Category) data.getSerializableExtra("popularFace");
                    if (destPhoto != null)
                        destPath = destPhoto.getId() + destPhoto.getName();
                    else
                        destPath = data.getStringExtra("path");
                }
                if (destPath != null) {
                    Glide.with(this).load(destPath).into(destImage);
                    bodyError = false;
                    // Finishes only if the face side is already fine. Otherwise the activity waits
                    // for the face pick.
                    if (!faceError) {
                        Intent returnData = new Intent();
                        returnData.putExtra("src", srcPath);
                        returnData.putExtra("dest", destPath);
                        returnData.putExtra("popularFaceDataSrc", srcPhoto);
                        returnData.putExtra("popularFaceDataDst", destPhoto);
                        setResult(RESULT_OK, returnData);
                        finish();
                    }
                }
            }
        }
        // Called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // The ad is shown before the activity goes back.
        if(AdManager.isAdReady(getApplication())){
            AdManager.showAd((Context)this);
        }
        super.onBackPressed();
    }
}
