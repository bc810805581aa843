/*
 * Draws every object in the shared collage session and lets touch gestures move, scale and rotate
 * the single selected text sticker. onDraw clips to the session's canvas bounds and draws all
 * CollageDrawable objects first. It then draws ImageElement and TextSticker2 objects in list
 * order, and finally the public stroke path and touch guides. Touch events go to
 * TouchGestureHandler, which calls back through the TouchListener methods below.
 * getDraggableObjectAtPoint hit-tests the selected sticker, getPositionAndScale reads its state
 * into a TextRenderer, and setPositionAndScale writes the renderer's state back. setSelectedObject
 * has to run before the first touch, because the hit test calls contains on that sticker.
 */
package com.km.cutpaste.crazaart.addText;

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
import com.km.cutpaste.crazaart.addText.touch.TextRenderer;
import com.km.cutpaste.crazaart.addText.touch.TouchGestureHandler;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.stickerview.TextSticker2;

import java.util.List;

public class StickerViewEditText extends View implements
        TouchGestureHandler.TouchListener {

    private Bitmap bitmap;
    /**
     * The handler keeps this view as its listener and calls the TouchListener methods below as the
     * gesture goes on.
     */
    private TouchGestureHandler mGestureHandler = new TouchGestureHandler(this);
    /**
     * Copy of the latest touch state, read only by drawGuides.
     */
    private TouchGestureHandler.TouchState mTouchState = new TouchGestureHandler.TouchState();

    //flag to show guide
    private boolean mShowGuides = true;

    /**
     * Bit value 2 chooses which of the two scale flags passed to the renderer is set, and bit
     * value 1 sets the flag passed with the rotation; with 1, the averaged-scale flag is true and
     * the rotation flag is set.
     */
    private int mAlignFlags = 1;
    private Paint mGuidePaint = new Paint();

    private TextSticker2 selectedObject;
    private int drawColor = Color.WHITE;
    Context context;
    private int strokeWidth = 10;
    public Paint strokePaint;
    public Path strokePath;


    public StickerViewEditText(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setColor(drawColor);
        strokePath = new Path();

        // All drawing for this view goes through a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public StickerViewEditText(Context context) {
        // Chains to the two-argument and then the three-argument constructor, so the stroke paint
        // and path are always set up.
        this(context, null);
        this.context = context;

    }

    public StickerViewEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

    }


    private static final String TAG = "StickerViewEditText";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The count is taken before the optional save, so restoreToCount removes the clip whether
        // or not bounds exist.
        int saveCount = canvas.getSaveCount();
        if (CollageSession.getInstance().getCanvasBounds() != null) {
            canvas.save();
            canvas.clipRect(CollageSession.getInstance().getCanvasBounds());
        }
        int i;
        // The size is read once, and both loops index into the session list itself.
        int i2 = CollageSession.getInstance().getObjects().size();
        for (i = 0; i < i2; i++) {
            // Each object is drawn inside its own try, so one failing object is logged and
            // reported while the others still draw.
            try {
                if (CollageSession.getInstance().getObjects().get(i) instanceof CollageDrawable) {
                    ((CollageDrawable) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                }
            } catch (Exception e2) {
                Log.v(TAG, "Error on drawing", e2);
                Crashlytics.logException(e2);
            }
        }
        // The second pass puts images and text stickers above every CollageDrawable, keeping their
        // list order among themselves.
        for (i = 0; i < i2; i++) {
            try {
                if (CollageSession.getInstance().getObjects().get(i) instanceof ImageElement) {
                    ((ImageElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof TextSticker2) {
                    ((TextSticker2) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                }

            } catch (Exception e2) {
                Log.v(TAG, "Error on drawing", e2);
                Crashlytics.logException(e2);
            }
        }


        // strokePath and strokePaint are public, so a path built by other code is drawn above all
        // objects in drawColor, 10 pixels wide.
        canvas.drawPath(strokePath, strokePaint);

        if(mShowGuides){
            drawGuides(canvas);
        }
        canvas.restoreToCount(saveCount);
    }


    /**
     * While a touch is down, draws one circle per finger for at most two fingers, with radius
     * pressure times 40 (a pressure of 0.5 gives 20 pixels), and joins two fingers with a line.
     */
    private void drawGuides(Canvas canvas)
    {
        if (mTouchState.isDown()) {

            mGuidePaint.setColor(0xff00ff00);
            mGuidePaint.setStrokeWidth(1.0f);
            mGuidePaint.setStyle(Paint.Style.STROKE);
            mGuidePaint.setAntiAlias(true);

            float[] touchX = mTouchState.getXs();
            float[] touchY = mTouchState.getYs();
            float[] touchS = mTouchState.getPressures();
            int touchCount = Math.min(mTouchState.getNumTouchPoints(), 2);

            for (int j = 0; j < touchCount; j++) {
                canvas.drawCircle(touchX[j], touchY[j], touchS[j] * 20.0f * 2.0f, mGuidePaint);
            }

            if (touchCount == 2) {
                mGuidePaint.setStrokeWidth(2.0f);
                canvas.drawLine(touchX[0], touchY[0], touchX[1], touchY[1], mGuidePaint);
            }
        }
    }


    /**
     * onTouchEvent(), interpret touch
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Invalidates on every event so the guides follow the fingers even when the sticker does
        // not move.
        invalidate();
        return mGestureHandler.onTouchEvent(me);
    }

    /**
     * Returns the selected sticker when the touch point lies on it
     */
    @Override
    public Object getDraggableObjectAtPoint(
            TouchGestureHandler.TouchState touchState)
    {
        float x = touchState.getX();
        float y = touchState.getY();

        // Only the selected sticker can be picked; touches on any other object start no drag.
        if(selectedObject.contains(x, y)){
            return selectedObject;
        }
        return null;
    }

    @Override
    public void selectObject(Object pDraggedObj, TouchGestureHandler.TouchState touchState)
    {
        // Stores the touch state for the guides only; the object is not changed.
        mTouchState.set(touchState);
        invalidate();
    }

    @Override
    public void onTouchStarted(Object pDraggedObj,
                                                   TouchGestureHandler.TouchState touchState)
    {

    }

    @Override
    public void onTouchEnded(Object pDraggedObj,
                                                     TouchGestureHandler.TouchState touchState)
    {

    }


    @Override
    public void getPositionAndScale(Object pDraggedObj, TextRenderer pTextRenderer)
    {
        // Only TextSticker2 objects fill the renderer; for anything else it is left as it was.
        if (pDraggedObj instanceof TextSticker2) {
            TextSticker2 sticker = (TextSticker2) pDraggedObj;

            // The averaged scale is the mean of both axes; for example scaleX 1.2 and scaleY 0.8
            // give 1.0.
            pTextRenderer.set(
                    sticker.getCenterX(),
                    sticker.getCenterY(),
                    ( mAlignFlags&2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) * 0.5f,
                    (mAlignFlags & 2) != 0,
                    sticker.getScaleX(),
                    sticker.getScaleY(),
                    (mAlignFlags & 1) != 0,
                    sticker.getRotation()
            );

        }
    }


    @Override
    public boolean setPositionAndScale(Object pDraggedObj,
                                                   TextRenderer pTextRenderer,
                                                   TouchGestureHandler.TouchState touchState)
    {
        mTouchState.set(touchState);
        boolean valid = false;
        if (pDraggedObj instanceof TextSticker2) {
            // The sticker decides whether the new state is valid; only an accepted state triggers
            // a redraw, and the result goes back to the handler.
            valid = ((TextSticker2) pDraggedObj).applyTextArtState(pTextRenderer);
        }
        if (valid) {
            invalidate();
        }
        return valid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * getImages and getImageList return whatever the session's getObjects returns.
     */
    public List<Object> getImages() {
        return CollageSession.getInstance().getObjects();
    }


    /**
     * Chooses the only object that touches can drag; the hit test needs it to be set.
     */
    public void setSelectedObject(TextSticker2 textSticker) {
        selectedObject = textSticker;

    }

    public List<Object> getImageList() {
        return CollageSession.getInstance().getObjects();

    }

    /**
     * Changes the color of the public stroke paint and redraws.
     */
    public void setDrawColor(int color) {

        drawColor = color;
        strokePaint.setColor(drawColor);
        invalidate();
    }

}
