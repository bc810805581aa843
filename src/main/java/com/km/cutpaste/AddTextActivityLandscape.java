/*
 * An Android screen that lets the user style one text sticker drawn over a static background
 * bitmap, then hands the styled result to a shared manager. onCreate reads the edit-mode flag,
 * sets up the toolbar and begins one fragment transaction. initViews builds the activity's
 * TextPaint and waits for the first layout pass before it sizes the sticker area, sets the
 * background, adds a placeholder sticker outside edit mode and commits the properties fragment.
 * Most property callbacks from that fragment write the same value into the activity paint, the
 * sticker paint and the preview view, then redraw. onClickDone packs paint, trimmed text, curve
 * angle and sticker into a TextArtInfo and finishes.
 */
package com.km.cutpaste;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.covercreation.CoverCreationScreen;
import com.km.cutpaste.crazaart.addText.InputTextActivity;
import com.km.cutpaste.crazaart.addText.TextPropertiesFragment;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.textart.TextArtInfo;
import com.km.cutpaste.textart.TextArtManager;
import com.km.cutpaste.utimity.SystemFonts;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.view.StickerViewAddText;

public class AddTextActivityLandscape extends AppCompatActivity implements TextPropertiesFragment.TextPropertyListener {
    /**
     * Read when the sticker view is first laid out, so it must be assigned before that moment;
     * onDestroy recycles and clears it once the activity is finishing.
     */
    public static Bitmap backgroundBitmap;
    private Toolbar toolbar;
    private StickerViewAddText stickerView;
    private TextArtView textArtView;
    /**
     * The activity's own paint, kept in step with the sticker's and the preview's paints; it is
     * the paint handed out in onClickDone.
     */
    private TextPaint textPaint;
    private boolean isEditMode;

    /**
     * Assigned only in addTextSticker, which initViews calls only when the screen is not in edit
     * mode.
     */
    private TextSticker2 textSticker;
    private TextPropertiesFragment textStyleFragment;
    /**
     * Begun in onCreate and committed in showTextStyleFragment; a transaction can be committed
     * once, so showTextStyleFragment must run only once per instance.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Used only by the shadow presets; setShadow takes its own colour parameter, which hides this
     * field and leaves it unchanged.
     */
    private int shadowColor = Color.GREEN;
    /**
     * Index of the active shadow preset; it starts at 0, and values outside 0 to 6 fall to the
     * default branch, which matches preset 0.
     */
    private int shadowType;
    /**
     * Kept here because the activity paint carries no curve, and onClickDone copies this value
     * into the result.
     */
    private int curvingAngle;

