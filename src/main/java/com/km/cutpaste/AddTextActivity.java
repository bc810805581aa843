/*
 * Lets the user place a styled text sticker over a bitmap that the caller hands over through the
 * static sharedBitmap field. onCreate reads the edit-mode flag and calls setUpViews, which builds
 * a default TextPaint and waits for the first layout pass. That pass may fit the canvas to a cover
 * aspect ratio, then loads the bitmap, adds a default sticker in add mode and shows the properties
 * fragment. Most fragment callbacks write one property into three copies (textPaint, the sticker's
 * paint and the TextArtView preview) and then redraw. onClickDone packs paint, text, curve and
 * sticker into a TextArtInfo held by the TextArtManager singleton and finishes.
 */
package com.km.cutpaste;

import android.app.Activity;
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
import com.km.cutpaste.textart.TextArtInfo;
import com.km.cutpaste.textart.TextArtManager;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.utimity.SystemFonts;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.view.StickerViewAddText;

/**
 * This activity is initiated when user would like to add text to image.
 * 
 *
 */
public class AddTextActivity extends AppCompatActivity implements TextPropertiesFragment.TextPropertyListener {
	/**
	 * Bitmap shared by other activities to be used in this activity. This
	 * bitmap will be recycled/cleaned up in 'onDestroy' handler of activity
	 */
	public static Bitmap sharedBitmap = null;
	/**
	 * Canvas holding the background bitmap and the text stickers; its measured size is also used
	 * to centre a new sticker.
	 */
	private StickerViewAddText stickerView;
	private TextArtView textArtView;
	/**
	 * Stays null unless addTextSticker ran, which only happens in add mode, so every callback
	 * null-checks it before touching the sticker.
	 */
	private TextSticker2 textSticker;
	/**
	 * Master paint that is handed on in TextArtInfo when the user taps done.
	 */
	private TextPaint textPaint;
	/**
	 * Last curve progress from setCurve, stored so onClickDone can pass it on.
	 */
	private int curvingAngle;
	private TextPropertiesFragment textEditorFragment;
	/**
	 * Colour used by every shadow preset; setShadowColor changes it and re-applies the current
	 * preset.
	 */
	private int shadowColor = Color.GREEN;

