/*
 * A View that draws a background bitmap fitted to its bounds, then each CloneStamp in list order,
 * then optional touch guides. Touch events go to a GestureHandler, which calls back into this
 * view: findItemAt hit-tests from the top, fillTransform and applyDrag move clones, and
 * checkLongPress and checkLongPressEnd report handle presses to the OnImageTouchListener. A saved
 * flag is cleared whenever a clone is added and set by the owner, and getFinalBitmap renders
 * everything cropped to the image area.
 */
package com.km.cutpaste.cloneeffect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.utimity.ImageInfo;

import java.util.ArrayList;

public class CloneEffectView extends View implements GestureHandler.GestureCallback {
    /**
     * List order is draw order: the last entry is drawn on top and hit-tested first. addSticker
     * only admits CloneStamp objects.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    private Bitmap bitmap;
    private OnImageTouchListener longClickListener;
    private Paint strokePaint;
    private GestureHandler gestureHandler;
    /**
     * Last touch reported by the GestureHandler; drawGuides reads its points and pressures.
     */
    private GestureHandler.EffectItem selectionPoint;
    private Paint guidePaint;
    private boolean drawSelection;
    /**
     * Bit flags read by fillTransform. Value 1 enables rotation, and value 2 switches from uniform
     * to per-axis scaling, so the initial 1 gives uniform scaling plus rotation.
     */
    private int touchMode;
    private ImageInfo imageInfo;
    /**
     * Area, in view coordinates, where the background bitmap is drawn; it is recomputed by
     * setBitmap.
     */
    private Rect destRect;
    private boolean saved;

