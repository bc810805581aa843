/*
 * Runs the screen where a text sticker is either created on the shared collage session or restyled
 * if it is the session's current selection. onCreate reads the "mode" extra and waits for the
 * sticker view's first layout. It then either builds a centered new sticker or picks up the
 * selected one, and then attaches the properties fragment. Each TextPropertyListener callback from
 * that fragment writes the new value into the local paint, the text art view and its paint, and
 * sometimes the sticker, then invalidates both views so the collage redraws. New text content
 * comes back from InputTextActivity under request code 1002, and backing out of a newly created
 * sticker removes it from the session again.
 */
package com.km.cutpaste.crazaart.addText;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.crazaart.LayoutSelectionActivity;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.utim.R;

public class EditTextScreen extends AppCompatActivity implements TextPropertiesFragment.TextPropertyListener {

    /**
     * Stays null until setupTextFragment runs after the first layout, which is why the back and
     * done handlers check it before asking it to consume the press.
     */
    private TextPropertiesFragment textEditFragment;
    private Toolbar toolbar;
    private TextArtView textArtView;
    private StickerViewEditText stickerView;
    private TextSticker2 textSticker;
    /**
     * Mirror paint that every setter updates; in edit mode it becomes the sticker's own paint, in
     * create mode it is a fresh Paint.
     */
    private Paint textPaint;
    private boolean isEditMode;