    static {
        // Runs once when the class loads, before any layout is inflated, so compat widgets can
        // draw vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A true "mode" extra means an existing text is being edited; the default false makes
        // initViews add a placeholder sticker.
        this.isEditMode = intent.getBooleanExtra("mode", false);
        setContentView(R.layout.activity_add_text_screen);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Only begun here; the fragment is added and committed after the first layout pass.
        this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
        initViews();
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        this.textArtView = findViewById(R.id.text_view_entered_text);
        this.stickerView = findViewById(R.id.sticker_view_add_text);
        // The paint starts with the accent colour, the bundled script typeface and the preview's
        // text size, so the sticker and the preview begin identical.
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setDither(true);
        this.textPaint.setColor(getResources().getColor(R.color.colorAccent));
        this.textPaint.setAntiAlias(true);
        Typeface typeface = SystemFonts.loadTypeface(this, "fonts/AlexBrush-Regular.ttf");
        this.textPaint.setTypeface(typeface);
        this.textPaint.setTextSize(this.textArtView.getTextSize());
        this.textArtView.setTypeface(typeface);
        this.textArtView.getPaint().setTypeface(typeface);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // View sizes are zero before layout, so sizing, background and sticker placement wait for
        // the first global layout.
        this.stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the body run once; otherwise the layout change
                // from fitViewsToBounds would fire it again, add a second sticker and commit the
                // already committed transaction.
                AddTextActivityLandscape.this.stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int newHeight;
                int newWidth;
                // Resizing happens only when extras exist and from_cover_creation is true; the
                // required size then comes from the extras, falling back to
                // CoverCreationScreen.coverSize.
                if (!(AddTextActivityLandscape.this.getIntent() == null || AddTextActivityLandscape.this.getIntent().getExtras() == null || !AddTextActivityLandscape.this.getIntent().getExtras().getBoolean("from_cover_creation", false))) {
                    newWidth = AddTextActivityLandscape.this.stickerView.getMeasuredWidth();
                    newHeight = AddTextActivityLandscape.this.stickerView.getMeasuredHeight();
                    AddTextActivityLandscape.this.fitViewsToBounds(AddTextActivityLandscape.this.getIntent().getExtras().getFloat("required_width", CoverCreationScreen.coverSize[0]), AddTextActivityLandscape.this.getIntent().getExtras().getFloat("required_height", CoverCreationScreen.coverSize[1]), (float) newWidth, (float) newHeight);
                }
                // The background is set after any resize so it is applied to the final view
                // bounds.
                AddTextActivityLandscape.this.stickerView.setBitmap(AddTextActivityLandscape.backgroundBitmap);
                if (!AddTextActivityLandscape.this.isEditMode) {
                    AddTextActivityLandscape.this.addTextSticker(AddTextActivityLandscape.this.getString(R.string.text_dummy));
                }
                // Shown after the sticker is added so the fragment can be seeded with the
                // sticker's text.
                AddTextActivityLandscape.this.showTextStyleFragment();
            }
        });
    }

    private void addTextSticker(String stick) {
        Rect rect = new Rect();
        this.textPaint.getTextBounds(stick, 0, stick.length(), rect);
        // The sticker takes the preview view's size, so both draw the text in the same box.
        int width = this.textArtView.getWidth();
        int height = this.textArtView.getHeight();
        this.textSticker = new TextSticker2(width, height, this.textArtView, getResources());
        this.textSticker.setText(stick);
        this.stickerView.addSticker(this.textSticker);
        // Top-left point that centres the sticker; with a 1000 by 600 sticker view and a 400 by
        // 100 preview it is (500 - 200, 300 - 50) = (300, 250).
        int[] iArr = new int[]{(this.stickerView.getWidth() / 2) - (width / 2), (this.stickerView.getHeight() / 2) - (height / 2)};
        this.stickerView.placeLastText(this, iArr);
        this.stickerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the press; only when it does not are the ad shown and the
        // screen closed.
        if (this.textStyleFragment == null || !this.textStyleFragment.handleBackPress()) {
            boolean b = this.isEditMode;
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // This activity owns the static bitmap. It is recycled and cleared when the screen closes,
        // so a later screen cannot draw a recycled bitmap; a re-created instance still needs it.
        if (isFinishing() && backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        super.onDestroy();
    }

    private void showTextStyleFragment() {
        // The text is seeded from the sticker when one exists, and the edit flag goes in as an
        // argument.
        this.textStyleFragment = new TextPropertiesFragment();
        if (this.textSticker != null) {
            this.textStyleFragment.setText(this.textSticker.getText());
            boolean b = this.isEditMode;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditMode", this.isEditMode);
        this.textStyleFragment.setArguments(bundle);
        this.fragmentTransaction.add(R.id.layout_fragment_container, this.textStyleFragment);
        this.fragmentTransaction.commit();
    }

    public void onClickDone(View view) {
        // As with back, a first press may only close a fragment panel; the result is saved when
        // the fragment does not consume it.
        if (this.textStyleFragment == null || !this.textStyleFragment.handleBackPress()) {
            TextArtInfo textArtInfo = new TextArtInfo();
            textArtInfo.setPaint(this.textPaint);
            // The saved text comes from the preview view, trimmed, not from the sticker.
            textArtInfo.setText(this.textArtView.getText().toString().trim());
            textArtInfo.setCurvingAngle(this.curvingAngle);
            textArtInfo.setSticker(this.textSticker);
            // The result is stored in the TextArtManager singleton rather than returned through an
            // Intent.
            TextArtManager.getInstance().setTextArtInfo(textArtInfo);
            finish();
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void setFontSize(int fontSize) {
        // Size is written to the activity paint, the sticker paint and both the preview view and
        // its paint so all stay equal.
        this.textPaint.setTextSize((float) fontSize);
        this.textSticker.getTextPaint().setTextSize((float) fontSize);
        this.textArtView.setTextSize((float) fontSize);
        this.textArtView.getPaint().setTextSize((float) fontSize);
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    public void setTextColor(int newColor) {
        // A shader on a paint takes the place of its solid colour, so shaders are cleared first;
        // setting only the colour would leave a gradient showing.
        this.textPaint.setShader(null);
        this.textSticker.getTextPaint().setShader(null);
        this.textPaint.setColor(newColor);
        this.textSticker.getTextPaint().setColor(newColor);
        this.textArtView.getPaint().setShader(null);
        this.textArtView.setTextColor(newColor);
        this.textArtView.getPaint().setColor(newColor);
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    public void setOpacity(int opacity) {
        // Opacity is an alpha from 0 to 255; the preview colour is rebuilt from the paint's RGB,
        // so colour 0xFF3366CC with opacity 128 gives argb(128, 0x33, 0x66, 0xCC).
        this.textPaint.setAlpha(opacity);
        this.textSticker.setAlpha(opacity);
        this.textSticker.getTextPaint().setAlpha(opacity);
        this.textArtView.setTextColor(Color.argb(opacity, Color.red(this.textPaint.getColor()), Color.green(this.textPaint.getColor()), Color.blue(this.textPaint.getColor())));
        this.textArtView.getPaint().setColor(Color.argb(opacity, Color.red(this.textPaint.getColor()), Color.green(this.textPaint.getColor()), Color.blue(this.textPaint.getColor())));
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    public void setTypeface(Typeface tf) {
        this.textPaint.setTypeface(tf);
        this.textSticker.getTextPaint().setTypeface(tf);
        this.textArtView.setTypeface(tf);
        this.textArtView.getPaint().setTypeface(tf);
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        // Explicit values replace any preset on every target; shadowType is not changed, so a
        // later setShadowColor or setTextStyle reapplies a preset over them.
        this.textPaint.setShadowLayer(radius, dx, dy, shadowColor);
        this.textSticker.getTextPaint().setShadowLayer(radius, dx, dy, shadowColor);
        this.textArtView.setShadowLayer(radius, dx, dy, shadowColor);
        this.textArtView.getPaint().setShadowLayer(radius, dx, dy, shadowColor);
        this.textArtView.invalidate();
        this.textSticker.getTextPaint().setShadowLayer(radius, dx, dy, shadowColor);
        // The sticker also stores the shadow values in its own fields, which the presets do not
        // update.
        this.textSticker.setShadowRadius(radius);
        this.textSticker.setShadowDx(dx);
        this.textSticker.setShadowDy(dy);
        this.textSticker.setShadowColor(shadowColor);
        this.stickerView.invalidate();
    }

    @Override
    public void onEditText() {
        Intent intent = new Intent(this, InputTextActivity.class);
        intent.putExtra("content", this.textSticker.getText());
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 1002);
    }

    @Override
    public void setLineSpacing(float s) {
        // Letter spacing exists from API 21; on older devices the call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.textPaint.setLetterSpacing(s);
            this.textSticker.getTextPaint().setLetterSpacing(s);
            this.textArtView.setLetterSpacing(s);
            this.textArtView.getPaint().setLetterSpacing(s);
            this.textArtView.invalidate();
            this.stickerView.invalidate();
        }
    }

    @Override
    public void setShader(Shader shader) {
        // Only paints get the shader; setTextColor clears it again on all of them.
        this.textPaint.setShader(shader);
        this.textSticker.getTextPaint().setShader(shader);
        this.textArtView.getPaint().setShader(shader);
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    public void setTextStyle(int curvingStyle) {
        // The value selects a shadow preset and is stored so a later colour change can reapply it.
        this.shadowType = curvingStyle;
        applyShadowType(this.shadowType);
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    public void setShadowColor(int shadowColor) {
        // The new colour only takes effect by reapplying the current preset.
        this.shadowColor = shadowColor;
        applyShadowType(this.shadowType);
        this.stickerView.invalidate();
        this.textArtView.invalidate();
    }

    @Override
    public void setCurve(int curve) {
        // The curve is set on the sticker and the preview but not on the activity paint, hence the
        // field.
        this.curvingAngle = curve;
        this.textSticker.setCurvingAngle(curve);
        this.textArtView.setCurvingAngle(this.curvingAngle);
        this.textArtView.invalidate();
        this.stickerView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only RESULT_OK with data, for the request code used in onEditText. The new
        // text is pushed to the preview, the fragment and the sticker so all three stay equal.
        if (resultCode == RESULT_OK && data != null && requestCode == 1002) {
            String updatedContent = data.getStringExtra("content");
            this.textArtView.setText(updatedContent);
            this.textStyleFragment.setText(updatedContent);
            this.textSticker.setText(updatedContent);
            this.stickerView.invalidate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void applyShadowType(int shadowType) {
        // Only delegates, so applying a preset always goes through applyShadowPreset.
        applyShadowPreset(shadowType);
    }

    private void applyShadowPreset(int shadowType) {
        // Each preset sets radius, dx and dy on all three targets: 0 and the default give a small
        // shadow down and right (1.5, 3, 3); 1 the same shifted up; 2, 3 and 6 an unshifted glow
        // of radius 10, 15 and 20; 4 gives (4, 1, 1) and 5 gives (7, 5, 9).
        switch (shadowType) {
            case 0:
                this.textPaint.setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textArtView.setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            case 1:
                this.textPaint.setShadowLayer(1.5f, 3.0f, -3.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(1.5f, 3.0f, -3.0f, this.shadowColor);
                this.textArtView.setShadowLayer(1.5f, 3.0f, -3.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            case 2:
                this.textPaint.setShadowLayer(10.0f, 0.0f, 0.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(10.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.setShadowLayer(10.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            case 3:
                this.textPaint.setShadowLayer(15.0f, 0.0f, 0.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(15.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.setShadowLayer(15.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            case 4:
                this.textPaint.setShadowLayer(4.0f, 1.0f, 1.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(4.0f, 1.0f, 1.0f, this.shadowColor);
                this.textArtView.setShadowLayer(4.0f, 1.0f, 1.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            case 5:
                this.textPaint.setShadowLayer(7.0f, 5.0f, 9.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(7.0f, 5.0f, 9.0f, this.shadowColor);
                this.textArtView.setShadowLayer(7.0f, 5.0f, 9.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            case 6:
                this.textPaint.setShadowLayer(20.0f, 0.0f, 0.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(20.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.setShadowLayer(20.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
            default:
                this.textPaint.setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textSticker.getTextPaint().setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textArtView.setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textArtView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, this.shadowColor);
                this.textArtView.invalidate();
                return;
        }
    }

    // Fits the sticker area to the required aspect ratio inside the container and centres it.
    private void fitViewsToBounds(float bitmapWidth, float bitmapHeight, float containerWidth, float containerHeight) {
        float viewHeight;
        float viewWidth;
        int leftRightMargin;
        int topBottomMargin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.stickerView.getLayoutParams();
        // Compares aspect ratios to pick the binding side; for a 1200 by 600 bitmap in a 1000 by
        // 800 container, 2 × 800 = 1600 > 1000, so the width binds: 1000 wide, 1000 × 0.5 = 500
        // high, with margins 0 and (800 - 500) / 2 = 150.
        if ((bitmapWidth / bitmapHeight) * containerHeight > containerWidth) {
            viewHeight = containerWidth * (bitmapHeight / bitmapWidth);
            viewWidth = containerWidth;
        } else {
            viewWidth = (bitmapWidth / bitmapHeight) * containerHeight;
            viewHeight = containerHeight;
        }
        // The float gap is cut to an int before halving, so an odd remainder loses one pixel.
        leftRightMargin = ((int) (containerWidth - viewWidth)) / 2;
        layoutParams.leftMargin = leftRightMargin;
        topBottomMargin = ((int) (containerHeight - viewHeight)) / 2;
        layoutParams.topMargin = topBottomMargin;
        layoutParams.rightMargin = leftRightMargin;
        layoutParams.bottomMargin = topBottomMargin;
        layoutParams.width = (int) viewWidth;
        layoutParams.height = (int) viewHeight;
        // The preview gets only the horizontal margins and width, so it spans the same columns as
        // the sticker area while its height stays unchanged.
        FrameLayout.LayoutParams textViewLayoutParams = (FrameLayout.LayoutParams) this.textArtView.getLayoutParams();
        textViewLayoutParams.leftMargin = leftRightMargin;
        textViewLayoutParams.rightMargin = leftRightMargin;
        textViewLayoutParams.width = (int) viewWidth;
        this.stickerView.setLayoutParams(layoutParams);
        this.textArtView.setLayoutParams(textViewLayoutParams);
    }
}