    /**
     * Only this code-built form sets a black background; inflated views keep the background from
     * their layout.
     */
    public CloneEffectView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        initPaints();
    }

    public CloneEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public CloneEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectionPoint = new GestureHandler.EffectItem();
        this.touchMode = 1;
        this.guidePaint = new Paint();
        drawSelection = false;
        gestureHandler = new GestureHandler(this);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLUE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);
    }

    /**
     * Must be called after layout with a non-null bitmap, because computeDestRect divides by the
     * bitmap's height and reads the view's width and height.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        computeDestRect();
    }

    /**
     * Anything other than a CloneStamp is ignored. Adding a clone marks the picture as unsaved.
     */
    public void addSticker(Object sticker) {
        if (sticker instanceof CloneStamp) {
            CloneStamp clone = (CloneStamp) sticker;
            saved = false;
            images.add(clone);
        }
    }

    /**
     * With isClone true, the last list entry is reset, so the list must not be empty. Otherwise
     * the scan stops at the first locked clone or at the last entry and resets the clone before
     * it, or index 0 itself. For example, with three unlocked clones it stops at index 2 and
     * resets index 1.
     */
    public void applyToSticker(Context context, boolean isClone, int[] coordinates, float scaleFactor) {
        Resources r = context.getResources();
        int size = images.size();
        if (isClone) {
            if (images.get(size - 1) instanceof CloneStamp) {
                ((CloneStamp) images.get(size - 1)).reset(r, coordinates, scaleFactor);//it should be at coordinates
            }
        } else {
            for (int k = 0; k < images.size(); k++) {
                if (images.get(k) instanceof CloneStamp) {
                    if (((CloneStamp) images.get(k)).isLocked() || images.size() == k + 1) {
                        ((CloneStamp) images.get(k != 0 ? k - 1 : k)).reset(r, coordinates, scaleFactor);
                        break;
                    }
                }
            }
        }
    }

    @Deprecated
    public int getStickersCount() {
        return images.size();
    }

    public void setOnLongClickListener(
            OnImageTouchListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Listener of the views
     */
    public interface OnImageTouchListener {
        void onEmptyTouch();

        void onTouchStart(Object sticker, GestureHandler.EffectItem point);

        void onItemLongPress(Object sticker, GestureHandler.EffectItem point, boolean operationMode);

        void onItemTouchEnd(Object sticker, GestureHandler.EffectItem point);

        void onItemLongPressEnd(Object sticker, GestureHandler.EffectItem point, boolean operationMode);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBase(canvas);
        int count = images.size();
        for (int i = 0; i < count; i++) {
            if (images.get(i) instanceof CloneStamp) {
                ((CloneStamp) images.get(i)).draw(canvas);
            }
        }
        if (drawSelection) {
            drawGuides(canvas);
        }
    }

    private void drawBase(Canvas canvas) {
        if (bitmap != null) {
            // A null source rectangle means the whole bitmap is scaled into destRect.
            canvas.drawBitmap(bitmap, null, destRect, null);
        }
    }

    private void drawGuides(Canvas canvas) {
        //if we have any touch information
        if (selectionPoint.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] xs = selectionPoint.getXs();
            float[] ys = selectionPoint.getYs();
            float[] rds = selectionPoint.getPressures();
            // Guides are drawn for at most two touch points, as circles with radius pressure × 40,
            // joined by a line when there are two.
            int c = Math.min(selectionPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < c; i++) {
                canvas.drawCircle(xs[i], ys[i], rds[i] * 20 * 2, guidePaint);
            }
            if (c == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event notifies the listener before gesture handling, so a listener must be
        // set before the view can be touched.
        longClickListener.onEmptyTouch();
        return gestureHandler.handleTouch(event);
    }

    /**
     * Scans from the end of the list, so the top-most clone under the point wins.
     */
    @Override
    public Object findItemAt(GestureHandler.EffectItem point) {
        float x = point.getX();
        float y = point.getY();
        //we will firstly check the stickers
        for (int j = images.size() - 1; j >= 0; j--) {
            Object sticker = images.get(j);
            if (sticker instanceof CloneStamp) { // all stickers are CloneStamp instances
                CloneStamp c = (CloneStamp) sticker;
                if (c.containsPoint(x, y)) {
                    return sticker;
                }
            }
        }
        return null;
    }


    /**
     * Every clone whose right handle contains the point is reported, not just the top one. The
     * method always returns false to the GestureHandler.
     */
    @Override
    public boolean checkLongPress(Object view, GestureHandler.EffectItem point) {
        float x = point.getX();
        float y = point.getY();
        for (int j = images.size() - 1; j >= 0; j--) {
            Object sticker = images.get(j);
            if (sticker instanceof CloneStamp) { // all stickers are CloneStamp instances
                CloneStamp c = (CloneStamp) sticker;
                if (c.isRightHandleTouched(x, y)) {
                    longClickListener.onItemLongPress(sticker, point, true);
                }
            }
        }
        return false;
    }

    /**
     * Same scan as checkLongPress, but for left handles, reporting through onItemLongPressEnd; it
     * also always returns false.
     */
    @Override
    public boolean checkLongPressEnd(Object view, GestureHandler.EffectItem point) {
        float x = point.getX();
        float y = point.getY();
        for (int j = images.size() - 1; j >= 0; j--) {
            Object sticker = images.get(j);
            if (sticker instanceof CloneStamp) { // all stickers are CloneStamp instances
                CloneStamp c = (CloneStamp) sticker;
                if (c.isLeftHandleTouched(x, y)) {
                    longClickListener.onItemLongPressEnd(sticker, point, true);
                }
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(Object view,
                               GestureHandler.EffectItem currentPoint) {
        selectionPoint.set(currentPoint);
        invalidate();
    }

    /**
     * Fills the transform from the clone's current center, scale and rotation. With touchMode 1
     * this gives uniformScale true, axisScale false and angle true.
     */
    @Override
    public void fillTransform(Object view, CloneStamp.Transform transform) {
        if (view instanceof CloneStamp) {
            CloneStamp sticker = (CloneStamp) view;
            boolean uniformScale = (touchMode & 2) == 0;

            float scaleAverage = (sticker.getScaleX() + sticker.getScaleY()) / 2.0f;
            boolean axisScale = (touchMode & 2) != 0;
            float kx = sticker.getScaleX();
            float ky = sticker.getScaleY();

            boolean angle = (touchMode & 1) != 0;
            float da = sticker.getRotation();

            transform.configure(sticker.getCenterX(), sticker.getCenterY(), uniformScale, scaleAverage, axisScale, kx, ky, angle, da);
        }
    }


    /**
     * Sets the info of the loaded image
     */
    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * The view redraws only when the clone reports that the transform changed it, and the same
     * result goes back to the GestureHandler.
     */
    @Override
    public boolean applyDrag(Object drag, CloneStamp.Transform transform, GestureHandler.EffectItem effectPoint) {
        selectionPoint.set(effectPoint);
        boolean isDroged = false;
        if (drag instanceof CloneStamp) {
            CloneStamp sticker = (CloneStamp) drag;
            isDroged = sticker.applyTransform(transform);
        }
        if (isDroged)
            invalidate();
        return isDroged;
    }

    @Override
    public void onItemPressed(Object view,
                              GestureHandler.EffectItem currentPoint) {
        longClickListener.onTouchStart(view, currentPoint);
    }

    @Override
    public void onItemReleased(Object view,
                               GestureHandler.EffectItem currentPoint) {
        longClickListener.onItemTouchEnd(view, currentPoint);
    }

    public void removeSticker(CloneStamp clone) {
        images.remove(clone);
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the live list, not a copy; the activity iterates it directly to change masks.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * The activity passes its originalBitmap to setBitmap, so the bitmap recycled here is the same
     * object the activity recycles in onDestroy.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    /**
     * Draws the whole view, including its background color, into a view-sized bitmap, then crops
     * it to destRect so only the image area is kept; destRect must already be set.
     */
    public Bitmap getFinalBitmap() {
        Bitmap finalBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(finalBitmap));
        return Bitmap.createBitmap(finalBitmap, destRect.left, destRect.top, destRect.width(), destRect.height());
    }

    public Rect getDestRect() {
        return destRect;
    }

    /**
     * Fits the bitmap to the full view width first and switches to full height if that would be
     * too tall, centering on the other axis. For a 1080×1920 view, a 2000×1000 bitmap gives
     * Rect(0, 690, 1080, 1230), and a 1000×3000 bitmap gives height 1920, width 640 and Rect(220,
     * 0, 860, 1920).
     */
    private void computeDestRect() {
        float bitmapRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
        float destHeight = 1.0f * this.getWidth() / bitmapRatio;
        float destWidth = this.getWidth();
        RectF destRectF = new RectF();
        destRectF.top = (this.getHeight() - destHeight) / 2;
        destRectF.bottom = (this.getHeight() - destHeight) / 2;
        destRectF.left = 0;
        destRectF.right = 0;
        if (destHeight > 1.0f * this.getHeight()) {
            destHeight = this.getHeight();
            destWidth = 1.0f * this.getHeight() * bitmapRatio;
            destRectF.left = (this.getWidth() - destWidth) / 2;
            destRectF.right = (this.getWidth() - destWidth) / 2;
            destRectF.top = 0;
            destRectF.bottom = 0;
        }
        destRect = new Rect((int) destRectF.left, (int) destRectF.top, (int) (destRectF.left + destWidth), (int) (destRectF.top + destHeight));
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
