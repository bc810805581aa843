package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF sticker: each draw shows the next frame, so the view's 100 ms repaints play it.
 * A delete icon sits on the top-left corner of its box. While a GIF file is being saved, the
 * saver steps the frames through drawFrame and the screen draws stop advancing them.
 */
public class GifSticker extends BoxSticker {

    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final float iconRadius;
    /** The delete icon's screen box after the sticker's rotation, set by each draw. */
    private RectF tapRect;
    /** Set by drawFrame while a GIF file is written; the saver clears it when done. */
    public boolean saving;

    public GifSticker(String gifPath, Resources resources) throws IOException {
        this(decode(gifPath), resources);
    }

    private GifSticker(StandardGifDecoder decoder, Resources resources) {
        super(decoder.getWidth(), decoder.getHeight(), resources);
        this.decoder = decoder;
        this.iconRadius = 12 * resources.getDisplayMetrics().density;
        iconPaint.setColor(Color.RED);
    }

    private static StandardGifDecoder decode(String gifPath) throws IOException {
        File file = new File(gifPath);
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        try (InputStream in = new FileInputStream(file)) {
            if (decoder.read(in, (int) file.length()) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                throw new IOException("Not a GIF: " + gifPath);
            }
        }
        return decoder;
    }

    public StandardGifDecoder getDecoder() {
        return decoder;
    }

    /** Draws the next frame (the same one again while saving) and the delete icon. */
    public void draw(Canvas canvas) {
        if (!saving) {
            decoder.advance();
        }
        float degrees = (float) Math.toDegrees(angle);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        drawCurrentFrame(canvas);
        canvas.drawCircle(left, top, iconRadius, iconPaint);
        canvas.restore();
        tapRect = new RectF(left - iconRadius, top - iconRadius, left + iconRadius, top + iconRadius);
        matrix.setRotate(degrees, cx, cy);
        matrix.mapRect(tapRect);
    }

    /** Steps to the next frame and paints it, without the icon, into an export bitmap. */
    public void drawFrame(Bitmap bitmap) {
        saving = true;
        decoder.advance();
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate((float) Math.toDegrees(angle), (left + right) / 2f, (top + bottom) / 2f);
        drawCurrentFrame(canvas);
    }

    private void drawCurrentFrame(Canvas canvas) {
        Bitmap frame = decoder.getNextFrame();
        if (frame != null) {
            canvas.drawBitmap(frame, null, new RectF(left, top, right, bottom), paint);
        }
    }

    /** Whether (x, y) is on the delete icon, as last drawn. */
    public boolean isInTapArea(float x, float y) {
        return tapRect != null && tapRect.contains(x, y);
    }
}
