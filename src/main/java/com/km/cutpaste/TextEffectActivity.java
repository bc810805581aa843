/*
 * Turns a photo into a picture drawn with the user's text. A background task decodes the image at
 * "editimagepath" and lays randomly sized text segments onto a blank bitmap of the same size, in
 * rows that alternate direction. It then draws the photo, or its black-white copy, with SRC_IN so
 * the image shows only through the letters. The result goes to StickerViewTextEffect through a
 * TextureDrawable, and BackgroundFragment previews and confirms textures for that view. Rendering
 * waits for the first layout, and saving snapshots the view before opening ShareActivity.
 */
package com.km.cutpaste;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.collage.BackgroundFragment;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.texteffect.StickerViewTextEffect;
import com.km.cutpaste.texteffect.TextureDrawable;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.BitmapUtil;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TextEffectActivity extends AppCompatActivity implements BackgroundFragment.BackgroundListener, SaveImageTask.OnImageSavedListener {
    private static final String TAG = "TextEffectActivity";
    /**
     * When true the colour photo is drawn through the text, otherwise the black-white copy; it is
     * set true in onCreate and flipped by each text-colour click.
     */
    private boolean useTextColor;
    private FragmentManager fragmentManager;
    private BackgroundFragment backgroundFragment;
    /**
     * Resource id of the last confirmed texture, which is reapplied when the fragment closes; it
     * is 0 until a texture is confirmed and after a custom bitmap is chosen.
     */
    private int textureIndex;
    /**
     * Holds the decoded photo while rendering, so drawSegment samples colours from it, then is
     * replaced by the rendered text image in onPostExecute.
     */
    private Bitmap sourceBitmap;
    private Paint clearPaint;
    private Paint textPaint;
    private Bitmap blackWhiteBitmap;
    private int screenWidth;
    private int screenHeight;
    /**
     * Direction of the current row: true while segments go left to right, false while they go
     * right to left.
     */
    private boolean forward = true;
    private float cursorY;
    private float cursorX;
    /**
     * Segments drawn in the current render; forward rows step the cursor by the width of the last
     * one.
     */
    private List<RectF> segments;
    private String text = "";
    private Canvas canvas;
    private StickerViewTextEffect textEffectView;
    private String imagePath;
    private TextureDrawable textureDrawable;
    private Paint fillPaint;
    private ProgressDialog progressDialog;
    /**
     * Passed to addSegment and rerolled to a value from 25 to 40 at the end of every forward row.
     */
    private int fontSize = 15;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_effect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        text = PreferenceHelper.getTextEffectName(this);
        textEffectView = findViewById(R.id.view_text_effect);
        imagePath = getIntent().getStringExtra("editimagepath");
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        fragmentManager = getSupportFragmentManager();
        backgroundFragment = new BackgroundFragment();
        useTextColor = true;


         // Rendering needs the view's width, which is 0 before layout, so it waits for the first
         // layout; the listener removes itself so this path renders only once.
         textEffectView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        textEffectView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        renderText();
                    }
                });
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private void renderText() {

        new AsyncTask<Void, Void, Bitmap>() {

            // The view width is read from the worker thread; the annotation silences the lint
            // check for that call.
            @SuppressLint("WrongThread")
            @Override
            protected Bitmap doInBackground(Void... voids) {

                sourceBitmap = BitmapDecoder.loadBitmap(TextEffectActivity.this, screenWidth, screenHeight,
                        false, null, imagePath);

                // The view width is passed as both target width and height.
                sourceBitmap = BitmapScaler.scale(sourceBitmap, textEffectView.getWidth(), textEffectView.getWidth(), BitmapScaler.ScaleMode.FIT);
                // Null if the conversion runs out of memory; see toBlackWhite.
                blackWhiteBitmap = toBlackWhite(sourceBitmap);
                Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                initDrawing(resultBitmap);
                fillRows();

                // If the black-white copy is missing while colour is off, no image is drawn and
                // the text keeps its sampled colours.
                if(useTextColor) {
                    // The canvas is created at the size of sourceBitmap, so both offsets are 0: a
                    // 1080×810 image gives 540 - 540 and 405 - 405. SRC_IN keeps the alpha of the
                    // text pixels already drawn.
                    canvas.drawBitmap(sourceBitmap, canvas.getWidth() / 2 - sourceBitmap.getWidth() / 2, canvas.getHeight() / 2 - sourceBitmap.getHeight() / 2, clearPaint);
                } else if (blackWhiteBitmap != null) {
                    canvas.drawBitmap(blackWhiteBitmap, canvas.getWidth() / 2 - sourceBitmap.getWidth() / 2, canvas.getHeight() / 2 - sourceBitmap.getHeight() / 2, clearPaint);
                }
                return resultBitmap;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not cancelable, so the user cannot start another render while the
                // worker thread rebuilds canvas, segments and the paints.
                progressDialog = new ProgressDialog(TextEffectActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progress_title));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                // If no usable result came back, the previous sourceBitmap is shown again.
                if(bitmap != null && !bitmap.isRecycled()) {
                    sourceBitmap = bitmap;
                }
                showBitmap(sourceBitmap);
                textEffectView.invalidate();

            }

        }.execute();

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aicut, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Saving is done only once a render has produced an image; otherwise the item falls
            // through to the superclass.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                new SaveImageTask(this, captureResult(), false,
                        this).execute();
                return true;
            }
        }
        if (id == android.R.id.home) {
            // Leaving with unsaved changes asks the user to save or exit; saved work closes at
            // once.
            if (textEffectView.isSaved()) {
                finish();
            } else {
                ExitSaveDialog.showExitSaveDialog(TextEffectActivity.this, new ExitSaveDialog.ExitSaveListener() {
                    @Override
                    public void onSave() {
                        new SaveImageTask(TextEffectActivity.this, captureResult(), false, TextEffectActivity.this).execute();
                    }

                    @Override
                    public void onExit() {
                        if (AdManager.isAdLoaded(getApplication())) {
                            AdManager.showAd((Context) TextEffectActivity.this);
                        }
                        TextEffectActivity.super.onBackPressed();
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // replaceFragment never adds to the back stack, so back closes the fragment here before
        // the activity is left.
        if (backgroundFragment.isVisible()) {
            // Resource ids are positive, so 0 means no resource texture to restore.
            // onBackgroundSelected sets 0 so a custom bitmap is not replaced by an earlier
            // resource texture.
            if (textureIndex > 0) {
                textEffectView.setTexture(loadTexture(textureIndex));
            }
            textEffectView.invalidate();
            closeFragment(backgroundFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            if (textEffectView.isSaved()) {
                if (AdManager.isAdLoaded(getApplication())) {
                    AdManager.showAd((Context) TextEffectActivity.this);
                }
                super.onBackPressed();
            } else {
                ExitSaveDialog.showExitSaveDialog(TextEffectActivity.this, new ExitSaveDialog.ExitSaveListener() {
                    @Override
                    public void onSave() {
                        new SaveImageTask(TextEffectActivity.this, captureResult(), false, TextEffectActivity.this).execute();
                    }

                    @Override
                    public void onExit() {

                        if (AdManager.isAdLoaded(getApplication())) {
                            AdManager.showAd((Context) TextEffectActivity.this);
                        }
                        TextEffectActivity.super.onBackPressed();

                    }
                });
            }
        }
    }


    /**
     * Lays one forward segment per call. The first segment in a row starts at x = 5, and each
     * later one starts where the last one ended: with widths 30 and 50, segments span 5–35, then
     * 35–85. When the cursor has passed the right edge, it moves down one 25 px row, rerolls
     * fontSize and hands over to fillBackward.
     */
    private boolean fillForward() {
        if (forward) {
            if (cursorX <= sourceBitmap.getWidth()) {
                // Generating random segment size
                int size = new Random().nextInt(96) + 5;
                // If it isn't first segment in row
                if (segments.size() > 0 && cursorX != 0) {
                    // cursorX is 0 only at the start of a row, so this branch continues a row.
                    cursorX += segments.get(segments.size() - 1).width();
                } else {
                    cursorX += 5;
                }
                addSegment(cursorX, cursorY, size, fontSize);
                return true;
            } else {
                // Shift cursor to next row
                fontSize = new Random().nextInt(16) + 25;
                cursorY += 25;
                forward = false;
            }
        }
        return false;
    }


    /**
     * Lays one backward segment per call, starting from the cursor position where the forward row
     * ended, which is past the right edge. Each segment ends at the cursor and starts size px to
     * its left, so x = 1100 and size 60 give the segment 1040–1100.
     */
    private boolean fillBackward() {
        if (!(forward)) {
            if (cursorX >= 0) {
                // Segment WIDTH
                int size =  new Random().nextInt(141) + 40;
                // Moving towards the left border
                cursorX -= size;
                // Drawing segment
                addSegment(cursorX, cursorY, size, fontSize);
                return true;
            } else {
                // Shift cursor to next row
                new Random().nextInt(16);
                cursorY += 25;
                // The next forward row starts again at the left edge, where fillForward adds its 5
                // px margin.
                cursorX = 0;
                forward = true;
            }
        }
        return false;
    }

    private void addSegment(float posX, float posY, int size, int fontSize) {
        // posX equals cursorX at both call sites, so each segment is size wide and 25 tall,
        // matching the 25 px row step.
        RectF segment = new RectF(cursorX, cursorY, posX + size, posY + 25);
        segments.add(segment);
        drawSegment(canvas, segment, text);

    }

    /**
     * The condition equals cursorY <= height - 1: a 100 px image gets rows at 0, 25, 50 and 75.
     * Each call either adds a segment or changes row. Forward widths of at least 5 px always pass
     * the right edge, and backward widths of at least 40 px always pass 0, so the loop ends. One
     * pass may switch row in fillForward and then draw a backward segment at once.
     */
    private void fillRows() {
        cursorY = 0;
        while (cursorY + 5 <= sourceBitmap.getHeight() + 4) {
            fillForward();
            fillBackward();
        }
    }


    private void initDrawing(Bitmap bitmap) {
        segments = new ArrayList<>();
        // The canvas and the paints are fields, so drawSegment and the final SRC_IN draw in
        // doInBackground use the ones built here.
        canvas = new Canvas(bitmap);
        // Draws the image only where text has already been painted
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // change paint to change color/size/style of text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // A transparent fill, so drawing the segment rectangle adds no visible colour.
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStrokeWidth(1.f);
        fillPaint.setTextSize(100);
    }

    /**
     * The text colour is the photo pixel 1 px inside the left edge at the segment's vertical
     * centre. Segments that start left of x = 0 or whose centre lies outside the image use opaque
     * black. A transparent sample gives invisible text, which then also hides the photo there
     * after the SRC_IN draw.
     */
    private void drawSegment(Canvas c, RectF segment, String text) {

        // Drawing filled segment [Canvas.drawRect]
        c.drawRect(segment, fillPaint);
        // If center of segment is visible

        if (segment.centerX() < sourceBitmap.getWidth() && segment.left + 1 > 0
                && segment.centerY() > 0 && segment.centerY() < sourceBitmap.getHeight()) {
            // Getting pixel color from bitmap
            int textColor = sourceBitmap.getPixel(
                    (int) segment.left + 1, (int) segment.centerY());

            // Setting text color ( Canvas textPaint )
            textPaint.setColor(textColor);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        // Fitting text size to the segment width
        fitTextSize(textPaint, segment.width(), text);
        // Drawing text [Canvas.drawText]
        c.drawText(text, segment.left, segment.centerY(), textPaint);
    }

    /**
     * Overwrites the size of the given paint, so it runs once per segment to give each segment its
     * own size.
     */
    public void fitTextSize(Paint paint, float tileSize, String text) {
        paint.setTextSize(5);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Text width grows linearly with text size, so measuring once at size 5 and scaling gives
        // the size that spans the tile. For example, bounds 20 px wide at size 5 and a 60 px
        // segment give 60 * 5 / 20 = 15. The text must be non-empty for the measured width to be
        // usable; the text dialog refuses empty input. Text with no visible width keeps size 5.
        if (bounds.width() == 0) {
            return;
        }
        paint.setTextSize(tileSize * 5 / bounds.width());
    }

    public void onClickText(View view) {
        showTextDialog();
    }

    public void onClickBackground(View view) {
        replaceFragment(R.id.layout_fragment, backgroundFragment, null,
                android.R.anim.fade_in, android.R.anim.fade_out);
        // Pass the displayed image size to the fragment
        Rect rect = textEffectView.getDestRect();
        // The fragment gets the size of the image's on-screen rectangle, not the view's size.
        backgroundFragment.setAspectRatio(rect.width(), rect.height());
    }

    public void onClickTextColor(View view) {
        // Each toggle runs the whole render again: it decodes the photo anew and lays out a new
        // random set of segments.
        useTextColor = !useTextColor;
        renderText();
    }

    public void showTextDialog(){
        final Dialog dialog = new Dialog(this,R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_change_text_dialog);
        final EditText editText = dialog.findViewById(R.id.editTextText);
        Button yesBtn = dialog.findViewById(R.id.btnYes);
        Button noBtn = dialog.findViewById(R.id.btnNo);

        editText.setText(text);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is refused. Accepted text is stored in preferences, so onCreate
                // starts from it next time.
                if(!TextUtils.isEmpty(editText.getText())) {
                    dialog.dismiss();
                    text = editText.getText().toString();
                    PreferenceHelper.setTextEffectName(TextEffectActivity.this, text);
                    renderText();
                } else {
                    Toast.makeText(TextEffectActivity.this, TextEffectActivity.this.getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes the fragment in a plain remove transaction; the animation arguments are not used
     * here.
     */
    private void closeFragment(Fragment fragment, int inAnimation, int outAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    private void replaceFragment(int fragmentContainerId, Fragment fragment, String stackName, int inAnimation, int outAnimation) {
        // Guards against a second add when the background button is tapped twice.
        if (fragment.isAdded()) {
            return; // already showing
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(inAnimation, outAnimation);
        // Adds rather than replaces, and never uses the back stack, so onBackPressed does the
        // closing.
        transaction.add(fragmentContainerId, fragment, stackName);
        transaction.commit();
    }

    /**
     * Repeats the drawable across a screen-sized bitmap. The resource must be a BitmapDrawable, or
     * the cast throws.
     */
    private Bitmap loadTexture(int resId) {
        Rect bounds = new Rect(0, 0, screenWidth, screenHeight);
        BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(resId);
        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap backgroundBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(backgroundBitmap);
        background.setBounds(bounds);
        background.draw(bitmapCanvas);
        return backgroundBitmap;
    }

    @Override
    public void onTextureSelected(int resId) {
        // Only a preview: textureIndex is unchanged, so cancelling restores the last confirmed
        // texture.
        textEffectView.setTexture(loadTexture(resId));
        textEffectView.invalidate();
    }

    @Override
    public void onTextureConfirmed(final int resId) {
        // A resId of 0 keeps the earlier index. onBackPressed then reapplies it and closes the
        // fragment.
        if (resId != 0) {
            textureIndex = resId;
        }
        textEffectView.setSaved(false);
        onBackPressed();
    }



    @Override
    public void onCancelled() {
        // Closing through onBackPressed reapplies the confirmed texture, which undoes any preview.
        onBackPressed();
    }

    @Override
    public void onBackgroundSelected(Bitmap bitmap) {
        textEffectView.setSaved(false);
        // Set to 0 so closing the fragment does not cover this bitmap with an earlier resource
        // texture.
        textureIndex = 0;
        textEffectView.setTexture(bitmap);
        textEffectView.invalidate();
    }

    private Bitmap captureResult() {
        // The view must be laid out, because creating a bitmap needs a positive size.
        Bitmap result = Bitmap.createBitmap(textEffectView.getWidth(), textEffectView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        textEffectView.draw(c);
        Rect rc = textEffectView.getDestRect();

        if (rc != null) {
            // Crops to the image's rectangle: a 1080×1500 view with rect (0, 345, 1080, 1155)
            // gives a 1080×810 result.
            return Bitmap.createBitmap(result, rc.left, rc.top, rc.width(), rc.height());
        }
        return result;
    }



    @Override
    public void onFileSaved(File file) {
        // Marking the work saved lets back and home leave without the save dialog.
        textEffectView.setSaved(true);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    private Bitmap toBlackWhite(Bitmap bitmap) {
        try{
            // Only OutOfMemoryError is caught; it is logged to Logcat and Crashlytics, and null
            // comes back.
            return BitmapUtil.toBlackAndWhite(bitmap);
        } catch (OutOfMemoryError e) {
            Log.v(TAG, "Error on getBlackWhiteBitmap", e);
            com.crashlytics.android.Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {

        // Both bitmaps are set to null after recycling, so they are not recycled twice.
        if (blackWhiteBitmap != null) {
            blackWhiteBitmap.recycle();
            blackWhiteBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }

    public void showBitmap(Bitmap bitmap) {
        textEffectView.setSaved(false);
        Resources resource = getResources();

        if (bitmap != null)
        {
            textEffectView.reset();
            // The first call builds the drawable and adds it to the view. Later renders only swap
            // its bitmap, so the view keeps one image.
            if (textureDrawable == null)
            {
                textureDrawable = new TextureDrawable(bitmap, resource);
                // The first-load flag is set only while addImage runs and is cleared right after.
                textureDrawable.setFirstLoad(true);
                textEffectView.addImage(textureDrawable);
                textureDrawable.setFirstLoad(false);
                textureDrawable.setSelected(false);
                RectF rectF = new RectF(0, 0, textEffectView.getWidth(), textEffectView.getHeight());
                textEffectView.loadImages(getBaseContext(), false, rectF);
            } else {
                textureDrawable.setBitmap(bitmap);
            }
            textEffectView.invalidate();
        }
    }


}
