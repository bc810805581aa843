/*
 * Loads a cut-out image named by the "editimagepath" intent extra into a SpeechBubbleView, lets
 * the user add a speech bubble whose text is drawn into a bubble drawable, change its text, shape
 * and text size, and saves the composed view bitmap, returning its path as the activity result.
 * Control flows from onCreate through initViews to a one-shot layout listener that starts a
 * background load. When the load finishes, the bitmap goes to the view and the text dialog opens.
 * Confirming the dialog calls refreshBubble, which either adds a new CloneStamp through addBubble
 * or re-renders the existing one. renderBubble reads the shared fields bubbleText, textSize and
 * bubbleResId, and addBubble reads and toggles alignLeft.
 */
package com.km.cutpaste.cutstickers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cloneeffect.CloneStamp;
import com.km.cutpaste.cloneeffect.GestureHandler;
import com.km.cutpaste.cloneeffect.SpeechBubbleView;
import com.km.cutpaste.crazaart.addText.TextInputCallback;
import com.km.cutpaste.crazaart.addText.TextStyleHelper;
import com.km.cutpaste.cutstickers.bubble.BubbleShapes;
import com.km.cutpaste.cutstickers.bubble.BubbleTextRenderer;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageInfo;
import com.km.cutpaste.utimity.ImageSaveTask;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ProgressDialogHelper;

import java.io.File;

public class SpeechBubbleScreen extends AppCompatActivity {

    /**
     * Bubble-shape picker; onClickBubble toggles it, and tapping a bubble hides it.
     */
    private LinearLayout bubbleLayout;
    /**
     * Text-size panel, shown when a bubble is tapped and hidden again by the OK or Cancel button.
     */
    private LinearLayout adjustLayout;
    private LinearLayout bottomLayout;
    private SpeechBubbleView bubbleView;

    /**
     * Decoded image from the background load, either the mask PNG or the intent image itself; null
     * after decoding fails, which closes the screen.
     */
    private Bitmap bitmap;
    /**
     * Set only when both the mask and the original photo exist; while it is null, addBubble
     * centres the bubble instead of placing it beside the subject.
     */
    private ImageInfo imageInfo;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * Stamp whose mask updateSelection enables; null means no stamp has its mask enabled.
     */
    private Object selectedItem;
    /**
     * Drawable id of the bubble background; it is also the key passed to BubbleShapes.getShape for
     * the text area, so any value set here needs a matching shape.
     */
    private int bubbleResId = R.drawable.bubble1;
    /**
     * Text size in pixels for TextPaint; the Cancel button resets it to 24.
     */
    private float textSize = 24f;
    /**
     * Starts false, so the first placed bubble goes to the right of the subject.
     */
    private boolean alignLeft;
    private String bubbleText;
    private String photoPath;
    private String maskPath;
    protected String editImagePath;


