package com.km.cutpaste.repeater.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.repeater.MirrorViewListener;
import com.km.cutpaste.repeater.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The mirror screens' canvas: the composed picture drawn unscaled in the middle of the view, and
 * over it the copies of the cut as stickers that can be dragged, pinched to size and removed with
 * their close button. The screens compose on a worker thread, so adding stickers only posts a
 * redraw.
 */
public class DuplicateMirrorView extends View {

    private final List<Sticker> stickers = new ArrayList<>();
    private Bitmap bitmap;
    private boolean saved;
    private MirrorViewListener.TouchListener listener;
    private Sticker selected;
    private float lastX, lastY, lastSpan;

    public DuplicateMirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirrorViewTouchListener(MirrorViewListener.TouchListener listener) {
        this.listener = listener;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /** Removes every copy, before a new effect is composed. */
    public void clearMirrors() {
        synchronized (stickers) {
            stickers.clear();
        }
        selected = null;
        postInvalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void addSticker(Sticker sticker) {
        synchronized (stickers) {
            stickers.add(sticker);
        }
        postInvalidate();
    }

    /** Puts the last added sticker exactly into bounds, given in view coordinates. */
    public void placeSticker(Context context, Rect bounds) {
        synchronized (stickers) {
            if (!stickers.isEmpty()) {
                stickers.get(stickers.size() - 1).getBounds().set(bounds);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, getWidth() / 2f - bitmap.getWidth() / 2f,
                    getHeight() / 2f - bitmap.getHeight() / 2f, null);
        }
        // The screen draws on the window's hardware canvas; the save captures the view into a
        // bitmap canvas, and the saved picture must not show the selection border or close button.
        boolean showControls = canvas.isHardwareAccelerated();
        synchronized (stickers) {
            for (Sticker sticker : stickers) {
                sticker.draw(canvas, showControls);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onHidePanels();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                if (selected != null && selected.isOnCloseButton(x, y)) {
                    synchronized (stickers) {
                        stickers.remove(selected);
                    }
                    selected = null;
                    saved = false;
                    invalidate();
                    return true;
                }
                select(findStickerAt(x, y));
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (selected == null) {
                    break;
                }
                float x = event.getX();
                float y = event.getY();
                float factor = 1f;
                if (event.getPointerCount() >= 2) {
                    float newSpan = span(event);
                    if (lastSpan > 0 && newSpan > 0) {
                        factor = newSpan / lastSpan;
                    }
                    lastSpan = newSpan;
                }
                selected.transform(x - lastX, y - lastY, factor);
                lastX = x;
                lastY = y;
                saved = false;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // The first finger may have lifted: carry on from whichever one stays.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                lastSpan = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** The top-most sticker under (x, y), or null. */
    private Sticker findStickerAt(float x, float y) {
        synchronized (stickers) {
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (stickers.get(i).contains(x, y)) {
                    return stickers.get(i);
                }
            }
        }
        return null;
    }

    private void select(Sticker sticker) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = sticker;
        if (sticker != null) {
            sticker.setSelected(true);
        }
        invalidate();
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
