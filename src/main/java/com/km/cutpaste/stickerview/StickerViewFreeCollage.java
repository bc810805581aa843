/*
 * Draws a collage in one view: an optional background texture stretched to fill it, a list of
 * mixed sticker objects painted bottom to top, and freehand brush strokes with undo and redo on
 * top. In freehand mode touches build a smoothed stroke. Otherwise they go to a
 * StickerTouchHandler, which calls back here to hit-test stickers, raise them, and read and apply
 * their position, scale and angle, while presses and releases reach a TapListener. When a GIF
 * sticker is flagged, onDraw keeps scheduling redraws to animate it. getFinalGifBitmap repeats the
 * same layering offscreen for maxFrameCount frames and encodes them into a GIF file.
 */
package com.km.cutpaste.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.gesture.OnFloatChangeListener;
import com.km.cutpaste.utimity.CameraDirectory;
import com.km.cutpaste.utimity.GifEncoder;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerViewFreeCollage extends View implements StickerTouchHandler.StickerCallbacks {
    private static final String logTag = StickerViewFreeCollage.class.getSimpleName();

    /**
     * Paint order: index 0 is drawn first and the last element is on top. Elements are untyped and
     * dispatched by instanceof, so an object of any other type is kept but neither drawn nor
     * hit-tested.
     */
    private ArrayList<Object> images = new ArrayList<>();
    private Bitmap texture, bitmap, frame;
    private StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    private StickerTouchHandler.TouchInfo touchInfo = new StickerTouchHandler.TouchInfo();
    private boolean showGuides = false;
    /**
     * Bit 0x0002 decides whether the transform callback gets the averaged scale or separate X and
     * Y scales as the active mode; bit 0x0001 is passed with the angle as the rotation flag. The
     * start value sets only the rotation bit.
     */
    private int touchMode = 0x0001;
    private Paint guidePaint = new Paint();
    private TapListener tapListener;
    /**
     * gifAdded keeps the 100 ms redraw loop running and isSaving pauses it during export. saved is
     * cleared by adding a sticker, finishing a stroke or setting the texture, and is set true only
     * through setSaved.
     */
    private boolean gifAdded, saved, isSaving;
    private Context context;
    public RectF textureBounds = new RectF();
    private int drawColor = Color.WHITE;
    private float lastX;
    private float lastY;
    private int brushSize = 10;
    public Paint brushPaint;
    public Path currentPath;
    /**
     * Committed strokes in drawing order; redoStrokes holds undone ones, most recent last, and is
     * emptied whenever a new stroke is finished.
     */
    public ArrayList<PathStroke> strokes;
    private ArrayList<PathStroke> redoStrokes;
    private boolean freeHandDrawMode;
    /**
     * Number of frames getFinalGifBitmap writes; at zero the GIF gets no frames.
     */
    private float maxFrameCount = 0;
    private OnFloatChangeListener gifSavingProgressListener;

    /**
     * Delegates down to the three-argument constructor, which builds the brush and the stroke
     * lists.
     */
    public StickerViewFreeCollage(Context context) {
        this(context, null);
        this.context = context;
        initLayer();
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initLayer();
    }

    /**
     * Round joins and caps keep brush lines smooth at any width; the paint starts at width 10 in
     * white.
     */
    public StickerViewFreeCollage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        brushPaint = new Paint();
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(drawColor);
        currentPath = new Path();
        strokes = new ArrayList<>();
        redoStrokes = new ArrayList<>();
        initLayer();
    }

    /**
     * Software layer rendering is requested on API 11 and later; earlier releases have no such
     * call.
     */
    @SuppressLint("NewApi")
    void initLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * New stickers go on top of the stack; no redraw is requested here.
     */
    public void addSticker(Object item) {
        saved = false;
        images.add(item);
    }


    /**
     * Only the top element is loaded, and only if it is an ImageSticker; a null rect selects the
     * load without bounds. At least one sticker must exist, since an empty list makes get(-1)
     * throw.
     */
    public void applyStickerRect(Context context, RectF rect) {
        Resources resources = context.getResources();
        if (rect == null) {
            if (images.get(images.size() - 1) instanceof ImageSticker)
                ((ImageSticker) images.get(images.size() - 1)).load(resources);

        } else {
            if (images.get(images.size() - 1) instanceof ImageSticker)
                ((ImageSticker) images.get(images.size() - 1)).load(resources, rect);

        }
    }

    /**
     * With selected true, the top element is loaded at topLeft if it is a TextSticker or
     * GifSticker; the same non-empty-list precondition applies.
     */
    public void placeSticker(Context context, boolean selected, int[] topLeft) {
        Resources resources = context.getResources();

        if (selected) {
            if (images.get(images.size() - 1) instanceof TextSticker)
                ((TextSticker) images.get(images.size() - 1)).load(resources, topLeft);
            if (images.get(images.size() - 1) instanceof GifSticker)
                ((GifSticker) images.get(images.size() - 1)).load(resources, topLeft);
        } else {
            // Uses the first TextSticker that is selected or is the last element. topLeft goes
            // to that match.
            for (int i = 0; i < images.size(); i++) {
                // For [text A unselected, image] no text is loaded, since the last element is not
                // text; for [text A, image, text B] with B selected, B receives topLeft.
                if (images.get(i) instanceof TextSticker)
                    if (((TextSticker) images.get(i)).isSelected() || images.size() == i + 1) {
                        ((TextSticker) images.get(i)).load(resources, topLeft);
                        break;
                    }
            }
        }

    }


    /**
     * onStickerTap gets true as its flag when the tap hit a GIF sticker's tap area.
     */
    public static interface TapListener {
        void onStickerDown(Object item, StickerTouchHandler.TouchInfo ti);

        void onStickerUp(Object item, StickerTouchHandler.TouchInfo ti);

        void onStickerTap(Object item, StickerTouchHandler.TouchInfo ti, boolean b);
    }

    public void setOnTapListener(TapListener l) {
        tapListener = l;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null && texture != null) {
            // ratioImage is width over height, and ratioLayout is the height the texture would
            // take at full view width. A 200x100 texture in a 400x800 view gives 2 and 200, so top
            // and bottom become 300; in a 400x100 view 200 exceeds 100, so the bounds span the
            // full width with top and bottom at 0.
            float ratioImage = (texture.getWidth() * 1.0f) / texture.getHeight() * 1.0f;
            float ratioLayout = (getWidth() * 1.0f) / ratioImage;
            textureBounds.top = (getHeight() - ratioLayout) / 2;
            textureBounds.bottom = (getHeight() - ratioLayout) / 2;
            if ((ratioLayout) > ((getHeight() * 1.0f) / 1)) {
                textureBounds.left = 0F;
                textureBounds.right = (getWidth());
                textureBounds.top = 0F;
                textureBounds.bottom = 0F;
            }

            // The texture itself is always stretched over the whole view, whatever textureBounds
            // holds.
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(texture, null, dst, null);
        }

        int n = images.size();
        for (int i = 0; i < n; i++) {
            // Each sticker draws inside its own try, so one failing sticker is logged and skipped
            // while the rest still draw.
            try {


                if (images.get(i) instanceof ImageSticker) {
                    ImageSticker stk = (ImageSticker) images.get(i);
                    stk.draw(canvas);
                } else if (images.get(i) instanceof TextSticker) {
                    TextSticker stk = (TextSticker) images.get(i);
                    stk.draw(canvas);
                } else if (images.get(i) instanceof TextSticker2) {
                    TextSticker2 stk = (TextSticker2) images.get(i);
                    stk.draw(canvas);
                } else if (images.get(i) instanceof GifSticker) {
                    GifSticker stk = (GifSticker) images.get(i);
                    stk.draw(canvas);
                }
            } catch (Exception e) {
                Log.v(logTag, "Error drawing 2");
                Crashlytics.logException(e);
            }
        }

        // Strokes draw after stickers, so ink lies over them, and the stroke still in progress is
        // painted last.
        for (PathStroke pathStroke : strokes) {
            canvas.drawPath(pathStroke.getPath(), pathStroke.getPaint());
        }
        canvas.drawPath(currentPath, brushPaint);

        if (showGuides) {
            drawGuides(canvas);
        }

        // While a GIF sticker is flagged and no export runs, the view schedules itself again in
        // 100 ms, which drives the animation.
        if (gifAdded) {
            if (!isSaving)
                postInvalidateDelayed(100);
        }
    }

    /**
     * Runs only while a finger is down. It draws circles of radius pressure times 40 at up to two
     * points, so pressure 0.5 gives 20 pixels, plus a 2-pixel line when there are two points.
     */
    private void drawGuides(Canvas canvas) {
        if (touchInfo.isDown()) {
            guidePaint.setColor(0xFF00FF00);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float x[] = touchInfo.getXs(), y[] = touchInfo.getYs(), r[] = touchInfo.getPressures();
            int c = Math.min(touchInfo.getNumTouchPoints(), 2);
            for (int i = 0; i < c; i++) {
                canvas.drawCircle(x[i], y[i], r[i] * 20 * 2f, guidePaint);
            }
            if (c == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In freehand mode every event is consumed and the view redraws; only down, move and up
        // build the stroke, and stickers get no touches.
        if (freeHandDrawMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke(ev);
                    break;
            }
            invalidate();
            return true;
        } else {
            return touchHandler.onTouchEvent(ev);
        }
    }

    private void finishStroke(MotionEvent ev) {
        // The closing line reaches the last touch point, which the midpoint smoothing leaves
        // undrawn.
        currentPath.lineTo(lastX, lastY);
        // The paint is copied so later brush size or color changes do not restyle this stroke.
        strokes.add(new PathStroke(currentPath, brushSize, drawColor, new Paint(brushPaint)));
        // A new stroke drops the redo history.
        redoStrokes.clear();
        saved = false;
        // A fresh Path is needed because startStroke resets currentPath, which would otherwise
        // erase the stroke just stored.
        currentPath = new Path();
    }

    /**
     * Smooths motion with quadratic curves: the control point is the previous touch and the end is
     * the midpoint to the new one, so moving from (0,0) to (10,20) ends the curve at (5,10).
     */
    private void continueStroke(MotionEvent ev) {
        float newX = ev.getX();
        float newY = ev.getY();
        float controlX = lastX;
        float controlY = lastY;
        float supportingX = (newX + lastX) / 2f;
        float supportingY = (newY + lastY) / 2f;
        currentPath.quadTo(controlX, controlY, supportingX, supportingY);
        lastX = newX;
        lastY = newY;
    }

    private void startStroke(MotionEvent ev) {
        currentPath.reset();
        currentPath.moveTo(ev.getX(), ev.getY());
        lastX = ev.getX();
        lastY = ev.getY();
    }

    /**
     * Text stickers of both kinds are searched first, top down, then image and GIF stickers, so
     * text wins over an image lying above it. Returns null when nothing contains the point.
     */
    @Override
    public Object findStickerAt(StickerTouchHandler.TouchInfo ti) {
        float x = ti.getX(), y = ti.getY();

        for (int i = images.size() - 1; i >= 0; i--) {
            Object sticker = images.get(i);
            if (sticker instanceof TextSticker2) {
                TextSticker2 o = (TextSticker2) sticker;
                if (o.contains(x, y))
                    return o;
            } else if (sticker instanceof TextSticker) {
                TextSticker o = (TextSticker) sticker;
                if (o.containsPoint(x, y))
                    return o;
            }
        }

        for (int i = images.size() - 1; i >= 0; i--) {
            Object sticker = images.get(i);
            if (sticker instanceof ImageSticker) {
                ImageSticker o = (ImageSticker) sticker;
                if (o.containsPoint(x, y))
                    return o;
            } else if (sticker instanceof GifSticker) {
                GifSticker o = (GifSticker) sticker;
                if (o.containsPoint(x, y)) {
                    return o;
                }
            }
        }

        return null;

    }

    @Override
    public void bringToFront(Object item, StickerTouchHandler.TouchInfo ti) {
        // Copying the touch state lets drawGuides show the current fingers.
        touchInfo.set(ti);

        if (item != null) {
            // Removing and re-adding moves the item to the end of the list, which is the top of
            // the paint order.
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }


    /**
     * Any object matching none of the first three types is cast to ImageSticker. TextSticker2
     * reports its angle through getRotation.
     */
    @Override
    public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback cb) {
        if (sticker instanceof TextSticker2) {
            TextSticker2 o = (TextSticker2) sticker;
            cb.set(o.getCenterX(), o.getCenterY(), (touchMode & 0x0002) == 0, (o.getScaleX() + o.getScaleY()) / 2f, (touchMode & 0x0002) != 0, o.getScaleX(), o.getScaleY(),
                    (touchMode & 0x0001) != 0, o.getRotation());
        } else if (sticker instanceof TextSticker) {
            TextSticker o = (TextSticker) sticker;
            cb.set(o.getCenterX(), o.getCenterY(), (touchMode & 0x0002) == 0, (o.getScaleX() + o.getScaleY()) / 2f, (touchMode & 0x0002) != 0, o.getScaleX(), o.getScaleY(),
                    (touchMode & 0x0001) != 0, o.getAngle());
        } else if (sticker instanceof GifSticker) {
            GifSticker o = (GifSticker) sticker;
            cb.set(o.getCenterX(), o.getCenterY(), (touchMode & 0x0002) == 0, (o.getScaleX() + o.getScaleY()) / 2f, (touchMode & 0x0002) != 0, o.getScaleX(), o.getScaleY(),
                    (touchMode & 0x0001) != 0, o.getAngle());
        } else {
            ImageSticker o = (ImageSticker) sticker;
            cb.set(o.getCenterX(), o.getCenterY(), (touchMode & 0x0002) == 0, (o.getScaleX() + o.getScaleY()) / 2f, (touchMode & 0x0002) != 0, o.getScaleX(), o.getScaleY(),
                    (touchMode & 0x0001) != 0, o.getAngle());
        }
    }

    /**
     * The redraw happens only when the sticker accepts the new transform; anything not matched
     * earlier is cast to TextSticker2.
     */
    @Override
    public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback cb, StickerTouchHandler.TouchInfo ti) {
        boolean rc;
        touchInfo.set(ti);
        if (sticker instanceof TextSticker)
            rc = ((TextSticker) sticker).setPos(cb);
        else if (sticker instanceof ImageSticker)
            rc = ((ImageSticker) sticker).setPos(cb);
        else if (sticker instanceof GifSticker)
            rc = ((GifSticker) sticker).setPos(cb);
        else
            rc = ((TextSticker2) sticker).applyTransformState(cb);

        if (rc) {
            invalidate();
        }

        return rc;
    }

    /**
     * Recomputes gifAdded as a side effect, which starts or stops the animation loop in onDraw.
     */
    public boolean hasGifSticker() {
        gifAdded = false;
        int n = images.size();
        for (int i = 0; i < n; i++) {
            if (images.get(i) instanceof GifSticker) {
                gifAdded = true;
                break;
            } else
                gifAdded = false;

        }
        return gifAdded;
    }

    public void setGifAdded(boolean gifAdded) {
        this.gifAdded = gifAdded;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public Bitmap getFrame() {
        return frame;
    }

    /**
     * Returns the live list, so changes made by the caller alter drawing and hit-testing.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * TextSticker2 items do not count.
     */
    public boolean hasStickers() {
        for (Object image : images) {
            if (image instanceof ImageSticker || image instanceof TextSticker || image instanceof GifSticker) {
                return true;
            }
        }
        return false;
    }

    /**
     * No redraw is requested; the caller must invalidate.
     */
    public void setTexture(Bitmap bitmap) {
        saved = false;
        this.texture = bitmap;
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * A TapListener must be set before the first touch.
     */
    @Override
    public void onItemPressed(Object sticker, StickerTouchHandler.TouchInfo ti) {
        tapListener.onStickerDown(sticker, ti);
    }

    /**
     * The item argument is not consulted: the topmost GIF sticker whose tap area contains the
     * touch receives the tap.
     */
    public boolean notifyGifTouched(Object item, StickerTouchHandler.TouchInfo ti) {
        float x = ti.getX(), y = ti.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object sticker = images.get(i);
            if (sticker instanceof GifSticker) {
                GifSticker o = (GifSticker) sticker;
                if (o.isInTapArea(x, y)) {
                    tapListener.onStickerTap(sticker, ti, true);
                    return true;

                }
            }
        }
        return false;
    }

    @Override
    public void onItemReleased(Object item, StickerTouchHandler.TouchInfo ti) {
        // A hit on a GIF tap area replaces the release callback, so onStickerUp and onStickerTap
        // never both fire for one release.
        if (!notifyGifTouched(item, ti)) {
            tapListener.onStickerUp(item, ti);

        }
    }

    public void removeSticker(Object item) {
        images.remove(item);
        invalidate();
    }

    public void setFreeHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandDrawMode = freeHandDrawMode;
    }

    /**
     * The new width applies to the stroke in progress and to later ones; finished strokes keep
     * their own paint copy.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        brushPaint.setStrokeWidth(this.brushSize);
        invalidate();
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        brushPaint.setColor(this.drawColor);
        invalidate();
    }

    /**
     * Undo and redo work as two stacks: with strokes [a, b], undo leaves strokes [a] and redo list
     * [b], and redo restores [a, b].
     */
    public void undo() {
        if (strokes.size() > 0) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (redoStrokes.size() > 0) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    public void setIsSaving(boolean isSaving) {
        this.isSaving = isSaving;
    }

    public boolean getIsSaving() {
        return isSaving;
    }

    public float getMaxFrameCount() {
        return maxFrameCount;
    }

    /**
     * Returns the value it was given.
     */
    public float setMaxFrameCount(float maxFrameCount) {
        this.maxFrameCount = maxFrameCount;
        return maxFrameCount;
    }

    /**
     * Writes the GIF to the camera directory under a millisecond timestamp name and returns its
     * path, or null on any error.
     */
    public String getFinalGifBitmap() {
        GifEncoder e = new GifEncoder();
        String basePath = CameraDirectory.getCameraDirectory().getPath();
        e.setDelay(10);
        File folder = new File(basePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, System.currentTimeMillis() + ".gif");


        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            e.start(fos, -1, -1);
            // One ARGB bitmap the size of the view is drawn into for every frame.
            Bitmap holder = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(holder);
            boolean execute = false;
            int size = images.size();
            // The float bound counts up by whole frames, so a maxFrameCount of 2.5 writes frames
            // 0, 1 and 2.
            for (int i = 0; i < maxFrameCount; i++) {

                if (bitmap == null && texture != null) {
                    float ratioImage = (texture.getWidth() * 1.0f) / texture.getHeight() * 1.0f;
                    float ratioLayout = (getWidth() * 1.0f) / ratioImage;
                    textureBounds.top = (getHeight() - ratioLayout) / 2;
                    textureBounds.bottom = (getHeight() - ratioLayout) / 2;
                    if ((ratioLayout) > ((getHeight() * 1.0f) / 1)) {
                        textureBounds.left = 0F;
                        textureBounds.right = (getWidth());
                        textureBounds.top = 0F;
                        textureBounds.bottom = 0F;
                    }

                    Rect dst = new Rect(0, 0, getWidth(), getHeight());
                    c.drawBitmap(texture, null, dst, null);
                }

                for (int i1 = 0; i1 < size; i1++) {
                    if (images.get(i1) instanceof ImageSticker) {
                        ImageSticker stk = (ImageSticker) images.get(i1);
                        stk.draw(c);
                    } else if (images.get(i1) instanceof TextSticker) {
                        TextSticker stk = (TextSticker) images.get(i1);
                        stk.draw(c);
                    } else if (images.get(i1) instanceof TextSticker2) {
                        TextSticker2 stk = (TextSticker2) images.get(i1);
                        stk.draw(c);
                    } else if (images.get(i1) instanceof GifSticker) {
                        GifSticker stk = (GifSticker) images.get(i1);
                        // on the first frame, move each gif to its last frame
                        if (!execute) {
                            while (stk.getDecoder().getCurrentFrameIndex() != stk.getDecoder().getFrameCount() - 1)
                                stk.getDecoder().advance();
                        }
                        // GIF stickers are drawn straight into the frame bitmap rather than
                        // through the canvas.
                        stk.drawFrame(holder);
                    }
                }
                // Set after the first frame, so the fast-forward runs only once per export.
                execute = true;

                for (PathStroke pathStroke : strokes) {
                    c.drawPath(pathStroke.getPath(), pathStroke.getPaint());
                }
                c.drawPath(currentPath, brushPaint);


                // Each frame is added after the strokes so the ink appears in every frame;
                // progress is reported as frame index over the total.
                e.addFrame(fos, holder);
                if (gifSavingProgressListener != null) {
                    gifSavingProgressListener.onFloatChanged(i, maxFrameCount);
                }
            }


            e.finish(fos);

            // The path is recorded only after the encoder finishes without error.
            PreferenceHelper.addCreationPath(context, file.getAbsolutePath());
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failed write returns no path, so no missing or partial file is shown as saved.
            return null;
        } finally {
            for (int i1 = 0; i1 < images.size(); i1++) {
                // Clears each gif sticker's saving flag once writing has ended, even after a
                // failure, so the stickers play on screen again.
                if (images.get(i1) instanceof GifSticker)
                    ((GifSticker) images.get(i1)).saving = false;
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    public void setGifSavingProgressListener(OnFloatChangeListener listener) {
        gifSavingProgressListener = listener;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