    static {
        // Runs once per class load, so vector drawables can be inflated from resources before any
        // layout of this activity is set.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_bubble_screen);
        Toolbar toolbar = findViewById(R.id.toolbar_colorpopup);

        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();

        // An ad is shown only when the ad client reports one ready; the screen is built either
        // way.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_cloneeffect, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    /**
     * Both handled items still fall through to the superclass call. Home shows an ad when one is
     * ready, then closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_save){
            saveBubble();
        }
        else if (id == android.R.id.home) {
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd((Context) this);
            }
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews()
    {
        bubbleLayout = findViewById(R.id.layout_bubble);
        adjustLayout = findViewById(R.id.layout_adjust);
        bottomLayout = findViewById(R.id.layout_bottom);

        bubbleText = getString(R.string.txt_quotes_speech);

        // OK keeps the current text size and re-renders; Cancel below resets only the size to 24
        // and keeps any bubble shape chosen meanwhile.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBubble();
                adjustLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSize = 24f;
                refreshBubble();
                adjustLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        // The helper reports the chosen bubble as an int, which is stored as a drawable id; string
        // values are ignored.
        TextStyleHelper.setup(this, bubbleLayout, new TextInputCallback() {
            @Override
            public void onIntValue(int v) {
                bubbleResId = v;
                refreshBubble();
            }

            @Override
            public void onStringValue(String v) {

            }
        });

        SeekBar seekBar = findViewById(R.id.seekbar_textSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 becomes 4 px, and any other progress is used directly as the pixel
                // size, e.g. progress 30 gives 30 px. Every change re-renders the bubble at once.
                if(progress < 1)
                {
                    textSize = 4f;
                }
                else
                {
                    textSize = progress;
                }
                refreshBubble();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bubbleView = findViewById(R.id.view_clone_effect);
        // Waits for the first layout so the view has a real width and height before bubbles are
        // positioned from them; removing the listener inside makes it run only once.
        bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bubbleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Intent intent = getIntent();

                // Without the extra, the screen shows a message and closes.
                if (intent != null && intent.getStringExtra("editimagepath") != null) {
                    final String outputPrefix = EditorConfig.advanceCutDir+File.separatorChar;
                    final String imagePath = intent.getStringExtra("editimagepath");
                    String fileprefix = EditorConfig.cutDir + File.separatorChar;
                    {
                        loadTask = new AsyncTask<Void, Void, Void>() {
                            ProgressDialogHelper progressHelper;

                            @Override
                            protected void onPreExecute() {
                                progressHelper = new ProgressDialogHelper(SpeechBubbleScreen.this);
                            }

                            @Override protected void onCancelled() {
                                if (progressHelper != null) progressHelper.dismiss();
                            }

                            // Runs on the worker thread and only writes fields; they are read on
                            // the UI thread in onLoadFinished after the task completes.
                            protected Void loadInBackground(Void... params) {
                                if(imagePath != null){
                                    String fileName = new File(imagePath).getName();
                                    // Expects the file name to contain a dot. The extension is cut
                                    // off and every occurrence of the trim suffix is removed to
                                    // give the base name used for the mask and original files.
                                    String imageNameWithOutExt = fileName.substring(0, fileName.lastIndexOf(".")).replace(EditorConfig.trimSuffix, "");

                                    maskPath = outputPrefix+imageNameWithOutExt+EditorConfig.cropSuffix+".png";
                                    // The original photo is looked up as .jpg first, with a .png
                                    // fallback when no .jpg exists.
                                    photoPath = outputPrefix+imageNameWithOutExt+EditorConfig.originalSuffix+".jpg";
                                    File tfile = new File(photoPath);
                                    if(!tfile.exists()){
                                        photoPath = outputPrefix+imageNameWithOutExt+EditorConfig.originalSuffix+".png";
                                    }
                                    File mfile = new File(maskPath);
                                    // The mask is used and its ImageInfo computed only when both
                                    // mask and photo files exist; otherwise the intent image is
                                    // loaded and imageInfo stays null.
                                    if(mfile.exists() && new File(photoPath).exists()){
                                        bitmap = loadBitmap(maskPath);
                                        imageInfo = ImageUtils.getImageInfo(bitmap);
                                    }
                                    else
                                    {
                                        bitmap = loadBitmap(imagePath);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                return loadInBackground(params);
                            }

                            protected void onLoadFinished(Void result) {
                                if (progressHelper != null) {
                                    progressHelper.dismiss();
                                    progressHelper = null;
                                }

                                // On success the text dialog opens at once, and its confirmation
                                // creates the first bubble through refreshBubble.
                                if (bitmap != null)
                                {
                                    bubbleView.setImageInfo(imageInfo);
                                    bubbleView.setBitmap(bitmap);
                                    bubbleView.invalidate();
                                    showTextDialog();
                                }
                                else
                                {
                                    finish();
                                }
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                onLoadFinished(aVoid);
                            }
                        }.execute();
                        // Assigned right after the task starts, before the load has finished.
                        editImagePath = imagePath;
                    }
                } else {
                    Toast.makeText(SpeechBubbleScreen.this, getString(R.string.No_CutImage_msg), Toast.LENGTH_LONG).show();
                    finish();
                }

                // The listener is registered even on the path that has just called finish().
                bubbleView.setOnLongClickListener(new SpeechBubbleView.BubbleTouchListener() {

                    @Override
                    public void onItemTouched(Object item, GestureHandler.EffectItem actionItem) {
                    }

                    @Override
                    public void onSelectionChanged(Object item, GestureHandler.EffectItem actionItem) {
                        // Deselecting turns the mask off on every stamp in the view.
                        if(item == null) {
                            for (int i = 0; i < bubbleView.getImages().size(); i++) {
                                if (bubbleView.getImages().get(i) instanceof CloneStamp) {
                                    ((CloneStamp) bubbleView.getImages().get(i)).setMaskEnabled(false);
                                    bubbleView.invalidate();
                                }
                            }
                            selectedItem = null;
                        } else if (item instanceof CloneStamp) {
                            selectedItem = item;
                            updateSelection();
                        }
                    }

                    @Override
                    public void onItemReleased(Object item, GestureHandler.EffectItem actionItem, boolean isClick) {
                        // Only a click that lands on an item opens the size panel; drag releases
                        // do nothing.
                        if (isClick && item != null) {
                            adjustLayout.setVisibility(View.VISIBLE);
                            bubbleLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onTouchCancelled() {}

                    @Override
                    public void onItemLongPressed(Object item, GestureHandler.EffectItem actionItem, boolean isMoving) {
                        // Long presses are forwarded only while the finger is moving and only for
                        // stamps.
                        if(isMoving) {
                            if (item != null && item instanceof CloneStamp) {
                                CloneStamp stamp = (CloneStamp) item;
                                bubbleView.handleLongPress(stamp);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws the bubble drawable into a new ARGB_8888 bitmap, which Canvas can draw on even when
     * the decoded resource is immutable. The text then goes inside the bounds of the matching
     * bubble shape path. Text is wrapped and centred to the bounds width. When the wrapped height
     * exceeds the bounds height, BubbleTextRenderer fits it into the bounds from their top-left.
     * Otherwise the layout is drawn at the bounds' left edge, vertically centred.
     */
    private Bitmap renderBubble(int bubbleResId) {
        Bitmap src = BitmapFactory.decodeResource(getResources(), bubbleResId);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0f, 0f, null);

        RectF bounds = new RectF();
        BubbleShapes.getShape(bubbleResId).computeBounds(bounds, true);

        String text = bubbleText;
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setTextSize(textSize);
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        StaticLayout layout = new StaticLayout(text, tp, (int) bounds.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        canvas.save();

        float textHeight = measureTextHeight(text, tp);
        int numberOfTextLines = layout.getLineCount();
        // Centres the estimated text block on the bounds: with centerY 100, a 20 px glyph height
        // and 3 lines, drawing starts at 100 - 30 = 70. The height comes from the whole string
        // measured as one run, not from the layout's line height.
        float textYCoordinate = bounds.centerY() - ((numberOfTextLines * textHeight) / 2);

        // text that does not fit the bubble is laid out by the renderer inside the bounds
        if (layout.getHeight() > bounds.height()) {
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setTextSize(textSize);
            p.setDither(true);
            BubbleTextRenderer renderer = new BubbleTextRenderer(p);
            renderer.layoutText(text, (int) bounds.width(), (int) bounds.height());
            renderer.drawText(canvas, (int) bounds.left, (int) bounds.top);
            canvas.restore();
        } else {
            canvas.translate(bounds.left, textYCoordinate);
            layout.draw(canvas);
        }

        return result;
    }

    /**
     * Returns the height of the tight glyph box of the whole string in pixels; an empty string
     * yields 0.
     */
    private float measureTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * Both branches first turn off the mask on every stamp; with a selected stamp, its mask is
     * then turned back on.
     */
    public void updateSelection() {
        if (selectedItem != null) {
            for(int i=0;i<bubbleView.getImages().size();i++) {
                if(bubbleView.getImages().get(i) instanceof CloneStamp) {
                    ((CloneStamp) bubbleView.getImages().get(i)).setMaskEnabled(false);
                    bubbleView.invalidate();
                }
            }
            if(selectedItem instanceof CloneStamp) {
                ((CloneStamp) selectedItem).setMaskEnabled(true);
                bubbleView.invalidate();
            }
        } else {
            for(int i=0;i<bubbleView.getImages().size();i++) {
                if(bubbleView.getImages().get(i) instanceof CloneStamp) {
                    ((CloneStamp) bubbleView.getImages().get(i)).setMaskEnabled(false);
                    bubbleView.invalidate();
                }
            }
        }
    }

    /**
     * Decodes the file at full size with no sampling; returns null when it cannot be decoded,
     * which onLoadFinished treats as a failed load.
     */
    public Bitmap loadBitmap(final String url) {
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        return bitmap;
    }

    /**
     * The field is prefilled with the current bubble text. Confirming with empty text shows a hint
     * and leaves the dialog open. Cancelling changes nothing.
     */
    public void showTextDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_change_text_dialog);
        final EditText editText = dialog.findViewById(R.id.editTextText);
        final Button yesbtn = dialog.findViewById(R.id.btnYes);
        final Button nobtn = dialog.findViewById(R.id.btnNo);

        editText.setText(bubbleText);

        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    dialog.dismiss();
                    bubbleText = editText.getText().toString();
                    refreshBubble();
                } else {

                    Toast.makeText(SpeechBubbleScreen.this, getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();

                }
            }
        });
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * With images present, only the one at index 0 is re-rendered, and it is cast to CloneStamp.
     * In this class, addBubble runs only when the image list is null or empty.
     */
    private void refreshBubble() {
        if(bubbleView.getImages() != null && bubbleView.getImages().size() > 0)
        {
            ((CloneStamp)bubbleView.getImages().get(0)).setSourceBitmap(renderBubble(bubbleResId));
            bubbleView.invalidate();
        }
        else
        {
            addBubble(bubbleResId);
        }
    }

    @Override
    protected void onDestroy() {
        // A load that is pending or already finished is left alone; only a running one is
        // cancelled.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
    }

    private void saveBubble()
    {
        // Clears every stamp's mask so getFinalBitmap captures the view with no stamp masked.
        selectedItem = null;
        updateSelection();

        new ImageSaveTask(this, bubbleView.getFinalBitmap(), true, new ImageSaveTask.OnSavedListener() {

                    @Override
                    public void onSaved(File file) {
                        // The caller receives the flag "saved_bubble" and the absolute path of the
                        // saved file.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("saved_bubble", true);
                        resultIntent.putExtra("path", file.getAbsolutePath());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }).execute();
    }

    /**
     * Renders the bubble on a worker thread, then creates and places the stamp on the UI thread,
     * because it touches the view and its size.
     */
    private void addBubble(final int bubbleResId) {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialogHelper progressHelper;
            CloneStamp stamp;

            protected void onPreExecute() {
                super.onPreExecute();
                progressHelper = new ProgressDialogHelper(SpeechBubbleScreen.this);
            }

            protected Void addInBackground(Void... params) {
                final Bitmap bitmap = renderBubble(bubbleResId);
                // The bubble is rendered on this thread; the view's image list and placement
                // change on the UI thread, before onPostExecute redraws.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stamp = new CloneStamp(bitmap, getResources());
                        bubbleView.addImage(stamp);
                        stamp.setStrokeColor(Color.parseColor("#ffffff"));
                        stamp.setMaskEnabled(false);
                        // The right handle shows a delete icon and the left handle an edit icon.
                        stamp.setRightHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.delete_ic));
                        stamp.setLeftHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic));
                        stamp.setMaskEnabled(true);
                        Rect destRect = bubbleView.getDestRect();

                        int[] location = new int[2];
                        // Default placement centres the bitmap in the view: a 1000x800 view and a
                        // 300x200 bubble give a top-left of (350, 300).
                        location[0] = (int) ((bubbleView.getWidth()/2) - (bitmap.getWidth() * 1f/2));
                        location[1] = (int) ((bubbleView.getHeight()/2) - (bitmap.getHeight() * 1f/2));

                        // place the bubble beside the cut subject, alternating sides on each new bubble
                        if (imageInfo != null) {
                            if (alignLeft) {
                                // Left side: subject x minus a quarter of the view width plus the
                                // image offset, clamped at 0. For example, x 200, width 1000 and
                                // left offset 50 give 200 - 250 + 50 = 0.
                                location[0] = (int) (imageInfo.getX() * 1f - bubbleView.getWidth() * 1f / 4) + destRect.left;
                                location[1] = (int) (imageInfo.getY() * 1f + destRect.top);
                                if (location[0] < 0) {
                                    location[0] = 0;
                                }
                            } else {
                                // Right side: subject x plus a quarter of the view width plus the
                                // offset, pulled back so the bubble's right edge stays inside the
                                // view. For example, 500 + 250 + 50 = 800 with a 300 px bubble
                                // overshoots 1000, so the result becomes 700.
                                location[0] = (int) (imageInfo.getX() * 1f + bubbleView.getWidth() * 1f / 4) + destRect.left;
                                location[1] = (int) (imageInfo.getY() * 1f + destRect.top);
                                if (location[0] + bitmap.getWidth() * 1f > bubbleView.getWidth()) {
                                    location[0] = (int) (bubbleView.getWidth() - bitmap.getWidth() * 1f);
                                }
                            }
                        }

                        // A bubble whose centre lies within 50 px of the view's horizontal centre
                        // is pushed 50 px toward the current side. For example, a centred 300 px
                        // bubble at x 350 in a 1000 px view has its centre at 500, so it moves.
                        if (Math.abs((bubbleView.getWidth()/2) - (int)(location[0] + (bitmap.getWidth() / 2) * 1f))  <= 50) {
                            if (alignLeft) {
                                location[0] -= 50;
                            } else {
                                location[0] += 50;
                            }
                        }

                        // Toggled only after this bubble's position is final, so the next bubble
                        // uses the opposite side.
                        alignLeft = !alignLeft;

                        bubbleView.placeImage(SpeechBubbleScreen.this, true, location, 1f);
                    }
                });
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return addInBackground(params);
            }

            // Runs on the UI thread after the placement runnable, so the redraw includes the new
            // stamp.
            protected void onAddFinished(Void result) {
                super.onPostExecute(result);
                if (progressHelper != null) {
                    progressHelper.dismiss();
                }
                bubbleView.invalidate();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onAddFinished(aVoid);
            }
        }.execute();
    }

    /**
     * Its public signature with a single View parameter is the form Android's XML onClick
     * attribute requires.
     */
    public void onClickBubble(View v) {
        if (bubbleLayout.getVisibility() == View.VISIBLE) {
            bubbleLayout.setVisibility(View.GONE);
        } else {
            bubbleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the same text dialog used after loading; confirming it re-renders the existing bubble.
     */
    public void onClickText(View v) {
        showTextDialog();
    }
}