	/**
	 * Flag indicating whether activity is in edit or add text sticker mode
	 */
	private boolean editMode;
	/**
	 * Last style id from setTextStyle; starts at 0, the preset with radius 1.5 and offset (3, 3).
	 */
	private int shadowPreset;
	/**
	 * Begun in onCreate but committed only inside the layout callback; a transaction can be
	 * committed once, so showTextEditor must run at most once per instance.
	 */
	private FragmentTransaction fragmentTransaction;
	private Toolbar toolbar;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so compat
        // widgets can use vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent	intent	 = getIntent();
		// With the "mode" extra missing or false, the screen is in add mode and creates a default
		// sticker once layout is done.
		editMode	 = intent.getBooleanExtra("mode", false);
		setContentView(R.layout.activity_add_text_screen);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Opened here so it is ready when the layout callback later adds the fragment.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		setUpViews();
		if(AdManager.isAdAvailable(getApplication())){
			AdManager.showAd((Context) this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Sets up the default text style, then defers all size-dependent work to the first global
	 * layout, when the views have real dimensions.
	 */
	private void setUpViews() {
		textArtView = findViewById(R.id.text_view_entered_text);
		stickerView = findViewById(R.id.sticker_view_add_text);
		// Initialize TextPaint instance to default values
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setDither(true);
		// Paint and preview both start in the accent colour, so sticker and preview match before
		// any change.
		textPaint.setColor(getResources().getColor(R.color.colorAccent));
		textPaint.setAntiAlias(true);
		Typeface typeface = SystemFonts.loadTypeface(this, "fonts/AlexBrush-Regular.ttf");
		textPaint.setTypeface(typeface);
		// Taking the size from the preview keeps the sticker and the preview at the same starting
		// text size.
		textPaint.setTextSize(textArtView.getTextSize());

		textArtView.setTypeface(typeface);
		textArtView.getPaint().setTypeface(typeface);
		textArtView.setTextColor(getResources().getColor(R.color.colorAccent));
		textArtView.getPaint().setColor(getResources().getColor(R.color.colorAccent));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this block run once; later layout passes would
				// otherwise add another sticker and commit the same transaction again, which
				// throws.
				stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Only a launch flagged from cover creation resizes the canvas; missing size
				// extras fall back to CoverCreationScreen.coverSize.
				if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().getBoolean("from_cover_creation",false)){
					layoutForCoverSize(getIntent().getExtras().getFloat("required_width",CoverCreationScreen.coverSize[0]),
                            getIntent().getExtras().getFloat("required_height",CoverCreationScreen.coverSize[1]),
                            stickerView.getMeasuredWidth(),stickerView.getMeasuredHeight());
                }
				// The bitmap is set after any cover resize, so the view gets its final layout
				// params first.
				stickerView.setBitmap(sharedBitmap);
					if(!editMode){
						addTextSticker(getString(R.string.text_dummy));
					}
					
					// The editor is shown in both modes; in edit mode textSticker is null, so the
					// fragment gets no starting text.
					showTextEditor();
				
			}
		});
		
	}
	/**
	 * Creates the sticker sized like the preview view and centres it on the canvas.
	 */
	private void addTextSticker(String text){
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The sticker's size comes from the preview view's current size, not from the measured
        // text bounds.
        int			width	= textArtView.getWidth();
        int			height	= textArtView.getHeight();
        textSticker	 = new TextSticker2(width, height, textArtView, getResources());
        textSticker.setText(text);
        stickerView.addSticker(textSticker);
        // Centres the sticker; for a 1080x1500 canvas and a 600x200 preview, posX = 540 - 300 =
        // 240 and posY = 750 - 100 = 650.
        int posX = stickerView.getWidth() / 2 - width / 2;
        int posY = stickerView.getHeight() / 2 - height / 2;
        int posXY[] = new int[2];
        posXY[0] = posX;
        posXY[1] = posY;
        stickerView.placeLastText(AddTextActivity.this,posXY);
        stickerView.invalidate();
	}

	@Override
	public void onBackPressed() {
		// When the fragment consumes the press, for example by closing one of its own panels, the
		// activity stays open.
		if(textEditorFragment != null && textEditorFragment.handleBackPress()) {
			
		} else {
			if (editMode) {
				
			}
            // An ad may be shown just before the activity leaves.
            if(AdManager.isAdAvailable(getApplication())){
                AdManager.showAd((Context) this);
            }
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The static bitmap is recycled here and cleared once the screen closes. Callers must set
		// it again before each launch. A re-creation (rotation) keeps it for the new instance.
		if (isFinishing() && null != sharedBitmap) {
			sharedBitmap.recycle();
			sharedBitmap = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Let user to add text to image. Show text add/edit panel
	 */
	private void showTextEditor() {
		// Create and show the text properties panel.
		textEditorFragment = new TextPropertiesFragment();
		// Pre-fills the fragment with the sticker's current text.
		if (null != textSticker) {
			textEditorFragment.setText(textSticker.getText());
		}
		if (null!=textSticker&&editMode) {
			
		}
		Bundle args = new Bundle();
		args.putBoolean("isEditMode", editMode);
		textEditorFragment.setArguments(args);
		fragmentTransaction.add(R.id.layout_fragment_container, textEditorFragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * The fragment first gets the same chance to consume the tap as with back; only when it
	 * declines is the result built.
	 */
	public void onClickDone(View view){
		if(textEditorFragment != null && textEditorFragment.handleBackPress()) {
			
		}else{
			TextArtInfo textArtInfo = new TextArtInfo();
			textArtInfo.setPaint(textPaint);
			// The text is read from the preview and trimmed, so "  Hi " is stored as "Hi".
			String enteredText = textArtView.getText().toString().trim();
			textArtInfo.setText(enteredText);
			textArtInfo.setCurvingAngle(curvingAngle); 
			textArtInfo.setSticker(textSticker);
            // The result goes through the singleton rather than an intent result, so the caller
            // reads it from TextArtManager after this finishes.
            TextArtManager.getInstance().setTextArtInfo(textArtInfo);
            finish();
		}
	}
	public void onClickBack(View view){
		onBackPressed();
	}

	@Override
	public void setFontSize(int fontSize) {
		textPaint.setTextSize(fontSize);
		if(textSticker!=null&&textSticker.getTextPaint()!=null){
			textSticker.getTextPaint().setTextSize(fontSize);
		}
		textArtView.setTextSize(fontSize);
		textArtView.getPaint().setTextSize(fontSize);
		textArtView.invalidate();
		stickerView.invalidate();
	}

	@Override
	public void setTextColor(int color) {
		// The shader is cleared first, because a paint with a shader draws the shader instead of
		// its flat colour.
		textPaint.setShader(null);
		if(textSticker!=null&&textSticker.getTextPaint()!=null){
			textSticker.getTextPaint().setShader(null);
			textSticker.getTextPaint().setColor(color);
		}
		textPaint.setColor(color);
		textArtView.getPaint().setShader(null);
		textArtView.setTextColor(color);
		textArtView.getPaint().setColor(color);
		textArtView.invalidate();
		stickerView.invalidate();
	}

	@Override
	public void setOpacity(int opacity) {
		// Opacity is applied as alpha on the paints; the preview colour is rebuilt from the new
		// alpha and the paint's RGB, so 128 on 0xFF00FF00 gives 0x8000FF00.
		textPaint.setAlpha(opacity);

		if(textSticker!=null&&textSticker.getTextPaint()!=null){
			textSticker.setAlpha(opacity);
			textSticker.getTextPaint().setAlpha(opacity);
		} 

		textArtView.setTextColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
		textArtView.getPaint().setColor(Color.argb(opacity, Color.red(textPaint.getColor()), Color.green(textPaint.getColor()), Color.blue(textPaint.getColor())));
		textArtView.invalidate();
		stickerView.invalidate();
	}

	@Override
	public void setTypeface(Typeface typeFace) {
		textPaint.setTypeface(typeFace);
		if(textSticker!=null&&textSticker.getTextPaint()!=null){
			textSticker.getTextPaint().setTypeface(typeFace);
		}
		textArtView.setTypeface(typeFace);
		textArtView.getPaint().setTypeface(typeFace);
		textArtView.invalidate();
		stickerView.invalidate();
	}

	@Override
	public void setShadow(float radius, float dx, float dy, int color) {
		// A custom shadow does not change shadowPreset or shadowColor, so a later setShadowColor
		// re-applies the preset and replaces these values.
		textPaint.setShadowLayer(radius, dx, dy, color);
		if(textSticker!=null&&textSticker.getTextPaint()!=null){
			textSticker.getTextPaint().setShadowLayer(radius, dx, dy, color);
		}
		textArtView.setShadowLayer(radius, dx, dy, color);
		textArtView.getPaint().setShadowLayer(radius, dx, dy, color);
		textArtView.invalidate();

		// Besides the sticker's paint, the values are also stored on the sticker as separate
		// shadow fields.
		if(textSticker!=null){
			textSticker.setShadowRadius(radius);
			textSticker.setShadowDx(dx);
			textSticker.setShadowDy(dy);
			textSticker.setShadowColor(color);
		}
		stickerView.invalidate();
	}

	@Override
	public void onEditText() {
		if(textSticker!=null){
			// Request code 1002 is the one onActivityResult matches to apply the returned text.
			Intent intent = new Intent(this, InputTextActivity.class);
			intent.putExtra("content", textSticker.getText());
			startActivityForResult(intent, 1002);
		}
	}

	@Override
	public void setLineSpacing(float spacing) {
		// Sets letter spacing only on API 21 and above; on older versions this callback changes
		// nothing.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			textPaint.setLetterSpacing(spacing);
			if(textSticker!=null&&textSticker.getTextPaint()!=null){
				textSticker.getTextPaint().setLetterSpacing(spacing);
			} 
			textArtView.setLetterSpacing(spacing);
			textArtView.getPaint().setLetterSpacing(spacing);
			textArtView.invalidate();
			stickerView.invalidate();
		}
	
	}

	@Override
	public void setShader(Shader shader) {
		// Only the preview's paint gets the shader; setTextColor clears it again on all three
		// paints.
		textPaint.setShader(shader);
		if(textSticker!=null&&textSticker.getTextPaint()!=null){
			textSticker.getTextPaint().setShader(shader);
		}
		textArtView.getPaint().setShader(shader);
		textArtView.invalidate();
		stickerView.invalidate();
	}
	@Override
	public void setTextStyle(int styleId) {
		// The id is stored so a later shadow colour change re-applies the same preset.
		shadowPreset = styleId;
		applyShadowType(shadowPreset);
		textArtView.invalidate();
		stickerView.invalidate();
		
	}

	@Override
	public void setShadowColor(int color) {
		shadowColor = color;
		applyShadowType(shadowPreset);
		stickerView.invalidate();
		textArtView.invalidate();
	}

	@Override
	public void setCurve(int progress) {
		// The curve goes to the sticker and the preview; the field keeps it for the final
		// TextArtInfo.
		curvingAngle = progress;
		if(null!=textSticker)
			textSticker.setCurvingAngle(curvingAngle);
		textArtView.setCurvingAngle(progress);
		textArtView.invalidate();
		stickerView.invalidate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// Only an OK result with data changes the text; a cancel leaves everything as it was.
		if (Activity.RESULT_OK == resultCode) {
			if (null != returnedIntent) {
				String toBeChanged = null;
				switch (requestCode) {
					case 1002:
						toBeChanged = returnedIntent.getStringExtra("content");
						textArtView.setText(toBeChanged);
						// Keeps the fragment's text field in sync so a later edit starts from the
						// new text.
						textEditorFragment.setText(toBeChanged);
						if (textSticker != null) {
							textSticker.setText(toBeChanged);
						}
						stickerView.invalidate();
						break;
					default:
						break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}
	/**
	 * Applies particular shadow to edited text
	 * 
	 * @param styleId
	 */
	protected void applyShadowType(int styleId) {
		// Delegates to the preset table; subclasses can override this to change how a style id is
		// applied.
		applyShadowPreset(styleId);
	}

	private void applyShadowPreset(int preset) {
		// Case 0 and the default case use these start values; the others set their own radius and
		// offset before applying.
		float shadowRadius = 1.5f;
		float shadowDx = 3;
		float shadowDy = 3;
		// Each preset writes to textPaint, the sticker's paint and the preview, but not to the
		// sticker's separate shadow fields that setShadow fills.
		switch (preset) {
			case 0:

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			case 1:
				shadowRadius = 1.5f;
				shadowDx = 3;
				shadowDy = -3;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			case 2:
				// Cases 2, 3 and 6 use zero offset with radius 10, 15 and 20, so the shadow
				// spreads evenly around the glyphs.
				shadowRadius = 10;
				shadowDx = 0;
				shadowDy = 0;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			case 3:
				shadowRadius = 15;
				shadowDx = 0;
				shadowDy = 0;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			case 4:
				shadowRadius = 4;
				shadowDx = 1;
				shadowDy = 1;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			case 5:
				// The only preset with a large uneven offset, pushing the shadow 5 right and 9
				// down.
				shadowRadius = 7;
				shadowDx = 5;
				shadowDy = 9;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			case 6:
				shadowRadius = 20;
				shadowDx = 0;
				shadowDy = 0;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;
			// Any unknown id falls back to the same shadow as preset 0.
			default:
				shadowRadius = 1.5f;
				shadowDx = 3;
				shadowDy = 3;

				textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				if(textSticker!=null&&textSticker.getTextPaint()!=null){
					textSticker.getTextPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
				textArtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				textArtView.invalidate();
				break;

		}
	}
	/**
	 * Fits the canvas to the reqWidth:reqHeight ratio inside the measured area and centres it with
	 * equal margins.
	 */
	private void layoutForCoverSize(float reqWidth, float reqHeight,float actWidth, float actHeight) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        float width,height,widthMargin,heightMargin;
        // For req 1000x500 and act 1080x1600 this is 2 * 1600 = 3200, wider than 1080, so the
        // width limits the fit: height = 540, width = 1080, top and bottom margins (1600 - 540) /
        // 2 = 530.
        float actHeightForFixedRatio = (reqWidth/reqHeight)* actHeight;
        if(actHeightForFixedRatio>actWidth) {
            height = actWidth*(reqHeight/reqWidth);
            width = actWidth;
        }else {
            // For req 500x1000 and act 1080x1600, 0.5 * 1600 = 800 fits, so the height limits the
            // fit: width = 800, left and right margins 140.
            height = actHeight;
            width = actHeight*(reqWidth/reqHeight);
        }
        widthMargin = (actWidth-width)/2;
        heightMargin = (actHeight-height)/2;
        // The float values are truncated to ints, so odd leftovers can lose a pixel.
        layoutParams.leftMargin = (int)widthMargin;
        layoutParams.topMargin = (int)heightMargin;
        layoutParams.rightMargin = (int)widthMargin;
        layoutParams.bottomMargin = (int)heightMargin;
        layoutParams.width = (int)width;
        layoutParams.height= (int)height;
		// The preview gets the same horizontal margins and width, but not height, so it wraps text
		// at the canvas width.
		FrameLayout.LayoutParams s = (FrameLayout.LayoutParams) textArtView.getLayoutParams();
		s.leftMargin = (int)widthMargin;
		s.rightMargin = (int)widthMargin;
		s.width = (int)width;
		// Setting new params starts another layout pass; the listener was removed beforehand, so
		// setup does not repeat.
		stickerView.setLayoutParams(layoutParams);
		textArtView.setLayoutParams(s);

	}
}
