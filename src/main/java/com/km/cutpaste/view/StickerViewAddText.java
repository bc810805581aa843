/*
 * A custom View that draws a background bitmap, fitted to the view's width or height and centred,
 * and then draws a list of text stickers (TextSticker and TextSticker2) over it, clipped to the
 * bitmap's area. Touches go to a StickerTouchHandler, which calls back into this view.
 * findStickerAt picks the topmost hit, getPositionAndScale reports a sticker's current transform,
 * setPositionAndScale applies the new one, and bringToFront reorders the list. On release, the
 * delete, edit, flip and rotate hot spots are tested in that order before onActionUp is sent to
 * the OnActionListener. getFinalBitmap renders the same scene offscreen, mapping sticker bounds
 * through the inverse of the background sticker's fit into initialRect.
 */
package com.km.cutpaste.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.stickerview.StickerTouchHandler;
import com.km.cutpaste.stickerview.StickerTouchHandler.StickerCallbacks;
import com.km.cutpaste.stickerview.StickerTouchHandler.TouchInfo;
import com.km.cutpaste.stickerview.ImageSticker.StickerCallback;
import com.km.cutpaste.stickerview.TextSticker;
import com.km.cutpaste.stickerview.TextSticker2;

import java.util.ArrayList;

public class StickerViewAddText extends View implements StickerCallbacks  {
    private static final String TAG = StickerViewAddText.class.getSimpleName();
    /**
     * When true, onDraw paints the touch circles after the stickers; nothing in this class sets
     * it.
     */
    private boolean showBorder = false;

    private OnActionListener listener;
    private Paint paint = new Paint();
    /**
     * Rebuilt from the bitmap fit on each onDraw and getFinalBitmap; it stays null until a bitmap
     * has been laid out once, and while null the stickers are drawn unclipped.
     */
    public Rect stickerRect;
    private float padding = 8;
    private Bitmap bitmap;

    /**
     * List order is draw order, so the last element is drawn on top, and hit tests scan from the
     * end. Only TextSticker and TextSticker2 elements are drawn or hit-tested; anything else is
     * kept in the list but skipped.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Read only by getFinalBitmap as the source rect of a background TextSticker; if it is null
     * there, that sticker throws inside the try block and is logged and skipped.
     */
    private RectF initialRect;
    public RectF imageRect = new RectF();

    /**
     * The handler gets this view as its StickerCallbacks, so every callback below runs on touch
     * input.
     */
    private StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    ;
    /**
     * Holds a copy of the latest touch, updated in setPositionAndScale and bringToFront, so
     * drawHandles can show it.
     */
    private TouchInfo touchPoint = new TouchInfo();

    // bit 1: lock flag passed to the transform, bit 2: switches between uniform and x/y scaling
    private int flags = 1;

    /**
     * Chains to the three-argument constructor, so initLayer runs more than once, which just sets
     * the same layer type again; only this constructor sets the black background.
     */
    public StickerViewAddText(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        initLayer();
    }

