/*
 * Lets the user choose a face image (request code 200) and a body image (request code 201) through
 * CompositeGalleryScreen, then starts FaceSwapScreen with both. Each result becomes a path: the
 * gallery's "path" extra, or the id and name of a returned popular-face Category. The path is
 * previewed through Glide and saved across recreation. The swap button is enabled only once both
 * paths are set, whether by a new result or by restored state. The activity also shows a banner or
 * interstitial ads and may start a background info load at launch.
 */
package com.km.cutpaste.facecrop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.gallerywithflicker.bean.Category;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.AicutInfoLoader;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.userdata.UserData;

public class FaceImageSelectionScreen extends AppCompatActivity {

    /**
     * srcPath and dstPath are null until the matching result arrives or a saved state is restored.
     */
    private String srcPath;
    private String dstPath;
    /**
     * These stay null when the user picks an ordinary image; they are passed on to FaceSwapScreen
     * either way.
     */
    private Category popularFaceDst;
    private Category popularFaceSrc;

    private AppCompatImageView srcImageView;
    private AppCompatImageView dstImageView;
    private AppCompatButton swapButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_image_selection_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reportLaunch();

        srcImageView = findViewById(R.id.image_src);
        dstImageView = findViewById(R.id.image_dest);
        swapButton = findViewById(R.id.btn_swap);
        // Grey and disabled until both paths exist; onRestoreInstanceState and onActivityResult
        // switch it to the accent colour.
        swapButton.setEnabled(false);
        swapButton.setBackgroundColor(getResources().getColor(R.color.color_grey_home));

        FrameLayout adFrameLayout = findViewById(R.id.adView);
        // The banner is loaded only after enough launches and without a purchase. Otherwise the ad
        // frame is hidden and the image container gets layout weight 3 so it takes the freed
        // space.
        if (MainActivity.launchCount >= AdManager.bannerLaunchThreshold && !MainActivity.isIapPurchased) {
            AdBannerLoader.loadBanner(adFrameLayout, this);
        } else {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
            adFrameLayout.setVisibility(View.GONE);
            findViewById(R.id.image_placeholder_container).setLayoutParams(param);
        }
        if (AdManager.isInterstitialReady(this.getApplication())) {
            AdManager.showInterstitial(this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends the same extras as onChangeBodyClick; only the request code differs, and
     * onActivityResult uses it to decide which slot the result fills.
     */
    public void onChangeFaceClick(View view) {
        Intent intent = new Intent(FaceImageSelectionScreen.this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 200);
    }

    public void onChangeBodyClick(View view) {
        Intent intent = new Intent(FaceImageSelectionScreen.this, CompositeGalleryScreen.class);
        intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(intent, 201);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Keys exist only for paths that were non-null when saved. Hiding the add-text placeholder
        // and reloading the preview matches what onActivityResult does for a fresh pick.
        if (savedInstanceState.getString("SRC_IMG") != null) {
            srcPath = savedInstanceState.getString("SRC_IMG");
            findViewById(R.id.button_add_text_1).setVisibility(View.GONE);
            loadImage(srcPath, srcImageView);
        }

        if (savedInstanceState.getString("DST_IMG") != null) {
            dstPath = savedInstanceState.getString("DST_IMG");
            findViewById(R.id.button_add_text_2).setVisibility(View.GONE);
            loadImage(dstPath, dstImageView);
        }

        if (srcPath != null && dstPath != null) {
            swapButton.setEnabled(true);
            swapButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Null paths are left out so that restore can tell an unset slot by a missing key.
        if (srcPath != null) {
            savedInstanceState.putString("SRC_IMG", srcPath);
        }
        if (dstPath != null) {
            savedInstanceState.putString("DST_IMG", dstPath);
        }
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave both slots unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                popularFaceSrc = (Category) data.getSerializableExtra("popularFace");
                if (popularFaceSrc!=null){
                    // The popular-face id and name are joined into one string, which becomes the
                    // value passed to FaceSwapScreen as src.
                    srcPath = popularFaceSrc.getId()+popularFaceSrc.getName();
                }else {
                    srcPath = data.getStringExtra("path");
                }
                if (srcPath != null) {
                    findViewById(R.id.button_add_text_1).setVisibility(View.GONE);
                    loadImage(srcPath, srcImageView);
                }

                if (srcPath != null && dstPath != null) {
                    swapButton.setEnabled(true);
                    swapButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
            }
            if (requestCode == 201) {
                popularFaceDst = (Category) data.getSerializableExtra("popularFace");
                if (popularFaceDst!=null){
                    dstPath = popularFaceDst.getId()+popularFaceDst.getName();
                }else {
                    dstPath = data.getStringExtra("path");
                }
                if (dstPath != null) {
                    findViewById(R.id.button_add_text_2).setVisibility(View.GONE);
                    loadImage(dstPath, dstImageView);
                }

                if (srcPath != null && dstPath != null) {
                    swapButton.setEnabled(true);
                    swapButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
            }
        }
        // The superclass runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);


    }

    private void loadImage(String path, ImageView imageView) {
        // Skipping both the disk and memory caches makes each call read the image again rather
        // than reuse an earlier decode.
        GlideUtils.with(this).load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_loader_01)
                .into(imageView);
    }


    private void reportLaunch() {
        UserData userData = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.faceSwapFile);
        // daysGap is in milliseconds since the last stored enable date.
        long daysGap = System.currentTimeMillis() - PreferenceHelper.getLastAiCutEnableDate(this);
        // Reload when nothing is stored or more than three days have passed
        if ((userData == null || daysGap > 259200000L) && NetworkUtils2.isNetworkAvailable(this)) {
            // Runs on the thread-pool executor rather than AsyncTask's default serial executor, so
            // it does not wait behind other tasks.
            new AicutInfoLoader(this, new AicutInfoLoader.AicutInfoListener() {
                @Override
                public void onInfoLoaded(UserData userData) {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://ads.example/adserver/api/2/cutpastephotoslaunch");
        }
    }

    public void onFaceSwapClick(View view) {
        // Both slots must be filled; otherwise a toast asks for both images and nothing is
        // started.
        if (dstPath != null && srcPath != null) {
            Intent intent = new Intent(FaceImageSelectionScreen.this, FaceSwapScreen.class);
            intent.putExtra("src", srcPath);
            intent.putExtra("destination", dstPath);
            intent.putExtra("popularFaceDataSrc",popularFaceSrc);
            intent.putExtra("popularFaceDataDst",popularFaceDst);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Please select both images", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up arrow calls onBackPressed through onSupportNavigateUp, so it also gets
        // this interstitial before leaving.
        if (AdManager.isInterstitialReady(this.getApplication())) {
            AdManager.showInterstitial(this);
        }
        super.onBackPressed();
    }
}
