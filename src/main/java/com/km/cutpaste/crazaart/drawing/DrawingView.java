/*
 * Paints the whole collage and turns touches into strokes on one DrawingLayer. Drawing clips to
 * the session's canvas bounds, tiles a background bitmap, and then draws every session object in
 * list order. The layer is created on the first touch or brush setting and appended to the
 * session's objects, so it paints above objects already there; it can instead be handed an
 * existing layer to edit. Undo and redo change the layer and redraw, while the remove and replace
 * calls change only the session list.
 */
package com.km.cutpaste.crazaart.drawing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.model.TextElement;
import com.km.cutpaste.utim.R;

public class DrawingView extends View {
    private BitmapDrawable background;
    /**
     * Null until a touch, a brush or an existing layer is given.
     */
    private DrawingLayer drawingLayer;

    public DrawingLayer getDrawingObject() {
        return drawingLayer;
    }

    public DrawingView(Context context) {
        super(context);
        initBackground();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBackground();
    }

    private void initBackground() {
        if (background == null) {
            // Decoded once per view and tiled both ways to fill whatever bounds it gets.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
            background = new BitmapDrawable(getContext().getResources(), bitmap);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Restoring to the count taken before the clip undoes the clip, and is harmless when no
        // save was made.
        int saveCount = canvas.getSaveCount();
        if (CollageSession.getInstance().getCanvasBounds() != null) {
            canvas.save();
            canvas.clipRect(CollageSession.getInstance().getCanvasBounds());
        }
        // Sized to the full canvas, but the clip limits it to the collage bounds when they are
        // set.
        background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        background.draw(canvas);
        // The count is read once; objects draw in list order so later ones cover earlier ones, and
        // other types are skipped.
        int size = CollageSession.getInstance().getObjects().size();
        for (int i = 0; i < size; i++) {
            try {
                if (CollageSession.getInstance().getObjects().get(i) instanceof ImageElement) {
                    ((ImageElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof TextElement) {
                    ((TextElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);

                } else if (CollageSession.getInstance().getObjects().get(i) instanceof CollageDrawable) {
                    ((CollageDrawable) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof DrawingLayer) {
                    ((DrawingLayer) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                } else if (CollageSession.getInstance().getObjects().get(i) instanceof TextSticker2) {
                    ((TextSticker2) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
                }

            } catch (Exception e) {
                // A failing object is logged and reported, and the loop goes on with the next one.
                Log.v("DrawingView", "Error on drawing");
                Crashlytics.logException(e);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingLayer == null) {
            // Uses the view's current size; being appended, the layer draws above existing
            // objects.
            drawingLayer = new DrawingLayer(this.getContext(), this.getWidth(), this.getHeight());
            CollageSession.getInstance().getObjects().add(drawingLayer);
        }
        drawingLayer.handleTouch(event);
        invalidate();
        // Returning true claims the gesture so the move and up events keep arriving.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        invalidate();
    }

    public void setDrawingObject(Object drawingObject) {
        if (drawingLayer == null) {
            drawingLayer = new DrawingLayer(this.getContext(), this.getWidth(), this.getHeight());
            CollageSession.getInstance().getObjects().add(drawingLayer);
        }
        // The layer is created and registered first if needed, so setting a brush alone adds an
        // empty layer to the session.
        drawingLayer.loadBrush(drawingObject);
    }

    public void undo() {
        if (drawingLayer != null) {
            drawingLayer.undo();
            invalidate();
        }
    }

    public void redo() {
        if (drawingLayer != null) {
            drawingLayer.redo();
            invalidate();
        }
    }

    public void removeDrawingLayer() {
        if (drawingLayer != null) {
            if (CollageSession.getInstance().getObjects().contains(drawingLayer)) {
                // The field still refers to the removed layer, so undo and redo act on it, though
                // it is no longer drawn.
                CollageSession.getInstance().getObjects().remove(drawingLayer);
            }
        }
    }

    public void setDrawingLayer(DrawingLayer drawingLayer) {
        // Not added to the session's objects; it is drawn only if the session list already holds
        // it.
        this.drawingLayer = drawingLayer;
        invalidate();
    }

    /**
     * Puts the given layer in place of the current one in the session's objects.
     */
    public void replaceDrawingLayer(DrawingLayer layerSnapshot) {
        if (drawingLayer != null) {
            if (CollageSession.getInstance().getObjects().contains(drawingLayer)) {
                // The snapshot takes the same list index, keeping drawing order; nothing changes
                // if the list no longer holds the current layer.
                CollageSession.getInstance().getObjects().set(CollageSession.getInstance().getObjects().indexOf(drawingLayer), layerSnapshot);
            }
        }
    }
}
