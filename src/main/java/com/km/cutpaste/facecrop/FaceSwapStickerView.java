/*
 * A custom view that draws a picture fitted and centred inside itself, or a tiled texture instead,
 * and then draws crop stickers on top, clipped to the picture's area. Touch events go to a
 * GestureHandler, which calls back through the TouchCallback methods here to find the sticker
 * under a finger, read its transform, raise it to the top and report taps. Taps are routed to an
 * OnActionListener, trying edit, then drag, then delete, and otherwise release. destRect and
 * gapRect are only computed in onDraw, so setImageInfo and getExactTouchPoint need a prior draw
 * with a bitmap set.
 */
package com.km.cutpaste.facecrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.facecrop.CropSticker.StickerParams;
import com.km.cutpaste.facecrop.GestureHandler.TouchState;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.utimity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceSwapStickerView extends View implements GestureHandler.TouchCallback {
    private static final int defaultColor = Color.parseColor("#37343b");
    /**
     * Where the bitmap lands in view coordinates; null until the first onDraw with a bitmap, and
     * rebuilt on every such draw.
     */
    public Rect destRect;
    /**
     * Holds the letterbox margins rather than a rectangle: left equals right and top equals
     * bottom, and the other pair is zero.
     */
    public RectF gapRect = new RectF();
    private Paint guidePaint = new Paint();
    private Bitmap bitmap;

    /**
     * Each constructor in the chain calls initialize, so initialize must stay safe to run more
     * than once.
     */
    public FaceSwapStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be stored before initialize, which reads the display metrics through
        // it.
        this.context = context;
        initialize();
    }

    public FaceSwapStickerView(Context context) {
        this(context, null);
        // Only the one-argument form sets a black background.
        this.setBackgroundColor(Color.BLACK);
        this.context = context;
        initialize();
    }

    public FaceSwapStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initialize();
    }

    private OnActionListener actionListener;
    private float strokeWidth = 8;
    private float scale;


    private Canvas bitmapCanvas;
    private Bitmap offscreenBitmap;

    private Paint maskPaint;
    private Rect tempRect;
    private Rect halfScreenRect;
    private Paint tempPaint;
    private Paint backgroundPaint;

    private boolean useTexture;
    private BitmapDrawable textureDrawable;
    private Path dashPath;
    private Path tempPath;
    private int dashLineColor = -1;

    private Paint dashPaint = new Paint();

    private int screenWidth;
    private int screenHeight;

    private boolean flipped;
    private boolean cutEnabled = true;

    private float imageTouchX;
    private float imageTouchY;
    private float touchScale;

    private Rect sourceRect;

    private List<Point> points = new ArrayList<Point>();

    private RectF imageInfoRect;

    private int lastX = 0;
    private int lastY = 0;

    private RectF tempRectF = new RectF();

    PointF firstPoint = new PointF();
    PointF secondPoint = new PointF();

    private int touchX;
    private int touchY;

    // Bit flags: 2 enables scaling instead of uniform scale, 1 enables rotation
    private int touchFlags = 1;

    /**
     * Builds the paints and paths and a square offscreen bitmap half the screen width on each
     * side; a 1080-pixel-wide screen gives 540 by 540.
     */
    @SuppressLint("NewApi")
    void initialize() {
        screenWidth = context.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        screenHeight = context.getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;

        tempPaint = new Paint();
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);
        // setLayerType exists only from Honeycomb on, so the version check keeps the call off
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        tempRect = new Rect();
        // Both sides use screenWidth, so the rectangle is square whatever the screen height.
        halfScreenRect = new Rect(0, 0, screenWidth / 2, screenWidth / 2);
        sourceRect = new Rect(0, 0, halfScreenRect.width(), halfScreenRect
                .height());
        offscreenBitmap = Bitmap.createBitmap(halfScreenRect.width(),
                halfScreenRect.height(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(offscreenBitmap);
        scale = 1;
        flipped = false;
        dashPath = new Path();
        tempPath = new Path();
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 pixels drawn, then 35 pixels skipped.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));

        maskPaint = new Paint();
        // SRC_IN keeps the source's pixels only where the destination is already opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        dashLineColor = Color.parseColor("#FFFFFF");

    }


    private boolean visible = true;
    private boolean showGuides = false;

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }


    public interface OnActionListener {

        public void onSelect(Object image, TouchState touchState);

        public void onDragStart(Object image, TouchState touchState,
                                boolean isDragHandle);

        public void onEditStart(Object image, TouchState touchState,
                                boolean isDragHandle, int index);

        public void onRelease(Object image, TouchState touchState);

        public void onDelete(Object image, TouchState touchState,
                             boolean isDrawCren);


    }

    /**
     * Drawing follows list order, so the last entry is on top, and hit tests scan from the end.
     * Only CropSticker entries are drawn or hit-tested.
     */
    private ArrayList<Object> images = new ArrayList<Object>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The texture takes precedence; while it is on, the bitmap is not drawn and destRect keeps
        // its last value.
        if (useTexture) {
            if (textureDrawable != null) {
                textureDrawable.setBounds(new Rect(0, 0, canvas.getWidth(),
                        canvas.getHeight()));
                textureDrawable.draw(canvas);
            }
        } else if (bitmap != null) {
            // The bitmap is first fitted to the view's width. For a 1080x1920 view and a 1000x500
            // bitmap, ar is 2, newHeight is 540 and the top and bottom gaps are 690 each.
            float ar = (1.0f * bitmap.getWidth() / bitmap.getHeight() * 1.0f);

            float newWidth = getWidth();
            float newHeight = getWidth() * 1.0f / ar;
            gapRect.top = (getHeight() - newHeight) / 2;
            gapRect.bottom = (getHeight() - newHeight) / 2;
            gapRect.left = 0;
            gapRect.right = 0;
            // If the width fit is too tall, the bitmap is fitted to the height instead. A 500x1000
            // bitmap gives 2160 > 1920, so it becomes 960x1920 with 60-pixel left and right gaps.
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = (getHeight() * 1.0f) * ar;
                gapRect.left = (getWidth() - newWidth) / 2;
                gapRect.right = (getWidth() - newWidth) / 2;
                gapRect.top = 0;
                gapRect.bottom = 0;
                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }

            // The float edges are truncated to ints here, so destRect can be up to a pixel short
            // of the float fit.
            destRect = new Rect((int) gapRect.left, (int) gapRect.top, (int) (newWidth + gapRect.left), (int) (newHeight + gapRect.top));

            canvas.drawBitmap(bitmap, null, destRect, null);
            guidePaint.setColor(Color.BLUE);
        }

        final int imagesCount = images.size();
        canvas.save();
        // The clip applies only once a bitmap has produced a destRect wider than 10 pixels;
        // otherwise stickers may draw over the whole view. save and restore keep the clip off the
        // guides.
        if (destRect != null && destRect.width() > 10)
            canvas.clipRect(destRect);
        for (int i = 0; i < imagesCount; i++) {
            try {
                final Object image = images.get(i);
                if (image instanceof CropSticker) {
                    ((CropSticker) image).draw(canvas);
                }
            } catch (Exception e) {
                Log.v("KM", "Error drawing", e);
                Crashlytics.logException(e);
            }
        }
        canvas.restore();

        if (showGuides) {
            // Draw the touch state
            drawGuides(canvas);
        }
    }

    /**
     * Maps the last touch from view coordinates into bitmap pixels, using the width ratio for both
     * axes. With a 2000-pixel bitmap in a 1000-wide destRect at left 40, a touch at x 140 gives
     * (140 - 40) * 2 = 200. Needs bitmap and destRect to be non-null.
     */
    private void getExactTouchPoint() {

        touchScale = bitmap.getWidth() * 1.0f / destRect.width();
        imageTouchX = touchX - destRect.left;
        imageTouchY = touchY - destRect.top;

        imageTouchX = imageTouchX * touchScale;
        imageTouchY = imageTouchY * touchScale;
    }

    /**
     * Draws up to two pointers as circles with a radius of pressure times 40, plus a line between
     * them when there are two.
     */
    private void drawGuides(Canvas canvas) {
        if (touchState.isDown()) {
            // Draw circles around points
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1.0f);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);

            float x[] = touchState.getXs();
            float y[] = touchState.getYs();
            float size[] = touchState.getPressures();
            int count = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < count; i++) {
                float cx = x[i];
                float cy = y[i];
                float radius = size[i] * 20 * 2;
                canvas.drawCircle(cx, cy, radius, guidePaint);
            }

            // Draw lines
            if (count == 2) {
                guidePaint.setStrokeWidth(2.0f);
                canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }

        }
    }

    public void setCutEnable(boolean cutEnabled) {
        this.cutEnabled = cutEnabled;
    }


    private GestureHandler touchHandler = new GestureHandler(this);
    private TouchState touchState = new TouchState();


    /**
     * Records the raw touch point and redraws so the guides follow the finger; the gesture
     * handler's result decides whether the event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        touchX = (int) event.getX();
        touchY = (int) event.getY();

        invalidate();
        return touchHandler.onTouchEvent(event);
    }

    public void setDashLineColor(int color) {
        dashLineColor = color;
    }

    public int getDashLineColor() {
        return dashLineColor;
    }

    /**
     * Returns the topmost CropSticker containing the point, or null if none does.
     */
    @Override
    public Object findStickerAt(TouchState touchState) {
        final float x = touchState.getX();
        final float y = touchState.getY();

        final int imagesCount = images.size();
        // Search from the topmost sticker down
        for (int i = imagesCount - 1; i >= 0; i--) {
            final Object image = images.get(i);
            if (image instanceof CropSticker
                    && ((CropSticker) image).contains(x, y)) {
                return image;
            }
        }

        return null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The picture drawn fitted and centred behind the stickers; it sets destRect on the next draw. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    private int downX = 0;
    private int downY = 0;

    private Context context;

    /**
     * Maps a rectangle from bitmap pixels into view coordinates and stores it for getRectImgeInfo.
     * For a 2000x1000 bitmap shown at 1000x500 with a top gap of 710, a rect (400, 200, 800, 600)
     * becomes (200, 810, 400, 1010). Each part is truncated on its own. Requires bitmap and a
     * destRect from an earlier draw.
     */
    public void setImageInfo(ImageInfo inf) {
        double ratio = destRect.width() * 1.0f / bitmap.getWidth();
        ratio = ratio * 1;

        double heightRatio = destRect.height() * 1.0f / bitmap.getHeight();
        heightRatio = heightRatio * 1;


        double a2 = ratio * inf.getLeft();
        double c2 = heightRatio * inf.getTop();

        double b2 = ratio * inf.getRight();
        double d2 = heightRatio * inf.getBottom();

        float left = (int) a2 + (int) gapRect.left;
        float top = (int) c2 + (int) gapRect.top;

        // Right and bottom add the right and bottom gaps, which onDraw always sets equal to the
        // left and top gaps.
        float right = (int) b2 + (int) gapRect.right;
        float bottom = (int) d2 + (int) gapRect.bottom;


        imageInfoRect = new RectF(left, top, right, bottom);


    }


    public RectF getRectImgeInfo() {
        return imageInfoRect;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public Rect getDestRect() {
        return destRect;
    }

    public RectF getGapRect() {
        return gapRect;
    }


    /**
     * actionListener must be set through setOnActionListener before gestures arrive; these
     * callbacks do not check it for null.
     */
    @Override
    public void notifySelected(Object image, TouchState touchState) {
        actionListener.onSelect(image, touchState);
    }

    /**
     * The hit test uses the touch position, not the passed image, and reports only the topmost
     * sticker whose bottom-left handle is hit.
     */
    public boolean tryDelete(Object image, TouchState touchState) {
        final float x = touchState.getX();
        final float y = touchState.getY();

        final int imagesCount = images.size();

        // Search from the topmost sticker down
        for (int i = imagesCount - 1; i >= 0; i--) {
            final Object obj = images.get(i);
            if (obj instanceof CropSticker
                    && ((CropSticker) obj).isOnBottomLeft(x, y)) {
                actionListener.onDelete(obj, touchState, true);
                return true;
            }

        }

        return false;
    }

    /**
     * Reports the topmost sticker hit at its centre, together with its index in images.
     */
    public boolean tryStartEdit(Object image, TouchState touchState) {
        final float x = touchState.getX();
        final float y = touchState.getY();

        final int imagesCount = images.size();

        // Search from the topmost sticker down
        for (int i = imagesCount - 1; i >= 0; i--) {
            final Object obj = images.get(i);
            if (obj instanceof CropSticker
                    && ((CropSticker) obj).isOnCenter(x, y)) {
                actionListener.onEditStart(obj, touchState, true, i);
                return true;
            }

        }
        return false;
    }

    /**
     * Order sets priority: if a point lies on both a centre and a right handle, editing wins. A
     * tap that hits nothing is reported as a release.
     */
    @Override
    public void handleTap(Object activeObject, TouchState activeState) {

        if (tryStartEdit(activeObject, activeState)) {
        } else if (tryDrag(activeObject, activeState)) {
        } else if (tryDelete(activeObject, activeState)) {
        } else {
            actionListener.onRelease(activeObject, activeState);
        }


    }

    /**
     * Starts a drag on the topmost sticker whose right-side handle is under the touch.
     */
    public boolean tryDrag(Object image, TouchState touchState) {
        final float x = touchState.getX();
        final float y = touchState.getY();

        final int imagesCount = images.size();

        // Search from the topmost sticker down
        for (int i = imagesCount - 1; i >= 0; i--) {
            final Object obj = images.get(i);
            if (obj instanceof CropSticker
                    && ((CropSticker) obj).isOnRight(x, y)) {
                actionListener.onDragStart(obj, touchState, true);
                return true;
            }

        }

        return false;
    }

    /**
     * Tiles the resource over the whole view. Nothing in this view sets useTexture back to false,
     * so the fitted bitmap stops being drawn after this call.
     */
    public void setBackgroundTexture(int resId) {
        useTexture = true;
        textureDrawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(getResources(), resId));
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }


    /**
     * Renders the whole view into a new view-sized bitmap: background, stickers and any guides.
     * The view must already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap getTextureBitmap() {
        Bitmap b = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(c);


        return b;
    }

    /**
     * Fills the gesture parameters from the sticker's current state. Bit 2 of touchFlags picks
     * separate x and y scaling over a uniform scale that averages the two, so 1.2 and 0.8 give
     * 1.0; bit 1 enables rotation. Any object that is not a CropSticker is cast to ImageSticker,
     * and other types throw ClassCastException.
     */
    @Override
    public void applyTransform(Object image, StickerParams sParams) {
        if (image instanceof CropSticker) {
            final CropSticker Sticker = (CropSticker) image;
            sParams.set(Sticker.getOriginX(), Sticker
                            .getOriginY(), (touchFlags & 2) == 0,
                    (Sticker.getScaleX() + Sticker.getScaleY()) / 2,
                    (touchFlags & 2) != 0, Sticker.getScaleX(),
                    Sticker.getScaleY(),
                    (touchFlags & 1) != 0,
                    Sticker.getRotation());
        } else {
            final ImageSticker Sticker = (ImageSticker) image;
            sParams.set(Sticker.getCenterX(), Sticker.getCenterY(),
                    (touchFlags & 2) == 0, (Sticker.getScaleX() + Sticker
                    .getScaleY()) / 2, (touchFlags & 2) != 0, Sticker
                    .getScaleX(), Sticker.getScaleY(),
                    (touchFlags & 1) != 0, Sticker.getAngle());
        }
    }

    /**
     * Copies the gesture state, then moves the image to the end of images so it draws on top and
     * is hit-tested first.
     */
    @Override
    public void bringToFront(Object image, TouchState dstState) {
        touchState.set(dstState);
        if (image != null) {
            images.remove(image);
            images.add(image);
        }
        invalidate();
    }

}
