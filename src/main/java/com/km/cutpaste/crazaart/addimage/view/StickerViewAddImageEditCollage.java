/*
 * Renders every object in the shared collage session and lets the user move, scale and rotate
 * image elements through a GestureHandler that calls back into this view. Drawing clips to the
 * session's canvas bounds when present, paints the objects in two passes, then restores the canvas
 * and draws touch guides outside the clip. On a gesture the handler asks findItemAt for the
 * topmost visible keep-ratio image under the touch, fillTransform for that image's current
 * position, scale and rotation, and applyTransform to push the new state. The object list is owned
 * by the session; this view keeps only the latest touch, a flag word and a paint.
 */
package com.km.cutpaste.crazaart.addimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable.Transform;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler.TouchInfo;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.model.TextElement;

import java.util.List;

public class StickerViewAddImageEditCollage extends View
        implements GestureHandler.GestureCallback {

    private GestureHandler touchHandler = new GestureHandler(this);
    /**
     * Copy of the latest touch, kept so drawGuides can show the fingers.
     */
    private TouchInfo touchPoint = new TouchInfo(); // current touching point
    private boolean guidesEnabled = true;
    /**
     * Read in fillTransform: with value 1, bit 2 is clear and bit 1 is set, so the flags passed
     * beside the averaged scale and beside the rotation are true, and the one beside the separate
     * x and y scales is false.
     */
    private int modeFlags = 1;
    private Paint guidePaint = new Paint();

    private Context context;
    private Bitmap bitmap;
    private static final String logTag = "StickerViewAddImageEditCollage";

    public StickerViewAddImageEditCollage(Context context) {
        this(context, null);
        this.context = context;
    }

    public StickerViewAddImageEditCollage(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public StickerViewAddImageEditCollage(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Taken before the optional save, so restoreToCount later undoes the clip whether or not
        // it was applied.
        int saveCount = canvas.getSaveCount();
        if (CollageSession.getInstance().getCanvasBounds()!=null){
            canvas.save();
            canvas.clipRect(CollageSession.getInstance().getCanvasBounds());
        }
        int n = CollageSession.getInstance().getObjects().size();

        // The first pass paints every CollageDrawable object; the second pass then paints image
        // and text elements over what the first pass drew.
        for (int i = 0; i < n; i++) {
            // Each object has its own try, so an object that throws is logged and skipped while
            // the rest still draw.
            try {
                if (CollageSession.getInstance().getObjects().get(i) instanceof CollageDrawable) {
                    ((CollageDrawable) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                }
            } catch (Exception e) {
                Log.v(logTag, "Error on drawing 1", e);
                Crashlytics.logException(e);
            }

        }
        for (int i = 0; i < n; i++) {

            try {

                if (CollageSession.getInstance().getObjects().get(i) instanceof ImageElement) {
                    ((ImageElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof TextElement) {
                    ((TextElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                }

            } catch (Exception e) {
                Log.v(logTag, "Error on drawing 2", e);
                Crashlytics.logException(e);
            }
        }

        // Restored before the guides so they are not cut off by the canvas clip.
        canvas.restoreToCount(saveCount);
        if (guidesEnabled) {
            drawGuides(canvas);
        }
    }

    /**
     * Scaled by touch pressure: a pressure of 0.5 gives a circle radius of 0.5*20*2 = 20 pixels.
     */
    private static final float GUIDE_RADIUS = 20f;    // radius of the circle guide

    private void drawGuides(Canvas canvas) {
        // Guides appear only while more than one finger is down.
        if (!touchPoint.isMultiTouch())
            return;

        guidePaint.setColor(Color.GREEN);
        guidePaint.setStrokeWidth(1);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAntiAlias(true);

        float[] x = touchPoint.getXs();
        float[] y = touchPoint.getYs();
        float[] rad = touchPoint.getPressures();
        // At most two circles are drawn, and the line joining them only when there are exactly
        // two.
        int n = Math.min(touchPoint.getNumTouchPoints(), 2);

        for (int i = 0; i < n; i++) {
            canvas.drawCircle(x[i], y[i], rad[i] * GUIDE_RADIUS * 2, guidePaint);
        }
        if (n == 2) {
            guidePaint.setStrokeWidth(2);
            canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
        }
    }

    // Touch event handling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws on every event so the guides follow the fingers, then lets the handler decide
        // whether the event was consumed.
        invalidate();
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public void onItemSelected(Object item, TouchInfo touchInfo) {
    }

    @Override
    public void onItemReleased(Object item, TouchInfo touchInfo) {
    }

    /**
     * Walks the list from the end, so the most recently added image, which is drawn last and
     * therefore on top, wins. Only visible keep-ratio images are returned; text elements and other
     * objects are never picked, and null means there is nothing to move.
     */
    @Override
    public Object findItemAt(TouchInfo info) {
        float x = info.getX();
        float y = info.getY();
        // find from newest images

        for (int i = CollageSession.getInstance().getObjects().size() - 1; i >= 0; i--)
            if (CollageSession.getInstance().getObjects().get(i) instanceof ImageElement) {
                ImageElement image = (ImageElement) CollageSession.getInstance().getObjects().get(i);
                if (image.containsPoint(x, y) && !image.isHidden()) {
                    if (image.isKeepRatio()) {
                        return CollageSession.getInstance().getObjects().get(i);
                    }

                }
            }
        return null;
    }

    @Override
    public void onItemMoved(Object item, TouchInfo info) {
        // Only the stored touch changes here; the image itself is updated through applyTransform.
        touchPoint.set(info);
        this.invalidate();
    }

    /**
     * Leaves state untouched for anything other than a keep-ratio image. The uniform scale is the
     * mean of both axes, so scaleX 1.2 and scaleY 0.8 give 1.0.
     */
    @Override
    public void fillTransform(Object item, Transform state) {
        if (item instanceof ImageElement) {
            ImageElement image = (ImageElement) item;
            if (image.isKeepRatio()) {
                state.set(
                        image.getCenterX(), image.getCenterY(),
                        (modeFlags & 2) == 0,
                        (image.getScaleX() + image.getScaleY()) / 2,
                        (modeFlags & 2) != 0,
                        image.getScaleX(), image.getScaleY(),
                        (modeFlags & 1) != 0,
                        image.getRotation());
            }
        }
    }

    @Override
    public boolean applyTransform(Object item, Transform state, TouchInfo touchInfo) {
        boolean bInvalidate = false;
        // Stored before the type check, so the guides track the fingers even when the item is not
        // transformed.
        touchPoint.set(touchInfo);

        if (item instanceof ImageElement) {
            ImageElement image = (ImageElement) item;
            if (image.isKeepRatio()) {
                // The return value of applyState decides both whether the view redraws and what
                // the handler is told.
                bInvalidate = image.applyState(state);
            }
        }
        if (bInvalidate)
            this.invalidate();
        return bInvalidate;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public List<Object> getImages() {
        return CollageSession.getInstance().getObjects();
    }

    public List<Object> getImageList() {
        return CollageSession.getInstance().getObjects();
    }
}
