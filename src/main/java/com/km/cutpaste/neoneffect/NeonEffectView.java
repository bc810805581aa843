/*
 * Draws a photo fitted inside the view with a coloured glow traced from a cut-out mask's alpha.
 * setImages stores both bitmaps and computes where the photo fits; setImageInfo then maps the
 * mask's bounds into view pixels, and the glow is drawn only once both calls have run. Each onDraw
 * rebuilds the glow bitmap from the current colour and border width. In outer mode the photo, a
 * coloured blur, a white core and the mask are drawn in that order, while inner mode leaves the
 * photo out. getFinalBitmap renders the same drawing into a bitmap for saving.
 */
package com.km.cutpaste.neoneffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.gesture.OnGestureEndListener;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageInfo;

public class NeonEffectView extends View {
    private static final String TAG = "NeonEffectView";
    /**
     * Photo drawn underneath in outer mode; its proportions set the layout in computeLayout.
     */
    private Bitmap imageBitmap;
    /**
     * Not used as a rectangle: top and bottom both hold the vertical margin and left and right
     * both hold the horizontal margin around the fitted photo.
     */
    private RectF imageBounds = new RectF();
    /**
     * Where both the photo and the neon bitmap are drawn, in view pixels.
     */
    private Rect destRect;
    /**
     * Blur radius of the coloured glow; the white core uses this value minus 30.
     */
    private int borderWidth;
    private Paint paint;
    private int color;
    private boolean innerMode, saved;
    /**
     * Cut-out whose alpha outlines the glow. It is stretched into destRect like the photo, so both
     * must have the same proportions to line up.
     */
    private Bitmap sourceBitmap;
    /**
     * The mask's bounds in view pixels, set by setImageInfo; onDraw draws no glow while it is
     * null.
     */
    private Rect mappedRect;
    /**
     * Notified once, on the first non-zero size, and then cleared.
     */
    private OnGestureEndListener loadListener;

    public NeonEffectView(Context context) {
        super(context);
        initPaint(context);
    }

    public NeonEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public NeonEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public void setLoadListener(OnGestureEndListener loadListener) {
        this.loadListener = loadListener;
    }

