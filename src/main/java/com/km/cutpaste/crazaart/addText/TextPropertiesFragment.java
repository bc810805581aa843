/*
 * Provides a fragment with a row of text-styling options, each of which opens its own panel and
 * hides the others: edit, size, font, color, shadow, opacity, spacing, style, shader and curve.
 * Every control change is applied to two TextArtView previews and forwarded to the host activity
 * through TextPropertyListener, which that activity must implement. Shadow radius, offsets, color
 * and preset index live in fields shared by the blur and offset bars, the style presets and the
 * shadow-color shades. In edit mode, restoreState must run before the view is created so
 * applyEditState can seed the bars and previews. Fonts are gathered on a background task, and
 * shader images come from typed arrays that are released in onDestroyView.
 */
package com.km.cutpaste.crazaart.addText;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.gesture.OnSelectionListener;
import com.km.cutpaste.textart.ShaderImageAdapter;
import com.km.cutpaste.textart.TextArtView;
import com.km.cutpaste.utim.ColorShades;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.SystemFonts;
import com.km.cutpaste.view.ColorPaletteSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Serves both as the click handler for every option row and as the TextInputCallback that the font
 * list and text-color shades report back to, through onStringValue and onIntValue.
 */
public class TextPropertiesFragment extends Fragment implements
    View.OnClickListener, TextInputCallback {

  /**
   * Host activity, cast from getContext() in setupViews; it stays null until then, so no listener
   * below may fire earlier.
   */
  private TextPropertyListener textListener;
  private TextArtView stylePreview;
  private TextArtView shaderPreview;
  private View fontOptionLayout;
  private View shadowOptionLayout;
  private View colorOptionLayout;
  private View fontView;
  private View shadowView;
  private View colorView;
  private View opacityOptionLayout;
  private View opacityView;
  private View shaderOptionLayout;
  private View shaderView;
  private View styleOptionLayout;
  private View styleView;


  private SeekBar opacitySeekBar;
  private SeekBar blurSeekBar;
  private SeekBar xOffsetSeekBar;
  private SeekBar yOffsetSeekBar;

  /**
   * Values handed in by restoreState and read once in applyEditState; they are not kept in step
   * with later bar moves.
   */
  private int opacityProgress;
  private float blurProgress;
  private float xOffsetProgress;
  private float yOffsetProgress;
  /**
   * Shared by the blur, x-offset and y-offset bars and by the style presets; a shade picked in the
   * style color row overwrites it for all of them.
   */
  private int shadowColor = Color.BLACK;
  /**
   * Last values from the blur and offset bars (0..25 each), combined on every move so one bar
   * doesn't reset the other two.
   */
  private int shadowRadius;
  private int shadowOffsetX;
  private int shadowOffsetY;
  /**
   * Paint captured by restoreState; applyEditState copies its color, typeface, alpha and shader
   * into both previews.
   */
  private Paint paint;
  /**
   * Read from the "isEditMode" argument; when the arguments are absent it stays false and the
   * previews get the default accent color and font.
   */
  private boolean editMode;
  /**
   * Text shown in the style and shader previews when their panels open; set through setText.
   */
  private String text;
  /**
   * Current line spacing in text units, derived from the spacing bar as progress / 10.
   */
  private float lineSpacing = 0.0f;
  /**
   * Step size for the spacing bar; one bar tick is one tenth of spacing.
   */
  final int defaultStep = 1;


  private View lineSpacingLayout;
  private View lineSpacingView;
  /**
   * Drawable ids for the shader tab that is currently selected. The grid click handler indexes
   * this list by position, so it must be replaced together with the adapter's ids.
   */
  private ArrayList<Integer> shaderImageIds;
  private int[] colorList;
  private View curveOptionLayout;
  private View curveView;
  private View sizeOptionLayout;
  private View sizeView;
  private View editTextLayout;

  private TextView keyboardText;
  private TextView sizeText;
  private TextView fontText;
  private TextView colorText;
  private TextView shadowText;
  private TextView opacityText;
  private TextView spacingText;
  private TextView styleText;
  private TextView colorTextAlt;
  private TextView curveText;
  private AppCompatImageView keyboardIcon;
  private AppCompatImageView sizeIcon;
  private AppCompatImageView fontIcon;
  private AppCompatImageView colorIcon;
  private AppCompatImageView shadowIcon;
  private AppCompatImageView opacityIcon;
  private AppCompatImageView spacingIcon;
  private AppCompatImageView styleIcon;
  private AppCompatImageView shaderIcon;
  private AppCompatImageView curveIcon;
  private AppCompatImageView arrowRightIcon;
  private AppCompatImageView arrowLeftIcon;

  /**
   * Spacing bar range in ticks: 0..15 gives line spacing 0.0..1.5.
   */
  private int maxSpacing = 15;
  private final int minSpacing = 0;

  public TextPropertiesFragment() {
    // Required empty public constructor
  }

  private ShaderImageAdapter shaderAdapter;


  /**
   * One TypedArray per shader tab, in tab order; they are recycled and cleared in onDestroyView.
   */
  private ArrayList<TypedArray> shaderArrays = new ArrayList<>();


  /**
   * Curve in degrees, from -360 to 360; 0 means straight text and matches the bar's middle
   * position.
   */
  private int curveAngle = 0;
  private final int stepValue = 1;
  private final int maxCurveAngle = 360;
  private final int minCurveAngle = -maxCurveAngle;
  /**
   * Index of the last chosen style preset, so a new shadow color can be reapplied with the same
   * preset.
   */
  private int shadowStyleIndex = 0;
  /**
   * Parallel arrays: styleIds[i] and styleNames[i] describe the preset that applyShadowPreset(i)
   * draws.
   */
  private int[] styleIds;
  private String[] styleNames;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_text_properties,container,false);
  }

  /**
   * Releases the typed arrays from setupShaderGrid. Clearing the list matters because
   * setupShaderGrid appends three arrays each time the view is created. Without the clear, tab
   * positions 0..2 would still point at recycled arrays.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    for (TypedArray array : shaderArrays) {
      array.recycle();
    }
    shaderArrays.clear();
  }

  /**
   * Order matters here: setupViews assigns textListener, and the following onClick(editTextLayout)
   * calls textListener.onEditText(), so the host is asked for text input as soon as the view
   * exists.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (getArguments() != null) {
      editMode = getArguments().getBoolean("isEditMode");
    }
    setupViews(view);
    onClick(editTextLayout);
  }

  /**
   * Binds every view, wires the option rows to onClick and sets up each panel. It then seeds the
   * previews either from restored state or from defaults, and only after that attaches the opacity
   * and shadow bar listeners. Because those listeners are attached last, setProgress calls in
   * applyEditState don't echo values back to the host.
   */
  private void setupViews(View view) {
    bindIconsAndLabels(view);
    // Each preview is the txtPreview child inside its own included layout, so the same id resolves
    // to two different views.
    stylePreview = view.findViewById(R.id.view_text_preview_text_style).findViewById(R.id.txtPreview);
    shaderPreview = view.findViewById(R.id.view_text_preview_shader).findViewById(R.id.txtPreview);
    stylePreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    shaderPreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

    colorList = getResources().getIntArray(R.array.colors_list);
    fontView = view.findViewById(R.id.view_fonts);
    shadowView = view.findViewById(R.id.view_shadow);
    colorView = view.findViewById(R.id.view_colors);
    lineSpacingLayout = view.findViewById(R.id.ll_line_spacing);
    lineSpacingLayout.setOnClickListener(this);
    lineSpacingView = view.findViewById(R.id.view_line_spacing);
    shaderOptionLayout = view.findViewById(R.id.ll_shader_option);
    shaderOptionLayout.setOnClickListener(this);
    shaderView = view.findViewById(R.id.view_shader);
    styleOptionLayout = view.findViewById(R.id.ll_style_option);
    styleOptionLayout.setOnClickListener(this);
    styleView = view.findViewById(R.id.view_style);
    curveView = view.findViewById(R.id.view_curve);
    opacityView = view.findViewById(R.id.view_text_opacity);


    curveOptionLayout = view.findViewById(R.id.ll_curve);
    curveOptionLayout.setOnClickListener(this);
    sizeOptionLayout = view.findViewById(R.id.ll_size_option);
    sizeOptionLayout.setOnClickListener(this);
    sizeView = view.findViewById(R.id.view_text_font_size);


    fontOptionLayout = view.findViewById(R.id.ll_font);
    editTextLayout = view.findViewById(R.id.ll_edit_text);
    colorOptionLayout = view.findViewById(R.id.ll_text_color);
    shadowOptionLayout = view.findViewById(R.id.ll_shadow);
    opacityOptionLayout = view.findViewById(R.id.ll_opacity);
    fontOptionLayout.setOnClickListener(this);

    editTextLayout.setOnClickListener(this);
    colorOptionLayout.setOnClickListener(this);
    shadowOptionLayout.setOnClickListener(this);
    opacityOptionLayout.setOnClickListener(this);


    LinearLayout leftOption = view.findViewById(R.id.ll_left_option);
    LinearLayout rightOption = view.findViewById(R.id.ll_right_option);
    HorizontalScrollView scrollView = view.findViewById(R.id.horizontal_scroll_view);

    // The scroll callback needs API 23. On older releases the arrows change only when they are
    // clicked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
          // Shows the left arrow once the visible width plus scrollX reaches the right edge of the
          // content. For example, width 400, scrollX 600 and child right 1000 counts as the end.
          if (scrollView.getChildCount() > 0) {
            View child = scrollView.getChildAt(0);
            if (scrollView.getWidth() + scrollX >= child.getRight()) {
              // Reached the end
              leftOption.setVisibility(View.VISIBLE);
              rightOption.setVisibility(View.GONE);
            }
          }
          // Positions between the start and the end leave the arrows as they were.
          if (scrollX == 0) {
            // Reached the start
            leftOption.setVisibility(View.GONE);
            rightOption.setVisibility(View.VISIBLE);
          }
        }
      });
    }

    // Jumps to one end and sets both arrows directly, without waiting for the scroll callback.
    leftOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scrollView.fullScroll(View.FOCUS_LEFT);
        leftOption.setVisibility(View.GONE);
        rightOption.setVisibility(View.VISIBLE);
      }
    });

    rightOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scrollView.fullScroll(View.FOCUS_RIGHT);
        leftOption.setVisibility(View.VISIBLE);
        rightOption.setVisibility(View.GONE);
      }
    });
    GridView colorGridView = view.findViewById(R.id.gridview_color);
    // This grid id is also the one setupShaderGrid fills with shader images.
    colorGridView.setBackgroundColor(getResources().getColor(R.color.transparent));

    // Each helper below finds its own views under the same root. setupShaderTabs calls
    // setupShaderGrid itself, so the typed arrays exist before any tab event.
    setupSpacingSeekBar(view);
    setupShaderTabs(view);
    setupStyleAndColor(view);
    setupFontSizeSeekBar(view);
    setupCurveSeekBar(view);
    setupColorSlider(view);

    // Starts the background font scan; the font panel is filled when it finishes.
    loadFontList();
    // Throws ClassCastException if the hosting context does not implement TextPropertyListener.
    textListener = (TextPropertyListener) getContext();
    opacitySeekBar = view.findViewById(R.id.seekbar_opacity);
    blurSeekBar = view.findViewById(R.id.seekbar_blur);
    // Blur and both offsets run 0..25 and are passed on as whole-number pixel values.
    blurSeekBar.setMax(25);
    xOffsetSeekBar = view.findViewById(R.id.seekbar_xoffset);
    xOffsetSeekBar.setMax(25);
    yOffsetSeekBar = view.findViewById(R.id.seekbar_yoffset);
    yOffsetSeekBar.setMax(25);

    // In edit mode the previews copy the restored paint. Otherwise they start with the accent
    // color and a bundled script font loaded from assets.
    if (editMode) {
      applyEditState();
    } else {
      stylePreview.setTextColor(getResources().getColor(R.color.colorAccent));
      stylePreview.getPaint().setColor(getResources().getColor(R.color.colorAccent));

      Typeface typeface = SystemFonts.loadTypeface(getContext(), "fonts/AlexBrush-Regular.ttf");
      stylePreview.setTypeface(typeface);
      stylePreview.getPaint().setTypeface(typeface);

      shaderPreview.setTypeface(typeface);
      shaderPreview.setTextColor(getResources().getColor(R.color.colorAccent));
      shaderPreview.getPaint().setTypeface(typeface);
      shaderPreview.getPaint().setColor(getResources().getColor(R.color.colorAccent));

      shaderPreview.invalidate();
      stylePreview.invalidate();
    }
    // The same progress value goes to the host, to each preview view and to each preview paint,
    // and then both previews redraw.
    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        textListener.setOpacity(progress);
        stylePreview.setAlpha(progress);
        shaderPreview.setAlpha(progress);

        stylePreview.getPaint().setAlpha(progress);
        shaderPreview.getPaint().setAlpha(progress);

        shaderPreview.invalidate();
        stylePreview.invalidate();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    // Each of the three shadow bars stores its own field and then reapplies all four shadow values
    // to the views and paints of both previews. The host then receives the full shadow through
    // setShadow.
    blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        shadowRadius = progress;
        stylePreview.setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );
        stylePreview.getPaint().setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );

        shaderPreview.setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );
        shaderPreview.getPaint().setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );

        shaderPreview.invalidate();
        stylePreview.invalidate();
        textListener.setShadow(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    xOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        shadowOffsetX = progress;
        stylePreview.setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );
        stylePreview.getPaint().setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );

        shaderPreview.setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );
        shaderPreview.getPaint().setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );

        shaderPreview.invalidate();
        stylePreview.invalidate();
        textListener.setShadow(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    yOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        shadowOffsetY = progress;
        stylePreview.setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );
        stylePreview.getPaint().setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );

        shaderPreview.setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );
        shaderPreview.getPaint().setShadowLayer(shadowRadius,
                shadowOffsetX,
                shadowOffsetY,
            shadowColor
        );

        shaderPreview.invalidate();
        stylePreview.invalidate();
        textListener.setShadow(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });


    // Closes only the color panel, and only when it is currently visible.
    View doneButton = view.findViewById(R.id.iv_done);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (colorView.isShown()) {
          colorView.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Both the icons and the labels get color state lists, so their tint can follow view state such
   * as the selected flag that onClick sets on the option rows.
   */
  private void bindIconsAndLabels(View view) {
    keyboardIcon = view.findViewById(R.id.image_keyboard);
    sizeIcon = view.findViewById(R.id.image_size);
    fontIcon = view.findViewById(R.id.image_font);
    colorIcon = view.findViewById(R.id.image_color);
    shadowIcon = view.findViewById(R.id.image_shadow);
    opacityIcon = view.findViewById(R.id.image_opacity);
    spacingIcon = view.findViewById(R.id.image_spacing);
    styleIcon = view.findViewById(R.id.image_style);
    shaderIcon = view.findViewById(R.id.image_shader);
    curveIcon = view.findViewById(R.id.image_curve);
    arrowRightIcon = view.findViewById(R.id.image_arrow_right);
    arrowLeftIcon = view.findViewById(R.id.image_arrow_left);

    keyboardText = view.findViewById(R.id.txt_keyboard);
    sizeText = view.findViewById(R.id.txt_size);
    fontText = view.findViewById(R.id.txt_font);
    colorText = view.findViewById(R.id.txt_color);
    shadowText = view.findViewById(R.id.txt_shadow);
    opacityText = view.findViewById(R.id.txt_opacity);
    spacingText = view.findViewById(R.id.txt_spacing);
    styleText = view.findViewById(R.id.txt_style);
    colorTextAlt = view.findViewById(R.id.txt_color);
    curveText = view.findViewById(R.id.txt_curve);

    // Image tint lists need API 21; on older releases the icons and labels keep their XML colors.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      keyboardIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      sizeIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      fontIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      colorIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      shadowIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      opacityIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      spacingIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      styleIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      shaderIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      curveIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_icon));
      keyboardText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      sizeText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      fontText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      colorText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      shadowText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      opacityText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      spacingText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      styleText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      colorTextAlt.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
      curveText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_art_option_text));
    }
  }

  /**
   * Receives a font path from the font list. The typeface goes into both previews' views and
   * paints, and then to the host.
   */
  @Override
  public void onStringValue(String string) {
    Typeface typeface = SystemFonts.loadTypeface(getContext(), string);
    shaderPreview.setTypeface(typeface);
    stylePreview.setTypeface(typeface);
    shaderPreview.getPaint().setTypeface(typeface);
    stylePreview.getPaint().setTypeface(typeface);
    shaderPreview.invalidate();
    stylePreview.invalidate();
    textListener.setTypeface(typeface);
  }

  /**
   * Receives a color from the text-color shades. Clearing each paint's shader first is needed,
   * since a shader picked earlier would otherwise keep painting over the new solid color.
   */
  @Override
  public void onIntValue(int colorCode) {

    shaderPreview.getPaint().setShader(null);
    shaderPreview.getPaint().setColor(colorCode);
    shaderPreview.setTextColor(colorCode);
    stylePreview.getPaint().setShader(null);


    stylePreview.setTextColor(colorCode);
    stylePreview.getPaint().setColor(colorCode);
    stylePreview.invalidate();
    shaderPreview.invalidate();
    textListener.setTextColor(colorCode);
  }

  /**
   * Only stores the values. They take effect when the view is created in edit mode, so this must
   * be called before that, and calling it later changes nothing on screen.
   */
  public void restoreState(float blurProgress, float xOffSetProgress, float yOffSetProgress,
                           int shadowColor, int opacityProgress, int curveAngle, Paint paint) {

    this.opacityProgress = opacityProgress;
    this.blurProgress = blurProgress;
    this.xOffsetProgress = xOffSetProgress;
    this.yOffsetProgress = yOffSetProgress;
    this.shadowColor = shadowColor;
    this.paint = paint;

    this.curveAngle = curveAngle;
  }

  /**
   * Each option row toggles its own panel and hides every other panel, so at most one panel is
   * open at a time. clearOptionSelection runs first, so only the row whose panel has just opened
   * stays selected. isShown is false while an ancestor is hidden, so the toggle opens the panel in
   * that case.
   */
  @Override
  public void onClick(View v) {
    final int id = v.getId();
    switch (id) {
      case R.id.ll_font:
        clearOptionSelection();
        if (fontView.isShown()) {
          fontView.setVisibility(View.GONE);
        } else {
          fontOptionLayout.setSelected(true);
          fontView.setVisibility(View.VISIBLE);
        }
        opacityView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        break;
      case R.id.ll_shadow:
        clearOptionSelection();
        if (shadowView.isShown()) {
          shadowView.setVisibility(View.GONE);
        } else {
          shadowOptionLayout.setSelected(true);
          shadowView.setVisibility(View.VISIBLE);
        }

        opacityView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        break;
      // Same toggle as the other rows, but the other panels are hidden before this panel's own
      // visibility is checked.
      case R.id.ll_size_option:
        clearOptionSelection();
        opacityView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        if (sizeView.isShown()) {
          sizeView.setVisibility(View.GONE);
        } else {

          sizeOptionLayout.setSelected(true);
          sizeView.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.ll_curve:
        clearOptionSelection();
        if (curveView.isShown()) {
          curveView.setVisibility(View.GONE);
        } else {
          curveOptionLayout.setSelected(true);
          curveView.setVisibility(View.VISIBLE);
        }

        opacityView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        break;
      case R.id.ll_text_color:
        clearOptionSelection();
        if (colorView.isShown()) {
          colorView.setVisibility(View.GONE);
        } else {
          colorOptionLayout.setSelected(true);
          colorView.setVisibility(View.VISIBLE);
        }
        opacityView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        break;
      case R.id.ll_opacity:
        clearOptionSelection();
        if (opacityView.isShown()) {
          opacityView.setVisibility(View.GONE);
        } else {
          opacityOptionLayout.setSelected(true);
          opacityView.setVisibility(View.VISIBLE);
        }
        fontView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        break;


      // Hides the other panels and toggles the spacing panel, but leaves the selected state of the
      // option rows unchanged.
      case R.id.ll_line_spacing:

        opacityView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);

        if (lineSpacingView.isShown()) {
          lineSpacingView.setVisibility(View.GONE);
        } else {
          lineSpacingView.setVisibility(View.VISIBLE);

        }
        break;
      case R.id.ll_shader_option:
        clearOptionSelection();
        opacityView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        styleView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        if (shaderView.isShown()) {
          shaderView.setVisibility(View.GONE);
        } else {
          shaderOptionLayout.setSelected(true);
          // The preview text is copied from the field each time the panel opens, so a setText call
          // made while the panel is open appears on the next open.
          shaderPreview.setText(text);
          shaderView.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.ll_style_option:
        clearOptionSelection();
        opacityView.setVisibility(View.GONE);
        fontView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        curveView.setVisibility(View.GONE);
        shaderView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        lineSpacingView.setVisibility(View.GONE);
        if (styleView.isShown()) {
          styleView.setVisibility(View.GONE);
        } else {
          styleOptionLayout.setSelected(true);
          stylePreview.setText(text);
          styleView.setVisibility(View.VISIBLE);
        }
        break;
      // Opens no panel; it only asks the host to start editing the text.
      case R.id.ll_edit_text:
        clearOptionSelection();
        textListener.onEditText();
        break;
    }
  }

  /**
   * Stores the text for the previews; it is shown the next time the style or shader panel opens.
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * Requires that restoreState has supplied a non-null paint. Bar positions come first, and the
   * casts drop the fractional part: a blur of 7.8 becomes progress 7. The shadow fields are synced
   * to those values so the first bar move keeps the other two shadow values.
   */
  private void applyEditState() {
    opacitySeekBar.setProgress(opacityProgress);
    blurSeekBar.setProgress((int) blurProgress);
    xOffsetSeekBar.setProgress((int) xOffsetProgress);
    yOffsetSeekBar.setProgress((int) yOffsetProgress);
    shadowRadius = (int) blurProgress;
    shadowOffsetX = (int) xOffsetProgress;
    shadowOffsetY = (int) yOffsetProgress;
    stylePreview.getPaint().setColor(paint.getColor());
    stylePreview.setTextColor(paint.getColor());
    stylePreview.setTypeface(paint.getTypeface());
    stylePreview.getPaint().setTypeface(paint.getTypeface());
    // The previews get the unrounded float values, while the fields above hold the truncated ones.
    stylePreview.setShadowLayer(blurProgress, xOffsetProgress, yOffsetProgress, shadowColor);
    stylePreview.setAlpha(paint.getAlpha());
    stylePreview.getPaint().setAlpha(paint.getAlpha());
    stylePreview.getPaint().setShader(paint.getShader());


    shaderPreview.getPaint().setColor(paint.getColor());
    shaderPreview.setTextColor(paint.getColor());
    shaderPreview.setTypeface(paint.getTypeface());
    shaderPreview.getPaint().setTypeface(paint.getTypeface());
    shaderPreview.setShadowLayer(blurProgress, xOffsetProgress, yOffsetProgress, shadowColor);
    shaderPreview.setAlpha(paint.getAlpha());
    shaderPreview.getPaint().setAlpha(paint.getAlpha());
    shaderPreview.getPaint().setShader(paint.getShader());

    // The curve is applied to the previews only; the curve bar keeps its middle position, which
    // stands for 0 degrees.
    shaderPreview.setCurvingAngle(curveAngle);
    stylePreview.setCurvingAngle(curveAngle);

    shaderPreview.invalidate();
    stylePreview.invalidate();
  }

  /**
   * On API 21 and later the bar runs 0..15. On older releases the title and bar are hidden, and
   * the host never receives a spacing value.
   */
  private void setupSpacingSeekBar(View view) {
    SeekBar spacingSeekBar = view.findViewById(R.id.seekbar_spacing);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      spacingSeekBar.setMax((int) (maxSpacing + minSpacing) / defaultStep);
      spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // The int sum is cast to float before dividing by 10, so progress 15 gives 1.5 rather
          // than 1.
          lineSpacing = (float) (minSpacing + (progress * defaultStep)) / 10;
          textListener.setLineSpacing(lineSpacing);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          // The bar counts tenths: spacing 0.7 is progress 7.
          spacingSeekBar.setProgress(Math.round(lineSpacing * 10));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
    } else {
      view.findViewById(R.id.textView_spacing_title).setVisibility(View.GONE);
      view.findViewById(R.id.seekbar_spacing).setVisibility(View.GONE);
    }
  }

  /**
   * Tab order must match the order in which setupShaderGrid adds the typed arrays, because tab
   * position indexes shaderArrays. setupShaderGrid runs before the listener is attached, so the
   * arrays exist by the first tab event.
   */
  private void setupShaderTabs(View view) {
    TabLayout tabs = view.findViewById(R.id.tab_layout_shader);
    tabs.addTab(tabs.newTab().setText(R.string.tab_candy));
    tabs.addTab(tabs.newTab().setText(R.string.tab_hotmetal));

    tabs.addTab(tabs.newTab().setText(R.string.tab_text));
    tabs.setTabGravity(TabLayout.GRAVITY_FILL);
    setupShaderGrid(view);
    tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        shaderImageIds = new ArrayList<>();
        // Builds a fresh id list for the tab. Entries that are not resources fall back to the
        // first candy drawable.
        for (int i = 0; i < shaderArrays.get(tab.getPosition()).length(); i++) {
          shaderImageIds.add(shaderArrays.get(tab.getPosition()).getResourceId(i, R.drawable.candy1));
        }
        // The adapter and the click handler must see the same list, so both switch to the new ids
        // together.
        shaderAdapter.setImageIds(shaderImageIds);
        shaderAdapter.notifyDataSetChanged();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  /**
   * Fills the grid with the first set (candy) at start and keeps all three sets so tab changes
   * don't reload resources.
   */
  private void setupShaderGrid(View view) {
    GridView shaderGridView = view.findViewById(R.id.gridview_color);
    // Preload multiple shader sets so the grid can be toggled via tabs.
    shaderArrays.add(getResources().obtainTypedArray(R.array.image_ids_candy));
    shaderArrays.add(getResources().obtainTypedArray(R.array.image_ids_hot_metal));
    shaderArrays.add(getResources().obtainTypedArray(R.array.image_ids_text));
    shaderImageIds = new ArrayList<>();
    for (int i = 0; i < shaderArrays.get(0).length(); i++) {
      shaderImageIds.add(shaderArrays.get(0).getResourceId(i, R.drawable.candy1));
    }
    shaderAdapter = new ShaderImageAdapter(getContext(), shaderImageIds);
    shaderGridView.setAdapter(shaderAdapter);
    shaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bitmap is decoded on each click. The MIRROR tile mode reflects the image at its
        // edges, so text larger than the image stays covered. The same shader object goes to both
        // previews and to the host.
        Bitmap shaderBitmap = BitmapFactory.decodeResource(getResources(), shaderImageIds.get(position));
        BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        shaderPreview.getPaint().setShader(shader);
        shaderPreview.invalidate();
        stylePreview.getPaint().setShader(shader);
        stylePreview.invalidate();

        textListener.setShader(shader);
      }
    });
  }

  /**
   * Creates the style preset list and a shadow-color row for styles. Picking a preset applies a
   * fixed shadow to the previews and reports its index. Picking a shade then reapplies the current
   * preset with the new color.
   */
  private void setupStyleAndColor(View view) {
    styleIds = new int[]{
        R.style.soft_shadow,
        R.style.soft_shadow_below,
        R.style.glowing_text1,
        R.style.glowing_text2,
        R.style.spooky_text1,
        R.style.spooky_text2,
        R.style.outer_shadow
    };
    styleNames = new String[]{
        getString(R.string.soft_shadow),
        getString(R.string.soft_shadow_below),
        getString(R.string.glowing_text_1),
        getString(R.string.glowing_text_2),
        getString(R.string.spooky_text_1),
        getString(R.string.spooky_text_2),
        getString(R.string.outer_shadow)
    };
    View styleList = view.findViewById(R.id.view_text_style_list);
    View colorTextStyleView = view.findViewById(R.id.view_colors_text_style);
    TextStyleHelper.populate(getContext(),
        styleList.findViewById(R.id.layout_items),
        new OnSelectionListener() {
          @Override
          public void onSelectionChanged(int position) {
            // The position is also the preset index, 0..6, matching styleIds.
            applyShadowPreset(position);
            textListener.setTextStyle(position);
          }
        }, styleIds, styleNames
    );
    ColorPaletteSeekBar textColorSlider = view.findViewById(R.id.colorSliderTextStyle);
    textColorSlider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {

      @Override
      public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {

        // Each slider move rebuilds the shade row from the chosen base color. The callback handles
        // only int values, so shades change shadowColor and never the text color.
        int mColors[] = ColorShades.buildShades(color);

        TextStyleHelper.populate(getContext(),
            colorTextStyleView.findViewById(R.id.layout_items),
                new TextInputCallback() {
                  @Override
                  public void onStringValue(String string) {
                  }

                  @Override
                  public void onIntValue(int colorCode) {
                    shadowColor = colorCode;
                    // Reapplies the last preset so a new color doesn't reset the chosen style;
                    // shadowColor is also used by the next blur or offset bar move.
                    applyShadowPreset(shadowStyleIndex);
                    textListener.setShadowColor(shadowColor);
                  }
                }, mColors
        );

      }
    });
  }

  /**
   * The bar maps 0..720 onto -360..360 degrees. Its progress is set before the listener is
   * attached, so the start value is not sent to a host that isn't bound yet.
   */
  private void setupCurveSeekBar(View view) {
    SeekBar curveSeekBar = view.findViewById(R.id.seekbar_curve);
    curveSeekBar.setMax((maxCurveAngle + Math.abs(minCurveAngle)) / stepValue);
    curveSeekBar.setProgress(Math.abs(minCurveAngle) / stepValue);

    curveSeekBar.setOnSeekBarChangeListener((new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        // Example: progress 360 gives 0 degrees, progress 0 gives -360 and progress 720 gives 360.
        curveAngle = minCurveAngle + (progress * stepValue);

        shaderPreview.setCurvingAngle(curveAngle);
        stylePreview.setCurvingAngle(curveAngle);

        textListener.setCurve(curveAngle);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    }));
  }

  /**
   * The text color slider rebuilds the shade row inside the color panel. This fragment is passed
   * as the callback, so a tapped shade arrives in onIntValue and sets the text color.
   */
  private void setupColorSlider(View view) {
    ColorPaletteSeekBar shadowColorSlider = view.findViewById(R.id.colorSlider);
    shadowColorSlider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {

      @Override
      public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {

        int mColors[] = ColorShades.buildShades(color);

        TextStyleHelper.populate(getContext(),
            colorView.findViewById(R.id.layout_items),
            TextPropertiesFragment.this, mColors
        );
      }
    });
  }

  /**
   * Progress 50 is set before the listener is attached, so the host gets no size until the user
   * moves the bar. After that the raw progress is passed on unchanged.
   */
  private void setupFontSizeSeekBar(View view) {
    SeekBar sizeSeekBar = view.findViewById(R.id.seekbar_font_size);
    sizeSeekBar.setProgress(50);
    sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        textListener.setFontSize(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  /**
   * Writes a fixed blur radius and x/y offset for presets 0..6 into the views and paints of both
   * previews, using the current shadowColor. Any other index falls back to preset 0's values. The
   * shadowRadius and offset fields are left alone, so a later bar move redraws from the bar values
   * rather than the preset.
   */
  private void applyShadowPreset(int index) {
    shadowStyleIndex = index;
    switch (index) {
      case 0:
        stylePreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        stylePreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        shaderPreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        break;
      case 1:
        // Preset 1 has a negative y offset, so its shadow is drawn above the text.
        stylePreview.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
        stylePreview.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
        shaderPreview.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
        break;
      case 2:
        // Presets with zero offsets center the blur on the glyphs, giving a glow whose width grows
        // with the radius.
        stylePreview.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
        stylePreview.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
        shaderPreview.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
        break;
      case 3:
        stylePreview.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
        stylePreview.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
        shaderPreview.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
        break;
      case 4:
        stylePreview.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
        stylePreview.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
        shaderPreview.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
        break;
      case 5:
        stylePreview.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
        stylePreview.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
        shaderPreview.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
        break;
      case 6:
        stylePreview.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
        stylePreview.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
        shaderPreview.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
        break;
      default:
        stylePreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        shaderPreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        stylePreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        shaderPreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
        break;
    }
    stylePreview.invalidate();
    shaderPreview.invalidate();
  }

  /**
   * Deselects every option row except spacing, which onClick never selects.
   */
  private void clearOptionSelection() {
    fontOptionLayout.setSelected(false);
    editTextLayout.setSelected(false);
    colorOptionLayout.setSelected(false);
    shadowOptionLayout.setSelected(false);
    opacityOptionLayout.setSelected(false);
    shaderOptionLayout.setSelected(false);
    styleOptionLayout.setSelected(false);
    curveOptionLayout.setSelected(false);
    sizeOptionLayout.setSelected(false);
  }

  /**
   * Intended for the host's back handling. It closes the first visible panel in a fixed order and
   * returns true when it closed one. It returns false when none was open, so the host can go on
   * with its normal back action. The row selection is cleared in both cases.
   */
  public boolean handleBackPress() {
    clearOptionSelection();
    if (lineSpacingView.isShown()) {
      lineSpacingView.setVisibility(View.GONE);
      return true;
    }
    if (shaderView.isShown()) {
      shaderView.setVisibility(View.GONE);
      return true;
    }
    if (styleView.isShown()) {
      styleView.setVisibility(View.GONE);
      return true;
    }
    if (curveView.isShown()) {
      curveView.setVisibility(View.GONE);
      return true;
    }
    if (fontView.isShown()) {
      fontView.setVisibility(View.GONE);
      return true;
    }
    if (colorView.isShown()) {
      colorView.setVisibility(View.GONE);
      return true;
    }
    if (shadowView.isShown()) {
      shadowView.setVisibility(View.GONE);
      return true;
    }
    if (opacityView.isShown()) {
      opacityView.setVisibility(View.GONE);
      return true;
    }
    if (sizeView.isShown()) {
      sizeView.setVisibility(View.GONE);
      return true;
    }
    return false;
  }

  /**
   * Builds the font list in the background: bundled fonts first, in resource order, then system
   * fonts in the map's iteration order. The two lists are fields of the task, written in
   * doInBackground and read in onPostExecute.
   */
  private void loadFontList() {
    new AsyncTask<Void, Void, Void>() {

      ArrayList<String> fontNames = new ArrayList<>();
      ArrayList<String> fontPaths = new ArrayList<>();

      @Override
      protected Void doInBackground(Void... voids) {

        // The fragment can detach while the task runs, and getResources() would then fail, so the
        // scan is skipped and the lists stay empty.
        if (getContext() != null && getActivity() != null) {
          String[] mFonts = getResources().getStringArray(R.array.font_names);
          String[] fontPath = getResources().getStringArray(R.array.font_path);

          HashMap<String, String> systemFonts = SystemFonts.getSystemFontMap();

          Set<String> keys = systemFonts.keySet();

          // font_names and font_path are paired by index, and font_path must be at least as long
          // as font_names.
          for (int i = 0; i < mFonts.length; i++) {
            fontNames.add(mFonts[i]);
            fontPaths.add(fontPath[i]);
          }

          for (String key : keys) {
            String path = systemFonts.get(key);
            // System entries whose path is null or empty are left out, so every listed name has a
            // loadable path.
            if (!TextUtils.isEmpty(path)) {
              fontNames.add(key);
              fontPaths.add(path);
            }
          }
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Checked again on the main thread, since the fragment may have detached after the scan;
        // the font taps then reach onStringValue.
        if (getContext() != null && getActivity() != null) {
          TextStyleHelper.populate(getContext(),
              fontView.findViewById(R.id.layout_items),
              TextPropertiesFragment.this, fontNames, fontPaths
          );
        }
      }
    }.execute();
  }

  /**
   * Implemented by the host activity. Each method receives a value at the moment its control
   * changes, and nothing here reads state back from the host.
   */
  public interface TextPropertyListener {

    void setTextColor(int color);

    void setShader(Shader shader);

    void setTypeface(Typeface typeface);

    /**
     * Raw progress of the size bar.
     */
    void setFontSize(int value);

    /**
     * Angle in degrees, from -360 to 360.
     */
    void setCurve(int intValue);

    /**
     * Called by all three shadow bars with the whole-number radius and offsets (0..25 each) and
     * the current shadow color.
     */
    void setShadow(float blurProgress, float xOffSetProgress, float yOffsetProgress,
        int shadowColor);

    void onEditText();

    /**
     * Raw progress of the opacity bar, the same value the previews receive.
     */
    void setOpacity(int intValue);

    /**
     * Called only on API 21 and later, with values 0.0 to 1.5 in steps of 0.1.
     */
    void setLineSpacing(float lineSpacing);

    /**
     * Preset index 0..6, the same index that applyShadowPreset uses.
     */
    void setTextStyle(int index);

    /**
     * Called when a shade is picked in the style color row; the previews have already been redrawn
     * with the current preset.
     */
    void setShadowColor(int color);
  }
}
