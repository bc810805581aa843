/*
 * Shows a background photo scaled to fit the view and paints a motion trail over it: faint copies
 * of a foreground bitmap slid sideways from a face rectangle, each clipped to the photo, with the
 * foreground drawn sharp at the face on top. Calls must come in order. setBitmaps needs the view
 * to have a size, because layoutImage reads getWidth and getHeight. setImageInfo needs imageRect
 * and bgBitmap. The build methods do nothing until faceRect exists. onDraw and getFinalBitmap
 * paint whichever frames list was built last.
 */
package com.km.cutpaste.motions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.cutpaste.motions.paint.MotionFrame;
import com.km.cutpaste.utimity.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MotionEffectView extends View {
    private Context context;
    private Bitmap bgBitmap;
    private Bitmap fgBitmap;
    private ArrayList<MotionFrame> frames;
    /**
     * Defaults to 30 and is overwritten by each build call.
     */
    private int repeatCount = 30;
    private float currentOffset = 0;
    private Rect faceRect;
    private boolean flipped;
    /**
     * The screen rectangle the background fills, set by layoutImage and also used as the clip for
     * every trail copy.
     */
    private Rect imageRect;


    /**
     * Holds margins, not edges: left and right both hold the horizontal margin, and top and bottom
     * both hold the vertical one.
     */
    public RectF imageBounds = new RectF();
    /**
     * Opacity of the copy nearest the face; the copy at step i gets this value divided by i.
     */
    private int alphaValue = 255;

    public MotionEffectView(Context context) {
        super(context);
        this.context = context;
    }

    public MotionEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MotionEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so the trail and face sit over it.
        if (bgBitmap != null && imageRect != null)
            canvas.drawBitmap(bgBitmap, null, imageRect, null);
        if (fgBitmap != null && frames != null && frames.size() > 0) {
            for (int i = 0; i < frames.size(); i++) {
                canvas.save();
                // Clipping to the photo cuts off copies that slide past its edge, and restore
                // drops the clip before the next copy.
                canvas.clipRect(imageRect);
                canvas.drawBitmap(fgBitmap, null, frames.get(i).getBounds(), frames.get(i).getPaint());
                canvas.restore();
            }
            // The face copy is drawn last with a null paint, so it is fully opaque, unclipped and
            // above the trail.
            if (faceRect != null)
                canvas.drawBitmap(fgBitmap, null, faceRect, null);
        }
    }

    public void setBitmaps(Bitmap bgBitmap, Bitmap fgBitmap) {
        this.bgBitmap = bgBitmap;
        this.fgBitmap = fgBitmap;
        // layoutImage divides by the background's height and reads the view size, so bgBitmap must
        // be non-null and the view already measured.
        layoutImage();
    }

    public void setImageInfo(ImageInfo imageInfo) {
        // scale the face coordinates from bitmap space to the drawn image rect
        double widthX = imageRect.width() * 1f / bgBitmap.getWidth() * 1.0;
        int left = (int) (widthX * imageInfo.getLeft()) + (int) imageBounds.left;
        // imageBounds.right equals the left margin, so both horizontal edges shift by the same
        // amount.
        int right = (int) (widthX * imageInfo.getRight()) + (int) imageBounds.right;
        double heightX = (imageRect.height() * 1f / bgBitmap.getHeight()) * 1.0;

        int top = (int) (heightX * imageInfo.getTop()) + (int) imageBounds.top;
        int bottom = (int) (heightX * imageInfo.getBottom()) + (int) imageBounds.bottom;
        faceRect = new Rect(left, top, right, bottom);
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public int getAlphaValue() {
        return alphaValue;
    }

    public void setAlphaValue(int alphaValue) {
        this.alphaValue = alphaValue;
    }

    public void buildForwardFrames(int repeatCount) {
        if (faceRect != null) {
            this.repeatCount = repeatCount;
            frames = new ArrayList<>();
            int step = alphaValue / repeatCount;
            currentOffset = 0;
            currentOffset = faceRect.left;

            // Integer division happens before the float conversion: a face right of 305, an image
            // left of 0 and 30 steps give d = 10, not 10.17.
            float d = (faceRect.right - imageRect.left) / repeatCount;

            for (int i = 1; i <= repeatCount; i++) {
                MotionFrame frame = new MotionFrame();
                // Flipped trails run to the right, and the default runs left.
                if (flipped) {
                    currentOffset = currentOffset + d;
                } else {
                    // After every step, the unflipped offset is about faceRect.left minus the
                    // distance from the image's left edge to the face's right edge, so the last
                    // copy has just left the photo.
                    currentOffset = currentOffset - d;
                }

                RectF mFaceRect = new RectF(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
                mFaceRect.offsetTo(currentOffset, faceRect.top);
                frame.setBounds(mFaceRect);
                Paint paint = new Paint();
                // With alphaValue 255 the copies get 255, 127, 85 and so on down to 8 at step 30,
                // fading with distance. A repeatCount of 0 throws ArithmeticException in these
                // integer divisions.
                paint.setAlpha(alphaValue / i);
                frame.setPaint(paint);
                frames.add(frame);
            }
            // Reversing puts the faintest, farthest copy first, so nearer copies are drawn over
            // it.
            Collections.reverse(frames);
        }
    }


    public void buildBidirectionalFrames(int repeatCount) {
        if (faceRect != null) {
            this.repeatCount = repeatCount;
            frames = new ArrayList<>();
            int step = alphaValue / repeatCount;
            currentOffset = 0;
            currentOffset = faceRect.left;

            // The same step d is used for both directions.
            float d = (faceRect.right - imageRect.left) / repeatCount;

            for (int i = 1; i <= repeatCount; i++) {
                MotionFrame frame = new MotionFrame();
                currentOffset = currentOffset - d;

                RectF mFaceRect = new RectF(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
                mFaceRect.offsetTo(currentOffset, faceRect.top);
                frame.setBounds(mFaceRect);
                Paint paint = new Paint();
                paint.setAlpha(alphaValue / i);
                frame.setPaint(paint);
                frames.add(frame);
            }
            Collections.reverse(frames);


            currentOffset = 0;
            // The second pass restarts at the face and moves right.
            currentOffset = faceRect.left;

            ArrayList<MotionFrame> list = new ArrayList<>();
            for (int i = 1; i <= repeatCount; i++) {
                MotionFrame frame = new MotionFrame();
                currentOffset = currentOffset + d;
                RectF mFaceRect = new RectF(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
                mFaceRect.offsetTo(currentOffset, faceRect.top);
                frame.setBounds(mFaceRect);
                Paint paint = new Paint();
                paint.setAlpha(alphaValue / i);
                frame.setPaint(paint);
                list.add(frame);
            }
            Collections.reverse(list);
            // The list now holds 2 × repeatCount frames: the left trail from far to near, then the
            // right trail from far to near.
            frames.addAll(list);
        }

    }


    private void layoutImage() {
        // Both factors are floats, so a 2000×1000 bitmap gives 2.0.
        float aspectRatio = bgBitmap.getWidth() * 1f / bgBitmap.getHeight() * 1f;
        float newWidth = getWidth() * 1f;
        float newHeight = newWidth / aspectRatio;
        imageBounds.top = (getHeight() - newHeight) / 2.0f;
        imageBounds.bottom = (getHeight() - newHeight) / 2.0f;
        imageBounds.left = 0;
        imageBounds.right = 0;
        // Width fitting is tried first. Example: a 1000×400 view and a ratio of 2 give a height of
        // 500, which is too tall, so the height becomes 400, the width 800 and the margins 100 on
        // each side.
        if (newHeight > getHeight() * 1f) {
            newHeight = getHeight();
            newWidth = getHeight() * 1f * aspectRatio;
            imageBounds.left = (getWidth() - newWidth) / 2.0f;
            imageBounds.right = (getWidth() - newWidth) / 2.0f;
            imageBounds.top = 0;
            imageBounds.bottom = 0;
        }
        // For a 1000×1500 view and a ratio of 2, width fits: the height is 500, the top margin
        // 500, and the rect is (0, 500, 1000, 1000).
        imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top,
                (int) (newWidth + imageBounds.left),
                (int) (imageBounds.top + newHeight));
    }

    public Bitmap getFinalBitmap() {
        // The bitmap matches the view size, so the view must be laid out, because a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw runs onDraw, so the result holds the same background, trail and face as the screen.
        draw(canvas);
        return bitmap;
    }
}
