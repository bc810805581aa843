/*
 * Shows a screen where one image, named by the "image_path" intent extra, is decoded and added to
 * the shared collage session so the user can place it. The image is shrunk to fit the session's
 * canvas bounds, centered, and appended to the session's object list, and the session is flagged
 * modified and locked. The layout's sticker view draws that list and handles the gestures that
 * move the image. The back action takes the element out of the list again and frees its bitmap,
 * while Done just closes and leaves it in place. A configuration change hands the same element to
 * the new instance instead of adding a second one.
 */
package com.km.cutpaste.crazaart.addimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.crazaart.LayoutSelectionActivity;
import com.km.cutpaste.crazaart.addimage.view.StickerViewAddImageEditCollage;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.utim.R;

public class EditCollageAddImageScreen extends AppCompatActivity {

    private ImageElement addedImage;
    /**
     * Held statically, so onDestroy clears it only when it still points at this instance's view;
     * an older instance being destroyed after a newer one was created then leaves the newer view
     * in place.
     */
    private static StickerViewAddImageEditCollage stickerView = null;

    private Point screenSize;

    private String imagePath;
    private static final String logTag = "EditCollageAddImageScreen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape for canvases wider than tall, portrait otherwise
        if (CollageSession.getInstance().getCanvasBounds() != null && CollageSession.getInstance().getCanvasBounds().width() > CollageSession.getInstance().getCanvasBounds().height()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_add_image_edit_collage_screen);
        Toolbar tb = findViewById(R.id.toolbar);
        this.setSupportActionBar(tb);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setupStickerView();
        // Must be set before addImageToCollage below, which takes its decode size from it.
        screenSize = this.getScreenSize();

        imagePath = getIntent().getStringExtra("image_path");


        // After a rotation the previous instance's element is reused, because decoding and adding
        // again would put a second copy of the image into the session list.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof ImageElement) {
            addedImage = (ImageElement) retained;
        } else {
            addImageToCollage();
        }

        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private Point getScreenSize() {
        Point result = new Point();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        result.x = dm.widthPixels;
        result.y = dm.heightPixels;

        return result;
    }


    public void addImageToCollage() {

        // Half the screen width and height are passed as the target size; if decoding yields null,
        // the screen closes before anything is added to the session.
        Bitmap drawable = BitmapDecoder.loadBitmap(this, screenSize.x / 2, screenSize.y / 2, true, null, imagePath);
        if (drawable == null) {
            finish();
            return;
        }

        RectF canvas_bounds = CollageSession.getInstance().getCanvasBounds();

        addedImage = new ImageElement(drawable, getResources());


        // Shrink the image to fit inside the canvas while keeping its aspect ratio, and center it
        RectF rect = fitInside(new RectF(0, 0, drawable.getWidth(), drawable.getHeight()), canvas_bounds);
        // The sticker view only selects, reads and transforms image elements with keep-ratio set,
        // so this flag is what makes the new image movable.
        addedImage.setKeepRatio(true);
        addedImage.placeInRect(getResources(), rect);
        // Appending puts the image last in the list, so it is drawn after, and hit-tested before,
        // every earlier object.
        CollageSession.getInstance().getObjects().add(addedImage);
        CollageSession.getInstance().setModified(true);
        CollageSession.getInstance().setLocked(true);

    }

    /**
     * Scales rect in place to fit the container keeping its aspect ratio, then centers it.
     * Example: 2000x1000 in 800x600 gives ratio 0.5, width 800, height 400, which fits. For
     * 500x2000 the height from full width would be 3200, so it uses height 600 and width
     * 600*0.25=150. A rect that already fits keeps its size and is only centered.
     */
    private RectF fitInside(RectF rect, RectF container) {
        if (rect.width() > container.width() || rect.height() > container.height()) {
            float rych = (float) rect.height() / (float) rect.width();
            float scale = container.width();
            float height = scale * rych;
            if (height > container.height()) {
                rych = (float) rect.width() / (float) rect.height();
                height = container.height();
                scale = height * rych;
            }
            rect.set(0, 0, scale, height);
        }

        // This centers correctly only because rect starts at the origin, so centerX and centerY
        // are half its width and height.
        rect.offsetTo(container.centerX() - rect.centerX(), container.centerY() - rect.centerY());
        return rect;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The static reference may already have been cleared by onDestroy.
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    private void setupStickerView() {
        stickerView = findViewById(R.id.sticker);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        stickerView.invalidate();

        ViewTreeObserver viewTreeObserver = stickerView.getViewTreeObserver();

        // The listener removes itself on the first call, so it redraws once, after the view has
        // its laid-out size.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                stickerView.invalidate();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-OK results are handled here, and the request code is not checked.
        if (resultCode != Activity.RESULT_OK) {
            try {
                setResult(Activity.RESULT_CANCELED);
            } catch (Exception e) {
                Log.v(logTag, "Error on OnActivityResult", e);
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Null only when decoding failed, which finished the activity before anything was added.
        if (addedImage != null) {
            CollageSession.getInstance().getObjects().remove(addedImage);
            // Safe to recycle here because the element has just been removed, so the view will not
            // draw it again.
            addedImage.getBitmap().recycle();
        }

        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return addedImage;
    }

    @Override
    protected void onDestroy() {
        if (stickerView == findViewById(R.id.sticker)) {
            stickerView = null;
        }
        super.onDestroy();
    }

    public void cropImage(View view) {
        Intent layoutSelection = new Intent(EditCollageAddImageScreen.this, LayoutSelectionActivity.class);
        // Any result of this request reaches onActivityResult above.
        startActivityForResult(layoutSelection, 1001);

    }

    /**
     * Unlike the back path, this leaves the added element in the session.
     */
    public void onClickDone(View view) {
        finish();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }
}