    /**
     * Last style index chosen through setTextStyle, kept so that setShadowColor can reapply the
     * same style with the new color.
     */
    private int shadowStyle;
    /**
     * Shadow color used by applyShadowStyle until the fragment calls setShadowColor.
     */
    private int shadowColor = Color.GREEN;
    private int curvingAngle;
    /**
     * Begun in onCreate but committed only once, in setupTextFragment, after the sticker exists.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set orientation
        if (CollageSession.getInstance().getCanvasBounds().width() > CollageSession.getInstance().getCanvasBounds().height()) {
            // The canvas shape picks the orientation; for example 1200x800 gives landscape, while
            // a square canvas falls through to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // True means restyle the session's current selection; the default false creates a new
        // sticker.
        isEditMode = getIntent().getBooleanExtra("mode", false);
        setContentView(R.layout.activity_add_text_edit);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        initViews();
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    private void initViews() {
        textArtView = findViewById(R.id.text_view_entered_text_scene_maker);

        //sticker view
        stickerView = findViewById(R.id.sticker);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        stickerView.invalidate();

        // Sticker work waits for layout because the centering in createStickerText uses the widths
        // and heights of both views, which are zero before the first layout pass.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself so this block runs once; left registered,
                        // every later layout would create or reload the sticker again.
                        stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        stickerView.invalidate();
                        if (!isEditMode) {
                            createStickerText(getString(R.string.btn_quick_pix));
                        } else {
                            // Edit mode requires the session selection to be a TextSticker2, since
                            // the cast fails for any other object.
                            textSticker = (TextSticker2) CollageSession.getInstance().getSelection();
                            textPaint = new Paint();
                            textPaint = textSticker.getTextPaint();
                            // From here on the setters change the sticker's own text art view
                            // instead of the one from the layout.
                            textArtView = textSticker.getTextArtView();
                            stickerView.setSelectedObject(textSticker);
                        }
                        setupTextFragment();
                    }
                });
    }

    /**
     * Sets the text and accent color on the text art view, wraps the view in a TextSticker2 of the
     * view's current size, centers it in the sticker view, adds it to the session and selects it
     * for dragging.
     */
    private void createStickerText(String string) {
        getResources();
        textPaint = new Paint();
        textArtView.setText(string);
        textArtView.setTextColor(getResources().getColor(R.color.colorAccent));
        textArtView.getPaint().setColor(getResources().getColor(R.color.colorAccent));

        textArtView.invalidate();
        Rect mTextBound = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), mTextBound);
        //create sticker text
        int w = textArtView.getWidth();
        int h = textArtView.getHeight();
        textSticker = new TextSticker2(w, h, textArtView, getResources());
        textSticker.setText(string);
        // Top-left corner that centers the sticker; for a 1080x1600 sticker view and a 400x100
        // text view this gives (340, 750).
        int[] position = {stickerView.getWidth() / 2 - w / 2,
                stickerView.getHeight() / 2 - h / 2};
        textSticker.initPlacement(getResources(), position);
        // Once in the session list, the sticker view's onDraw paints it together with the other
        // collage objects.
        CollageSession.getInstance().addObject(textSticker);
        stickerView.setSelectedObject(textSticker);
        stickerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back; the activity only closes when it
        // does not.
        if ((textEditFragment == null || !textEditFragment.handleBackPress())) {
            // A sticker created on this screen is dropped on back, so cancelling leaves the
            // session as it was; in edit mode the existing sticker stays.
            if (!isEditMode && textSticker != null)
                CollageSession.getInstance().getObjects().remove(textSticker);
            if (AdManager.shouldShowAd(getApplication())) {
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens layout selection with request code 1001; onActivityResult acts only on 1002, so that
     * result changes nothing here.
     */
    public void cropImage(View view) {
        startActivityForResult(new Intent(this, LayoutSelectionActivity.class), 1001);
    }

    public void layerImage(View view) {

        // Writes the sticker view's object list into the session before the layer list screen
        // opens.
        CollageSession.getInstance().setObjects(stickerView.getImageList());
        startActivity(new Intent(this, LayerListActivity.class));
    }


    /**
     * Creates the properties fragment with the sticker's text and, in edit mode, its current
     * shadow, alpha, curve and paint, so the controls start from the sticker's values.
     */
    private void setupTextFragment() {
        textEditFragment = new TextPropertiesFragment();
        textEditFragment.setText(textSticker.getText());
        if (textSticker != null && isEditMode) {
            textEditFragment.restoreState(textSticker.getShadowRadius(), textSticker.getShadowDx(), textSticker.getShadowDy(),
                    textSticker.getShadowColor(), textSticker.getAlpha(), textSticker.getCurvingAngle(), textSticker.getTextPaint());
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", isEditMode);
        textEditFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.layout_fragment_container, textEditFragment);
        fragmentTransaction.commit();
    }


    /**
     * Unlike back, Done keeps a newly created sticker in the session, unless the fragment consumes
     * the press first.
     */
    public void onClickDone(View view) {
        if (textEditFragment == null || !textEditFragment.handleBackPress()) {
            finish();
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * The size is written to the mirror paint, the sticker's paint, the view and the view's paint,
     * so every drawing path uses the same size.
     */
    @Override
    public void setFontSize(int fontSize) {
        textPaint.setTextSize(fontSize);
        textSticker.getTextPaint().setTextSize(fontSize);
        textArtView.setTextSize(fontSize);
        textArtView.getPaint().setTextSize(fontSize);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setTextColor(int color) {
        // The shader is cleared first because a gradient set through setShader would otherwise
        // paint over the solid color.
        textPaint.setShader(null);
        textPaint.setColor(color);
        textArtView.getPaint().setShader(null);
        textArtView.setTextColor(color);
        textArtView.getPaint().setColor(color);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setOpacity(int opacity) {
        // The alpha goes on the sticker as well, so restoreState can read it back later.
        textPaint.setAlpha(opacity);
        textSticker.setAlpha(opacity);
        // The color is rebuilt from the mirror paint's RGB with the new alpha; for example opacity
        // 128 on 0xFF336699 gives 0x80336699.
        textArtView.setTextColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
        textArtView.getPaint().setColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
        textArtView.invalidate();
        stickerView.invalidate();
    }


    @Override
    public void setTypeface(Typeface face) {
        textPaint.setTypeface(face);
        textArtView.setTypeface(face);
        textArtView.getPaint().setTypeface(face);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void setShadow(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
        textSticker.getTextPaint().setShadowLayer(radius, dx, dy, color);
        textSticker.setShadowRadius(radius);
        textSticker.setShadowDx(dx);
        textSticker.setShadowDy(dy);
        textSticker.setShadowColor(color);
        textArtView.setShadowLayer(radius, dx, dy, color);
        textArtView.getPaint().setShadowLayer(radius, dx, dy, color);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void onEditText() {
        Intent intent = new Intent(this, InputTextActivity.class);
        intent.putExtra("content", textSticker.getText());
        startActivityForResult(intent, 1002);
    }


    /**
     * Despite the name, this sets letter spacing, and only from API 21 up; on older devices the
     * call does nothing.
     */
    @Override
    public void setLineSpacing(float spacing) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(spacing);
            textArtView.setLetterSpacing(spacing);
            textArtView.getPaint().setLetterSpacing(spacing);
            textArtView.invalidate();
            stickerView.invalidate();
        }
    }


    @Override
    public void setShader(Shader shader) {
        textPaint.setShader(shader);
        textArtView.getPaint().setShader(shader);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Stores the style index and reapplies it with the current shadow color.
     */
    @Override
    public void setTextStyle(int style) {
        shadowStyle = style;
        updateShadowStyle(shadowStyle);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Reapplies the last chosen style, so only the color changes while radius and offsets stay the
     * same.
     */
    @Override
    public void setShadowColor(int color) {
        shadowColor = color;
        updateShadowStyle(shadowStyle);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * The angle is stored on both the sticker and the view, so a later edit session can restore
     * it.
     */
    @Override
    public void setCurve(int modifier) {
        curvingAngle = modifier;
        textSticker.setCurvingAngle(modifier);
        textArtView.setCurvingAngle(curvingAngle);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful 1002 result that carries data updates the text, and it goes to the
        // fragment, the sticker and the view; a cancelled input leaves the text unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1002) {
                String content = data.getStringExtra("content");
                textEditFragment.setText(content);
                textSticker.setText(content);
                textArtView.setText(content);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void updateShadowStyle(int style) {
        applyShadowStyle(style);
    }

    /**
     * Maps a style index to a shadow radius and offset and applies it to the mirror paint and the
     * text art view; the sticker's stored shadow fields, which setShadow updates, are not touched
     * here.
     */
    private void applyShadowStyle(int style) {
        switch (style) {
            case 0:
                float shadowOffset = 1.5f;
                // Radius 1.5 with offset (3, 3), so the shadow falls down and to the right.
                textPaint.setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * 2.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * 2.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * 2.0f, shadowColor);
                break;
            case 1:
                shadowOffset = 1.5f;
                // Same radius but offset (3, -3), so the shadow falls up and to the right.
                textPaint.setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * (-2.0f), shadowColor);
                textArtView.setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * (-2.0f), shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * (-2.0f), shadowColor);
                break;
            case 2:
                shadowOffset = 10.0f;
                // With zero offset the shadow spreads evenly around the glyphs; styles 2, 3 and 6
                // differ only in radius (10, 15 and 20).
                textPaint.setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                break;
            case 3:
                shadowOffset = 15.0f;
                textPaint.setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                break;
            case 4:
                shadowOffset = 4f;
                // Radius 4 with a small (1, 1) offset.
                textPaint.setShadowLayer(shadowOffset, 1.0f, 1.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, 1.0f, 1.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, 1.0f, 1.0f, shadowColor);
                break;
            case 5:
                shadowOffset = 7.0f;
                // Radius 7 with a large (5, 9) offset.
                textPaint.setShadowLayer(shadowOffset, 5.0f, 9.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, 5.0f, 9.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, 5.0f, 9.0f, shadowColor);
                break;
            case 6:
                shadowOffset = 20.0f;
                textPaint.setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, 0.0f, 0.0f, shadowColor);
                break;
            default:
                // apply the normal shadow style
                shadowOffset = 1.5f;
                // Any other index gets the same values as style 0.
                textPaint.setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * 2.0f, shadowColor);
                textArtView.setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * 2.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(shadowOffset, shadowOffset * 2.0f, shadowOffset * 2.0f, shadowColor);
        }
    }
}
