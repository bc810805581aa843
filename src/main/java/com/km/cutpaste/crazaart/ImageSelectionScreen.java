/*
 * Lets the user pick a cut-out image to fill the first selectable slot of the current collage
 * style. The image can come from a grid of saved PNG cut-outs, from the camera or from the
 * gallery. loadTemplate finds that slot when the screen is created and previews its current image,
 * and onResume rebuilds the grid on a background task each time the screen returns. Camera and
 * gallery picks pass through AICutActivity first. Its result, like a grid tap, is written into the
 * slot by saveSelectedImage, which stores the updated style in CollageSession. With isFromCrazart
 * the path goes back to the caller as mTrimmedPath; otherwise EditCollageScreen opens with the
 * updated style.
 */
package com.km.cutpaste.crazaart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.advanceedit.CutPhotoAdapter;
import com.km.cutpaste.advanceedit.OnImageSelectedListener;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.EditCollageScreen;
import com.km.cutpaste.crazaart.jsonutil.ImageObjectTemplate;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ImageSelectionScreen extends AppCompatActivity {

    private static final String LOG_TAG = ImageSelectionScreen.class.getSimpleName();
    private ProgressDialog loadingDialog;
    /**
     * First selectable element of the style, or null when the style has none; saveSelectedImage
     * edits this object in place, so loadTemplate must have set it before any selection is
     * handled.
     */
    ImageObjectTemplate templateObject;
    private AppCompatImageView previewImage;
    /**
     * Replaced by a fresh list on the worker thread on every load and read afterwards in
     * onPostExecute.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private RecyclerView imageList;
    /**
     * Vertical scroll distance in pixels, per scroll callback, above which image loading is paused
     * during fast flings.
     */
    private int scrollThreshold = 30;
    /**
     * Passed to both the GridLayoutManager and the adapter so both agree on the column count.
     */
    private int gridColumns = 2;
    private boolean fromCrazart;
    private AppRequestManager requestManager;
    /**
     * Request codes let onActivityResult tell the gallery, AI cut and edit results apart; the
     * camera uses the literal 140 instead.
     */
    private final int galleryRequestCode = 326;
    /**
     * Cut-out path returned by AICutActivity, kept so the edit-result branch can reuse it later.
     */
    private String selectedImagePath;
    private final int aiCutRequestCode = 583;
    private final int editRequestCode = 243;
    /**
     * Set by createImageFile before the camera starts and read when it returns, because the camera
     * writes into that file rather than returning a path.
     */
    private String cameraImagePath;

    static {
        // Allows vector drawable resources in compat image views on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Position of templateObject in the style's element list; saveSelectedImage writes the edited
     * element back at this index.
     */
    int selectedIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselectionscreen);
        // One request manager shared by the grid adapter and the scroll listener, so pausing it
        // pauses every thumbnail load in the grid.
        requestManager = GlideUtils.with(this);
        fromCrazart = getIntent().getBooleanExtra("isFromCrazart", false);
        // Must follow setContentView because it looks up the preview image view.
        loadTemplate();
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        // The banner loads only once the launch count has reached the ad threshold and no in-app
        // purchase exists; otherwise it is hidden and ui_container is pinned to the parent's
        // bottom to take its space.
        if (MainActivity.launchCount >= AdManager.adLaunchThreshold && !MainActivity.isIapPurchased) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.ui_container).getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    /**
     * Takes the style from CollageSession, falling back to the template_style extra, and scans its
     * elements in order. For example, elements [fixed, selectable, selectable] give selectedIndex
     * 1; if none is selectable, templateObject ends as null and the preview stays blank.
     */
    private void loadTemplate() {
        previewImage = findViewById(R.id.imageview_swap_image);

        TemplateStyle style = CollageSession.getInstance().getCurrentStyle();
        if (style == null) {
            style = (TemplateStyle) getIntent().getParcelableExtra("template_style");
        }

        for (int i = 0; i < style.getElements().size(); i++) {
            templateObject = style.getElements().get(i);
            if (templateObject.isSelectable()) {
                selectedIndex=i;
                break;
            } else {
                // Resetting here means a null after the loop signals that no selectable element
                // was found.
                templateObject = null;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        if (templateObject!=null && templateObject.getImagePath() != null && templateObject.getImagePath().contains("file://")) {
            Bitmap bitmap = BitmapFactory.decodeFile(templateObject.getImagePath().replace("file://", ""), options);
            previewImage.setImageBitmap(bitmap);
        } else if (templateObject!=null && templateObject.getImagePath() != null) {
            try (InputStream in = getAssets().open(templateObject.getImagePath())) {
                Bitmap image = BitmapFactory.decodeStream(in);
                previewImage.setImageBitmap(image);
            } catch (IOException e) {
                // A missing or unreadable asset is logged and reported, and the preview is left
                // unchanged.
                Log.v(LOG_TAG, "Error on initView", e);
                Crashlytics.logException(e);
            }
        }
    }

    private TemplateStyle saveSelectedImage(String imagePath) {
        if (templateObject != null) {
            templateObject.setImagePath("file://" + imagePath);
        } else {
            return null;
        }

        TemplateStyle style = CollageSession.getInstance().getCurrentStyle();
        if (style != null && style.getElements() != null && style.getElements().size() > 0) {
            // Replaces the entry by position, so whichever style list is used here ends up holding
            // the edited element.
            style.getElements().set(selectedIndex, templateObject);
            CollageSession.getInstance().setCurrentStyle(style);

        } else {
            style = (TemplateStyle) getIntent().getParcelableExtra("template_style");
            style.getElements().set(selectedIndex, templateObject);
            CollageSession.getInstance().setCurrentStyle(style);
        }
        return style;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that PNGs added to the cut directory while another screen
        // was open appear in the grid.
        loadImageList();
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
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog on the UI thread, lists PNG files from EditorConfig.cutDir on a
     * worker, then shows either the grid or the empty message. THREAD_POOL_EXECUTOR keeps this
     * task from queueing behind other AsyncTasks on the default serial executor.
     */
    public void loadImageList() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new ProgressDialog(ImageSelectionScreen.this);
                loadingDialog.setMessage(getString(R.string.label_loading));
                loadingDialog.show();
            }

            @Override
            protected Void doInBackground(Void[] params) {
                imagePaths = new ArrayList<String>();
                File cutdir = new File(EditorConfig.cutDir);
                if (cutdir.exists()) {
                    File[] files = cutdir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Lower-casing the name lets .PNG and .png both match.
                            return name.toLowerCase().endsWith(".png");
                        }
                    });
                    // listFiles returns null when the directory cannot be read; the list then
                    // stays empty and the empty message is shown.
                    if (files == null) {
                        return null;
                    }
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Comparing f2 to f1 reverses the order: files modified at 200 and 100
                            // sort as 200 first.
                            return Long.valueOf(f2.lastModified()).compareTo(
                                    f1.lastModified());
                        }
                    });
                    for (File img : files) {
                        imagePaths.add(img.getAbsolutePath());
                    }
                    gridColumns = 2;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                imageList = findViewById(R.id.list);
                imageList.setHasFixedSize(true);
                // An empty list hides the grid and shows txtEmpty instead.
                if (imagePaths != null && imagePaths.size() > 0) {
                    imageList.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtEmpty).setVisibility(View.GONE);
                    imageList.setLayoutManager(
                            new GridLayoutManager(ImageSelectionScreen.this, gridColumns));
                    showImageGrid(imagePaths);
                } else {
                    imageList.setVisibility(View.GONE);
                    findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
                }
                imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // For example, a callback with dy 45 exceeds 30 and pauses loading, while
                        // dy 10 resumes it if the network is up.
                        if (Math.abs(dy) > scrollThreshold) {
                            requestManager.pauseRequests();
                        } else {
                            resumeImageRequests();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Loading resumes when scrolling stops, even if the last movement was a
                        // large one.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            resumeImageRequests();
                        }
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds the adapter around the given paths. A tap either returns the path to the caller or
     * opens the editor, depending on fromCrazart.
     */
    private void showImageGrid(ArrayList<String> images) {
        if (images != null) {
            CutPhotoAdapter grid = new CutPhotoAdapter(ImageSelectionScreen.this, requestManager, images, gridColumns);
            imageList.setAdapter(grid);
            grid.setOnItemClickListener(new OnImageSelectedListener() {
                @Override
                public void onImageSelected(String imagePath) {
                    if (fromCrazart) {
                        saveSelectedImage(imagePath);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mTrimmedPath", imagePath);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        openEditor(imagePath);
                    }

                }
            });

        }
    }

    private void openEditor(String imagePath) {
        TemplateStyle templateStyle = saveSelectedImage(imagePath);
        Intent intent = new Intent(this, EditCollageScreen.class);
        intent.putExtra("template_style", templateStyle);
        startActivity(intent);
        finish();
    }

    /**
     * Leaves requests paused while no network connection is reported.
     */
    private void resumeImageRequests() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        requestManager.resumeRequests();
    }

    public void onClickCamera(View view) {
        openCamera();
    }

    public void onClickGallery(View view) {
        openGallery();
    }

    /**
     * Runs only when some app can handle the capture intent. The output file is shared through
     * FileProvider under the packageName.fileprovider authority, and the read and write grants let
     * the camera app write into it.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.v(LOG_TAG, "Error on ClickCamera", ex);
                // Error occurred while creating the File
                Crashlytics.logException(ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The result arrives under request code 140, and the image itself is found through
                // cameraImagePath.
                startActivityForResult(takePictureIntent, 140);
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
        intent.putExtra("isCutSelected", true);
        intent.putExtra("isAiCutSelected",true);
        intent.putExtra("show_cut_option", true);
        startActivityForResult(intent, galleryRequestCode);//galleryrequest code
    }

    /**
     * The file name starts with Photo_ and the yyyyMMdd_HHmmss time, createTempFile then adds a
     * random part, and the name ends in .jpg; the file is placed in the public DCIM directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)/* directory */);
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case galleryRequestCode:
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            openAiCut(path);
                        }
                    }
                    break;
                case 140:
                    if (resultCode == Activity.RESULT_OK) {
                        if (!TextUtils.isEmpty(cameraImagePath)) {
                            openAiCut(cameraImagePath);
                        }
                    }
                    break;
                case editRequestCode:
                    if (resultCode == Activity.RESULT_OK) {
                        if (this.fromCrazart) {
                            saveSelectedImage(selectedImagePath);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("mTrimmedPath", selectedImagePath);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            openEditor(selectedImagePath);
                        }
                    }
                    break;
                case aiCutRequestCode:
                    if (resultCode == Activity.RESULT_OK) {
                        // Stored here so that a later editRequestCode result can reuse the same
                        // path.
                        selectedImagePath = data.getStringExtra("path");
                        if (this.fromCrazart) {
                            saveSelectedImage(selectedImagePath);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("mTrimmedPath", selectedImagePath);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            openEditor(selectedImagePath);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Opens AICutActivity with the source image in url and flags asking it to return a result,
     * which comes back under aiCutRequestCode.
     */
    private void openAiCut(String path) {
        Intent returnIntent = new Intent(this,AICutActivity.class);
        returnIntent.putExtra("result_return",true);
        returnIntent.putExtra("launchFromCrazart",true);
        returnIntent.putExtra("iscut",true);
        returnIntent.putExtra("url",path);
        startActivityForResult(returnIntent,aiCutRequestCode);

    }

}