    public StickerViewAddText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initLayer();
    }

    public StickerViewAddText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayer();
    }

    @SuppressLint("NewApi")
    void initLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Appends the sticker on top; it does not invalidate, so the caller must trigger a redraw to
     * show it.
     */
    public void addSticker(Object sticker) {
        images.add(sticker);
    }

    /**
     * Only the last sticker is placed at offset, which is the one most recently added or brought
     * to front. Requires at least one sticker.
     */
    public void placeLastText(Context context, int[] offset) {
        final Resources res = context.getResources();
        final int size = images.size();
        // Only a TextSticker2 on top gets a placement; any other type there is left where it is.
        if (images.get(size - 1) instanceof TextSticker2) {
            ((TextSticker2) (images.get(size - 1))).initPlacement(res, offset);
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fits the bitmap by width first. For example, a 1000x500 bitmap (ratio 2) in an 800x1200
        // view gives h=400 and top=400, so stickerRect=(0,400,800,800). A 500x1000 bitmap (ratio
        // 0.5) gives h=1600, which is taller than the view, so it falls back to h=1200, tw=600,
        // left=100, and stickerRect=(100,0,700,1200).
        float ratio = 0;
        if (bitmap != null) {
            ratio = (bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f);
            float w = getWidth() * 1.0f;
            float h = w / ratio;
            float tw = getWidth() * 1.0f;
            // In imageRect, right and bottom copy left and top, so only the left and top edges
            // match the drawn area.
            imageRect.top = (getHeight() - h) / 2.0f;
            imageRect.bottom = (getHeight() - h) / 2.0f;
            imageRect.left = 0;
            imageRect.right = 0;

            if (h > getHeight() * 1.0f) {
                h = getHeight();
                tw = (getHeight() * 1.0f * ratio);
                imageRect.left = (getWidth() - tw) / 2.0f;
                imageRect.right = (getWidth() - tw) / 2.0f;
                imageRect.top = 0;
                imageRect.bottom = 0;
            }
            // The int casts truncate the float edges, so the rect can be up to a pixel smaller
            // than the fitted size.
            stickerRect = new Rect((int) imageRect.left, (int) (imageRect.top), (int) (tw + imageRect.left), (int) (h + imageRect.top));
            canvas.drawBitmap(bitmap, null, stickerRect, null);
            paint.setColor(Color.BLUE);
        }

        final int size = images.size();

        canvas.save();
        // A bitmap area 10 px wide or narrower does not clip the stickers.
        if (stickerRect != null && stickerRect.width() > 10) {
            canvas.clipRect(stickerRect);
        }

        for (int i = 0; i < size; i++) {
            // Each sticker is drawn in its own try block, so one failing sticker is logged and
            // reported to Crashlytics while the rest still draw. TextSticker2 is tested first.
            try {
                if (images.get(i) instanceof TextSticker2)
                    ((TextSticker2) images.get(i)).draw(canvas);
                else if (images.get(i) instanceof TextSticker)
                    ((TextSticker) images.get(i)).draw(canvas);
            } catch (Exception e) {
                Log.v(TAG, "Error on drawing");
                Crashlytics.logException(e);
            }
        }
        // Restored before the handles, so the touch circles are not clipped to the bitmap area.
        canvas.restore();

        if (showBorder)
            drawHandles(canvas);
    }

    /**
     * Draws at most two touches, as circles of radius pressure*40, so a pressure of 1.0 gives a 40
     * px circle, and joins them with a line when there are two.
     */
    private void drawHandles(Canvas canvas) {
        if (touchPoint.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            float[] xs = touchPoint.getXs();
            float[] ys = touchPoint.getYs();
            float[] rs = touchPoint.getPressures();
            int count = Math.min(touchPoint.getNumTouchPoints(), 2);
            for (int index = 0; index < count; index++) {
                canvas.drawCircle(xs[index], ys[index], rs[index] * 20 * 2, paint);
            }
            if (count == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public Object findStickerAt(TouchInfo info) {
        final float x = info.getX();
        final float y = info.getY();

        for (int i = images.size() - 1; i >= 0; i--) {
            final Object o = images.get(i);
            if (o instanceof TextSticker2) {
                final TextSticker2 s = (TextSticker2) o;
                if (s.contains(x, y))
                    return o;
            } else if (o instanceof TextSticker) {
                final TextSticker s = (TextSticker) o;
                if (s.isBackground()) {
                    // Reaching a background TextSticker that reports out of bounds ends the search
                    // with null, even if a sticker below it would contain the point.
                    if (s.isOutOfBounds())
                        return null;
                }
                if (s.containsPoint(x, y))
                    return o;

            }
        }
        return null;
    }

    @Override
    public boolean setPositionAndScale(Object sticker, StickerCallback base, TouchInfo info) {
        boolean shouldRedraw = false;
        touchPoint.set(info);

        if (sticker instanceof TextSticker) {
            shouldRedraw = ((TextSticker) sticker).setPos(base);

        } else if (sticker instanceof TextSticker2) {
            shouldRedraw = ((TextSticker2) sticker).applyTransformState(base);
        }
        if (shouldRedraw)
            invalidate();

        return shouldRedraw;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns 0 for a landscape bitmap (width greater than height). It returns 1 for portrait,
     * square or null; null keeps the previous bitmap.
     */
    public int setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                this.bitmap = bitmap;
                return 0;
            }
            this.bitmap = bitmap;
        }
        return 1;
    }

    /**
     * Returns the live list, so callers that change it change what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    @Override
    public void onItemPressed(Object sticker, TouchInfo info) {
        if (listener != null)
            listener.onSingleTap(sticker, info);
    }

    /**
     * onSingleTap comes from a press, and the other callbacks come from a release. Every shown
     * call passes true as the boolean.
     */
    public interface OnActionListener {
        void onSingleTap(Object sticker, TouchInfo info);

        void onEdit(Object sticker, TouchInfo info, boolean b);

        void onRotate(Object sticker, TouchInfo info, boolean b);

        void onFlip(Object sticker, TouchInfo info, boolean b);

        void onDelete(Object sticker, TouchInfo info, boolean b);

        void onActionUp(Object sticker, TouchInfo info);
    }

    /**
     * Ignores the sticker argument and tests the rotate hot spot of every TextSticker from the top
     * down; TextSticker2 is never matched. The listener must be set before a hit happens here,
     * because it is called without a null check; the same holds for the other check methods.
     */
    public boolean checkRotate(Object sticker, TouchInfo info) {
        final float x = info.getX();
        final float y = info.getY();

        for (int i = images.size() - 1; i >= 0; i--) {
            final Object o = images.get(i);
            if (o instanceof TextSticker) {
                final TextSticker s = (TextSticker) o;
                if (s.hitRotate(x, y)) {
                    listener.onRotate(o, info, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like checkRotate, but for the flip hot spot.
     */
    public boolean checkFlip(Object sticker, TouchInfo info) {
        final float x = info.getX();
        final float y = info.getY();

        for (int i = images.size() - 1; i >= 0; i--) {
            final Object o = images.get(i);
            if (o instanceof TextSticker) {
                final TextSticker s = (TextSticker) o;
                if (s.hitFlip(x, y)) {
                    listener.onFlip(o, info, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like checkRotate, but for the delete hot spot.
     */
    public boolean checkDelete(Object sticker, TouchInfo info) {
        final float x = info.getX();
        final float y = info.getY();

        for (int i = images.size() - 1; i >= 0; i--) {
            final Object o = images.get(i);
            if (o instanceof TextSticker) {
                final TextSticker s = (TextSticker) o;
                if (s.hitDelete(x, y)) {
                    listener.onDelete(o, info, true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemReleased(Object sticker, TouchInfo info) {
        // The first hit wins, so where hot spots overlap, delete takes priority, then edit, flip
        // and rotate. onActionUp is sent only when none of them hit.
        if (checkDelete(sticker, info))
            return;
        if (checkEdit(sticker, info))
            return;
        if (checkFlip(sticker, info))
            return;
        if (checkRotate(sticker, info))
            return;


        if (listener != null)
            listener.onActionUp(sticker, info);
    }

    /**
     * Works like checkRotate, but for the edit hot spot.
     */
    public boolean checkEdit(Object sticker, TouchInfo info) {
        final float x = info.getX();
        final float y = info.getY();

        for (int i = images.size() - 1; i >= 0; i--) {
            final Object o = images.get(i);
            if (o instanceof TextSticker) {
                final TextSticker s = (TextSticker) o;
                if (s.hitEdit(x, y)) {
                    listener.onEdit(o, info, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the caller's RectF without copying it, so later changes to it show up in
     * getFinalBitmap.
     */
    public void setInitialRect(RectF initialRect) {
        this.initialRect = initialRect;
    }


    public Bitmap getTextureBitmap() {
        // Renders the whole view, background colour included, at view size. Only the first
        // background TextSticker's clip rect limits it, and draw() runs onDraw, which also
        // rebuilds stickerRect.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        int size = images.size();
        for (int i = 0; i < size; i++) {
            if (images.get(i) instanceof TextSticker) {
                if (((TextSticker) images.get(i)).isBackground()) {
                    canvas.clipRect(((TextSticker) images.get(i)).getClipRect());
                    break;
                }
            }
        }
        draw(canvas);
        return b;
    }

    @Override
    public void getPositionAndScale(Object sticker, StickerCallback callback) {
        // Supplies a uniform scale as the mean of the x and y scales, so scaleX=2 and scaleY=1
        // give 1.5. With flags=1, uniform scaling is on, separate x/y scaling is off, and the
        // rotation flag is on.
        if (sticker instanceof TextSticker2) {
            TextSticker2 s = (TextSticker2) sticker;
            callback.set(s.getCenterX(), s.getCenterY(),
                    (flags & 2) == 0,
                    (s.getScaleX() + s.getScaleY()) / 2.0f,
                    (flags & 2) != 0,
                    s.getScaleX(), s.getScaleY(),
                    (flags & 1) != 0,
                    s.getRotation());
        } else if (sticker instanceof TextSticker) {
            TextSticker s = (TextSticker) sticker;
            callback.set(s.getCenterX(), s.getCenterY(),
                    (flags & 2) == 0,
                    (s.getScaleX() + s.getScaleY()) / 2.0f,
                    (flags & 2) != 0,
                    s.getScaleX(), s.getScaleY(),
                    (flags & 1) != 0,
                    s.getAngle());
        }
    }


    @Override
    public void bringToFront(Object sticker, TouchInfo info) {
        // A background TextSticker keeps its position in the list; any other sticker is moved to
        // the end, which puts it on top. A null sticker only causes a redraw.
        touchPoint.set(info);
        if (sticker != null) {
            if (!(sticker instanceof TextSticker) || !((TextSticker) sticker).isBackground()) {
                images.remove(sticker);
                images.add(sticker);
            }
        }
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        // Uses the same fit and clip as onDraw, but draws to a new bitmap of view size.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        float ratio = 0;
        if (bitmap != null) {
            ratio = (bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f);
            float w = getWidth() * 1.0f;
            float h = w / ratio;
            float tw = getWidth() * 1.0f;
            imageRect.top = (getHeight() - h) / 2.0f;
            imageRect.bottom = (getHeight() - h) / 2.0f;
            imageRect.left = 0;
            imageRect.right = 0;
            if (h > getHeight() * 1.0f) {
                h = getHeight();
                tw = (getHeight() * 1.0f * ratio);
                imageRect.left = (getWidth() - tw) / 2.0f;
                imageRect.right = (getWidth() - tw) / 2.0f;
                imageRect.top = 0;
                imageRect.bottom = 0;
            }
            stickerRect = new Rect((int) (imageRect.left),
                    (int) (imageRect.top),
                    (int) (tw + imageRect.left),
                    (int) (h + imageRect.top)
            );
            canvas.drawBitmap(bitmap, null, stickerRect, null);
            paint.setColor(Color.BLUE);
        }

        final int size = images.size();

        canvas.save();
        if (stickerRect != null && stickerRect.width() > 10) {
            canvas.clipRect(stickerRect);
        }
        // imageMatrix stays null until a background TextSticker is reached, so stickers before it
        // in the list are drawn with their own bounds and sx=sy=1.
        Matrix imageMatrix = null;
        float sx = 1;
        float sy = 1;
        for (int i = 0; i < size; i++) {
            try {
                if (images.get(i) instanceof TextSticker2) {
                    // Works on clones, so the live stickers keep their on-screen bounds.
                    TextSticker2 textSticker = (TextSticker2) ((TextSticker2) images.get(i)).clone();
                    int l = (int) textSticker.getLeft();
                    int t = (int) textSticker.getTop();
                    int r = (int) textSticker.getRight();
                    int b1 = (int) textSticker.getBottom();
                    RectF rectF = new RectF(l, t, r, b1);
                    if (imageMatrix != null)
                        imageMatrix.mapRect(rectF);
                    textSticker.setLeft(rectF.left);
                    textSticker.setTop(rectF.top);
                    textSticker.setRight(rectF.right);
                    textSticker.setBottom(rectF.bottom);
                    // Only TextSticker2 has its scale divided by sx and sy; plain TextSticker
                    // clones have only their bounds mapped.
                    textSticker.setScaleX(textSticker.getScaleX() * 1.0f / sx);
                    textSticker.setScaleY(textSticker.getScaleY() * 1.0f / sy);
                    textSticker.draw(canvas);
                } else if (images.get(i) instanceof TextSticker) {
                    if (((TextSticker) images.get(i)).isBackground()) {
                        // Map the background back from its current bounds to the initial rect;
                        // the inverse matrix is reused for the stickers drawn after it.
                        TextSticker textSticker = (TextSticker) ((TextSticker) images.get(i)).clone();
                        int l = (int) textSticker.getLeft();
                        int t = (int) textSticker.getTop();
                        int r = (int) textSticker.getRight();
                        int b1 = (int) textSticker.getBottom();
                        RectF srcRect = new RectF(initialRect.left, initialRect.top, initialRect.right, initialRect.bottom);
                        RectF dstRect = new RectF(l, t, r, b1);
                        // If initialRect is 400 wide and the background now spans 800, then sx=2,
                        // and each later TextSticker2 scale is halved.
                        sx = dstRect.width() * 1.0f / srcRect.width();
                        sy = dstRect.height() * 1.0f / srcRect.height();
                        Matrix m1 = new Matrix();
                        // CENTER keeps the aspect ratio, so the inverted matrix scales uniformly
                        // even when sx and sy differ.
                        m1.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                        imageMatrix = new Matrix();
                        m1.invert(imageMatrix);
                        RectF rectF = new RectF(l, t, r, b1);
                        imageMatrix.mapRect(rectF);
                        textSticker.setLeft(rectF.left);
                        textSticker.setTop(rectF.top);
                        textSticker.setRight(rectF.right);
                        textSticker.setBottom(rectF.bottom);
                        // This clip adds to the bitmap clip and stays in force for every later
                        // sticker until the restore below.
                        canvas.clipRect(rectF);
                        textSticker.draw(canvas);
                    } else {
                        TextSticker textSticker = (TextSticker) ((TextSticker) images.get(i)).clone();
                        int l = (int) textSticker.getLeft();
                        int t = (int) textSticker.getTop();
                        int r = (int) textSticker.getRight();
                        int b1 = (int) textSticker.getBottom();
                        RectF rectF = new RectF(l, t, r, b1);
                        if (imageMatrix != null)
                            imageMatrix.mapRect(rectF);
                        textSticker.setLeft(rectF.left);
                        textSticker.setTop(rectF.top);
                        textSticker.setRight(rectF.right);
                        textSticker.setBottom(rectF.bottom);
                        textSticker.draw(canvas);
                    }
                }

            } catch (Exception e) {
                // Each sticker fails on its own, as in onDraw, so the bitmap is still returned
                // with the stickers that drew.
                Log.v(TAG, "Error on getFinalBitmap");
                Crashlytics.logException(e);
            }
        }
        canvas.restore();
        return b;
    }

}
