package com.km.cutpaste.texteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The text effect screen's canvas. The rendered text picture is fitted, aspect kept and centred,
 * into the area loadImages gets; the background (a tiled texture, a colour or a photo) fills the
 * same rectangle behind it, so the glyphs' transparent gaps show it. That rectangle is the one the
 * screen crops the saved picture to.
 */
public class StickerViewTextEffect extends View {

    private final List<TextureDrawable> images = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private RectF area;
    private Bitmap texture;
    private boolean saved;

    public StickerViewTextEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public void addImage(TextureDrawable drawable) {
        images.add(drawable);
    }

    /** Sets the area the pictures are fitted into; firstLoad has no other use here. */
    public void loadImages(Context context, boolean firstLoad, RectF area) {
        this.area = new RectF(area);
        invalidate();
    }

    /** Forgets a pending selection before a new render; the pictures and their place stay. */
    public void reset() {
        for (TextureDrawable image : images) {
            image.setSelected(false);
        }
    }

    /**
     * Where the text picture is drawn in view pixels: fitted into the loadImages area, or into the
     * whole view before loadImages. Before the first render it is that whole area, so the
     * background panel can already be sized from it.
     */
    public Rect getDestRect() {
        RectF box = area != null ? area : new RectF(0, 0, getWidth(), getHeight());
        if (images.isEmpty() || images.get(0).getBitmap() == null) {
            return new Rect((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
        }
        Bitmap bitmap = images.get(0).getBitmap();
        float scale = Math.min(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = box.centerX() - w / 2f;
        float top = box.centerY() - h / 2f;
        return new Rect(Math.round(left), Math.round(top), Math.round(left + w), Math.round(top + h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images.isEmpty()) {
            return;
        }
        Rect dest = getDestRect();
        if (texture != null && !texture.isRecycled()) {
            canvas.drawBitmap(texture, null, dest, paint);
        }
        for (TextureDrawable image : images) {
            Bitmap bitmap = image.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, dest, paint);
            }
        }
    }
}