    @SuppressLint("NewApi")
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws in a software layer so that the BlurMaskFilter glow is rendered by the
            // software renderer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Default glow colour until setColor is called.
        color = getResources().getColor(R.color.neon_red);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, and the listener is dropped after one call so later resizes do
        // not notify again.
        if(w>0 && h>0 && loadListener != null) {
            loadListener.onGestureEnd();
            loadListener = null;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Any int is accepted, but widths of 30 or less give the white core a zero or negative radius;
     * see createOuterNeon.
     */
    public void setBorderWidth(int w) {
        borderWidth = w;
        invalidate();
    }

    public int getAdjustBorderProgress() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In inner mode the photo is left out, so only the glow shows.
        if (imageBitmap != null && destRect!= null && !innerMode) {
            canvas.drawBitmap(imageBitmap, null, destRect, null);
        }
        // A new mask-sized neon bitmap is built on every draw and scaled into destRect, the same
        // rectangle as the photo.
        if(mappedRect != null && sourceBitmap != null) {
            Bitmap neonBitmap;
            if(innerMode){
                neonBitmap =  createInnerNeon(color);
                canvas.drawBitmap(neonBitmap, null, destRect, null);
            } else {
                neonBitmap = createOuterNeon(sourceBitmap);
                canvas.drawBitmap(neonBitmap, null, destRect, null);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Call after setImages, which sets destRect and imageBitmap. The scale comes from the photo's
     * size, so the values must be in the photo's pixel space. imageBounds.right and bottom hold
     * the same margins as left and top, so both edges shift by the margin. Example: a photo 1000
     * wide, shown 500 wide with a 40 px margin, gives xScale 0.5, and mask edges 200 and 600 map
     * to 140 and 340.
     */
    public void setImageInfo(ImageInfo imageInfo) {
        //set bounds in image container
        double xScale = destRect.width() * 1.0f/imageBitmap.getWidth() *1.0;
        int left = (int) (xScale * imageInfo.getLeft()) + (int)this.imageBounds.left;
        int right = (int) (imageInfo.getRight()* xScale) + (int)this.imageBounds.right;
        double yScale=destRect.height() * 1.0f/imageBitmap.getHeight() *1.0;
        int top = (int) (yScale * imageInfo.getTop()) + (int)this.imageBounds.top;
        int bottom = (int) (imageInfo.getBottom()*yScale) + (int)this.imageBounds.bottom;

        mappedRect = new Rect(left, top, right, bottom);
    }

    /**
     * Returns a bitmap the size of bm: a NORMAL blur of its alpha in the chosen colour, then a
     * SOLID white blur, then bm itself on top, so the white shows as a halo around the shape. Glow
     * reaching past bm's edges is cut off, because dest is only as large as bm.
     */
    public Bitmap createOuterNeon(Bitmap bm) {
        Bitmap dest = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(0, Mode.CLEAR);
        Paint glowBlurPaint = new Paint();
        try {
            // If the filter constructor throws, the error is logged and a radius of 10 is used
            // instead.
            glowBlurPaint.setMaskFilter(new BlurMaskFilter(borderWidth, Blur.NORMAL));
        }catch (Exception e){
            Log.v(TAG,"Error on Outer Neon Effect 1",e);
            Crashlytics.logException(e);
            glowBlurPaint.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
        }

        int[] glowOffset = new int[2];
        // The blurred alpha spreads past the bitmap's edges. glowOffset returns where that spread
        // starts, usually at negative coordinates.
        Bitmap glowAlpha = bm.extractAlpha(glowBlurPaint, glowOffset);
        Paint glowPaint = new Paint();
        glowPaint.setColor(color);
        canvas.drawBitmap(glowAlpha, glowOffset[0], glowOffset[1], glowPaint);
        Paint coreBlurPaint = new Paint();
        try {
            // With the starting width of 50 the core radius is 20. A width of 30 or less gives
            // zero or a negative radius, and if the constructor throws, the radius falls back to
            // 10.
            coreBlurPaint.setMaskFilter(new BlurMaskFilter((borderWidth-30), Blur.SOLID));
        }catch (Exception e){
            Log.v(TAG,"Error on Outer Neon Effect 2",e);
            Crashlytics.logException(e) ;
            coreBlurPaint.setMaskFilter(new BlurMaskFilter(10, Blur.SOLID));
        }
        int[] coreOffset = new int[2];
        Bitmap coreAlpha = bm.extractAlpha(coreBlurPaint, coreOffset);
        Paint corePaint = new Paint();
        corePaint.setColor(Color.WHITE);
        canvas.drawBitmap(coreAlpha, coreOffset[0], coreOffset[1], corePaint);
        glowAlpha.recycle();
        canvas.drawBitmap(bm, 0f, 0f, null);
        return dest;
    }

    /**
     * The visible result is a coloured OUTER blur, which paints only outside the mask's shape,
     * with a white SOLID core over it. The photo is not included, and the output is mask-sized in
     * the mask's own coordinates, like the outer neon.
     */
    public Bitmap createInnerNeon(int color) {
        Bitmap dest = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.save();
        canvas.drawBitmap(sourceBitmap, null, mappedRect, paint);
        Paint maskPaint = new Paint();
        maskPaint.setDither(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawPaint(maskPaint);
        canvas.restore();
        Paint glowBlurPaint = new Paint();
        try {
            glowBlurPaint.setMaskFilter(new BlurMaskFilter(borderWidth, BlurMaskFilter.Blur.OUTER));
        }catch (Exception e){
            Log.v(TAG,"Error on Inner Neon Effect",e);
            Crashlytics.logException(e) ;
            glowBlurPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
        }
        int[] glowOffset = new int[2];
        Bitmap glowAlpha = sourceBitmap.extractAlpha(glowBlurPaint, glowOffset);
        Paint glowPaint = new Paint();
        glowPaint.setColor(color);
        canvas.drawBitmap(glowAlpha, glowOffset[0], glowOffset[1], glowPaint);
        // The white core takes a smaller SOLID blur, as in the outer neon; with the same OUTER
        // blur as the colour it would cover the colour completely.
        Paint coreBlurPaint = new Paint();
        try {
            // Same fallback as in createOuterNeon, but without logging.
            coreBlurPaint.setMaskFilter(new BlurMaskFilter((borderWidth-30), Blur.SOLID));
        }catch (Exception e){
            coreBlurPaint.setMaskFilter(new BlurMaskFilter(10, Blur.SOLID));
        }
        int[] coreOffset = new int[2];
        Bitmap coreAlpha = sourceBitmap.extractAlpha(coreBlurPaint, coreOffset);
        Paint corePaint = new Paint();
        corePaint.setColor(Color.WHITE);
        canvas.drawBitmap(coreAlpha, coreOffset[0], coreOffset[1], corePaint);
        return dest;
    }

    /**
     * Fits the photo's aspect ratio into the view: it fits to width first, and if that is too tall
     * it fits to height and centres horizontally. Example: a 2000×1000 photo in a 1080×1920 view
     * becomes 1080×540 with a 690 px margin above and below, so destRect is (0, 690, 1080, 1230).
     * Needs imageBitmap set and the view laid out.
     */
    private void computeLayout() {
        float scale = (imageBitmap.getWidth() * 1.0f) / (imageBitmap.getHeight() * 1.0f);
        float newWidth = getWidth() * 1.0f;
        float newHeight = getWidth() * 1.0f / scale;

        // set bounds values
        imageBounds.top = (getHeight() - newHeight) / 2.0f;

        imageBounds.bottom = (getHeight() - newHeight) / 2.0f;
        imageBounds.left = 0;
        imageBounds.right = 0;
        if (newHeight > getHeight() * 1.0f) {
            newHeight = getHeight();
            newWidth = getHeight() * 1.0f * scale;
            imageBounds.left = (getWidth() - newWidth) / 2.0f;
            imageBounds.right = (getWidth() - newWidth) / 2.0f;
            imageBounds.top = 0f;
            imageBounds.bottom = 0f;
        }
        destRect = new Rect((int)imageBounds.left, (int)imageBounds.top, (int)(imageBounds.left+newWidth),(int)(imageBounds.top+newHeight));
    }

    /**
     * The first argument is the mask and the second the photo. computeLayout reads the view's
     * size, so this must run after layout.
     */
    public void setImages(Bitmap sourceBitmap, Bitmap bm) {
        this.sourceBitmap = sourceBitmap;
        imageBitmap = bm;
        // create image bounds here
        computeLayout();
        invalidate();
    }

    /**
     * Renders through draw(), so the background, photo and glow are all included at the view's
     * full size. The view must have a non-zero size, or createBitmap throws.
     */
    public Bitmap getFinalBitmap() {
        Bitmap finalBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_8888);
        final Canvas c = new Canvas(finalBitmap);
        draw(c);
        return finalBitmap;
    }

    public void setInnerMode(boolean mode) {
        // Changing the mode changes what getFinalBitmap produces, so the image counts as unsaved.
        this.saved = false;
        this.innerMode = mode;
    }

    public boolean isInnerMode() {
        return innerMode;
    }
    public boolean isSaved(){
        return saved;
    }

    public void setSaved(boolean saved){
        this.saved = saved;
    }
}
