/*
 * Paints every object in the shared CollageSession list in list order, so later objects appear on
 * top, then a stroked path and, while a finger is down, touch guides. The view is the callback for
 * its own GestureHandler: onTouchEvent passes events to the handler, which uses findItemAt to pick
 * an object. The handler then reads the object's position, scale and rotation through
 * fillTransform and writes the gesture's result back through applyTransform. Each draw also
 * records the canvas size in the static canvasWidth and canvasHeight fields and as the session's
 * scene size, so those values are only current after the view has drawn.
 */
package com.km.cutpaste.crazaart.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.model.TextElement;
import com.km.cutpaste.crazaart.drawing.DrawingLayer;

import java.util.List;

public class StickerEditView extends View implements GestureHandler.GestureCallback {

    /**
     * Static, so shared by every instance, and overwritten with the size of the most recently
     * drawn canvas on each onDraw.
     */
    static public float canvasWidth;

    static public float canvasHeight;
    private static final String TAG = StickerEditView.class.getSimpleName();
    private Bitmap bitmap;
    private GestureHandler gestureDetector = new GestureHandler(this);
    /**
     * Holds the latest touch passed in by onItemMoved and applyTransform, for drawGuides to read.
     */
    private GestureHandler.TouchInfo touchState = new GestureHandler.TouchInfo();
    // options
    private boolean showGuides = true;
    // bit 1: rotation allowed, bit 2: scaling allowed
    private int editFlags = 1;
    private Paint guidePaint = new Paint();
    private int drawColor = Color.WHITE;
    /**
     * Stroke paint for path: 10 wide, round joins and caps, anti-aliased and white at start;
     * setDrawColor changes only its colour.
     */
    public Paint paint;
    private int strokeWidth = 10;

    /**
     * Starts empty and is drawn after all session objects on each onDraw, so anything added to it
     * appears above them.
     */
    public Path path;
    Context context;

    /**
     * All paint and path setup lives here; the one- and two-argument constructors chain into this
     * one, so it runs once per instance.
     */
    public StickerEditView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        this.context = context;
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(drawColor);
        path = new Path();
    }

    public StickerEditView(Context context) {
        this(context, null);
        this.context = context;
    }

    public StickerEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas size is pushed to the session as its scene size on every draw, before any object
        // is drawn.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        CollageSession.getInstance().setSceneWidth(canvasWidth);
        CollageSession.getInstance().setSceneHeight(canvasHeight);
        // The size is read once, so if the list shrinks during the loop, each out-of-range get
        // throws and is logged by the catch below.
        int size = CollageSession.getInstance().getObjects().size();
        for (int i = 0; i < size; i++) {
            // A failure while drawing one object is logged and reported, and the loop moves on to
            // the next object.
            try {
                // Types are tested in this order and the first match draws; an object of none of
                // these types is skipped.
                if (CollageSession.getInstance().getObjects().get(i) instanceof CollageDrawable) {
                    ((CollageDrawable) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof ImageElement) {
                    ((ImageElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof TextElement) {
                    ((TextElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof DrawingLayer) {
                    ((DrawingLayer) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof TextSticker2) {
                    ((TextSticker2) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                }
            } catch (Exception e) {
                Log.v(TAG, "Error on drawing", e);
                Crashlytics.logException(e);
            }

        }
        canvas.drawPath(path, paint);
        if (showGuides) {
            drawGuides(canvas);
        }

    }

    private void drawGuides(Canvas canvas) {
        // Guides appear only while a touch is down, and for at most the first two points.
        if (touchState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] rs = touchState.getPressures();
            int minr = 20;
            int pcount = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < pcount; i++) {
                // The circle radius is pressure times 40; e.g. a pressure of 0.5 gives a 20 pixel
                // circle.
                float radius = rs[i] * minr * 2;
                canvas.drawCircle(xs[i], ys[i], radius, guidePaint);
            }
            // When there are two points, a 2-wide line joins them.
            if (pcount == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Invalidates on every event, whether handled or not, so the guides follow the fingers.
        invalidate();
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public Object findItemAt(GestureHandler.TouchInfo touch) {
        float x = touch.getX();
        float y = touch.getY();
        // This is the last index; an empty list gives -1, both loops are skipped and null is
        // returned.
        int size = CollageSession.getInstance().getObjects().size() - 1;
        for (int i = size; i >= 0; i--) {
            Object im = CollageSession.getInstance().getObjects().get(i);
            // Text elements have no hidden test here, while image elements are passed over when
            // hidden.
            if (im instanceof TextElement) {
                if (((TextElement) im).containsPoint(x, y))
                    return im;
            } else {
                if (im instanceof ImageElement) {
                    ImageElement imageElement = (ImageElement) im;
                    if (imageElement.containsPoint(x, y)) {
                        if (!imageElement.isHidden()) {
                            return im;
                        }
                    }
                }
            }
        }
        // CollageDrawables are checked only after no text or image matched, so a text or image
        // under the point is picked even when a drawable lies above it in the list.
        for (int i = size; i >= 0; i--) {
            final Object image = CollageSession.getInstance().getObjects().get(i);
            if (image instanceof CollageDrawable) {
                if (((CollageDrawable) image).containsPoint(x, y)) {
                    return image;
                }
            }
        }

        return null;
    }

    @Override
    public void onItemMoved(Object image, GestureHandler.TouchInfo touch) {
        // Stores the touch for drawGuides and redraws.
        touchState.set(touch);
        invalidate();
    }

    @Override
    public void fillTransform(Object sel, CollageDrawable.Transform trans) {
        // The single scale passed is the mean of the two axis scales, e.g. 1.0 and 2.0 give 1.5;
        // with editFlags at 1, the three flag arguments come out true, false, true.
        if (sel instanceof TextElement) {
            TextElement gti = (TextElement) sel;
            trans.set(gti.getPosX(), gti.getPosY(),
                    (editFlags & 2) == 0,
                    (gti.getScaleX() + gti.getScaleY()) / 2,
                    (editFlags & 2) != 0,
                    gti.getScaleX(), gti.getScaleY(),
                    (editFlags & 1) != 0,
                    gti.getRotation());
        } else {
            if (sel instanceof ImageElement) {
                ImageElement gli = (ImageElement) sel;
                // Images report their centre, where text and drawables report getPosX and getPosY.
                trans.set(gli.getCenterX(), gli.getCenterY(),
                        (editFlags & 2) == 0,
                        (gli.getScaleX() + gli.getScaleY()) / 2,
                        (editFlags & 2) != 0,
                        gli.getScaleX(), gli.getScaleY(),
                        (editFlags & 1) != 0,
                        gli.getRotation());
            } else {
                // Any selection that is not text or an image must be a CollageDrawable, or this
                // cast throws. findItemAt returns only these three types.
                CollageDrawable gli = (CollageDrawable) sel;
                trans.set(gli.getPosX(), gli.getPosY(),
                        (editFlags & 2) == 0,
                        (gli.getScaleX() + gli.getScaleY()) / 2,
                        (editFlags & 2) != 0,
                        gli.getScaleX(), gli.getScaleY(),
                        (editFlags & 1) != 0,
                        gli.getRotation());
            }
        }
    }

    @Override
    public boolean applyTransform(Object im, CollageDrawable.Transform trans, GestureHandler.TouchInfo touch) {
        // Records the touch for drawGuides before the object is changed.
        touchState.set(touch);
        boolean changed;
        // Anything that is neither an ImageElement nor a CollageDrawable is cast to TextElement,
        // which matches the three types findItemAt can return.
        if (im instanceof ImageElement) {
            changed = ((ImageElement) im).applyState(trans);
        } else {
            if (im instanceof CollageDrawable) {
                changed = ((CollageDrawable) im).applyState(trans);
            } else {
                changed = ((TextElement) im).applyState(trans);
            }

        }
        // Redraws only when the object reports a change, and hands the same flag back to the
        // gesture handler.
        if (changed) {
            invalidate();
        }
        return changed;
    }

    @Override
    public void onItemSelected(Object selectedImage, GestureHandler.TouchInfo touchInfo) {

    }

    @Override
    public void onItemReleased(Object selectedImage, GestureHandler.TouchInfo touchInfo) {

    }


    public Bitmap getBitmap() {

        return bitmap;
    }

    /**
     * Both getters return the session's getObjects() result, the source that onDraw and findItemAt
     * also read; neither uses state kept in this view.
     */
    public List<Object> getImages() {
        return CollageSession.getInstance().getObjects();
    }

    public List<Object> getImageList() {
        return CollageSession.getInstance().getObjects();
    }

    /**
     * Changes only the path's stroke colour and redraws; the session objects are not affected.
     */
    public void setDrawColor(int color) {
        this.drawColor = color;
        paint.setColor(drawColor);
        invalidate();
    }

}
