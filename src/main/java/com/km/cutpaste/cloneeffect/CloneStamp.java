/*
 * Keeps one bitmap placed on screen as a stamp with a center, per-axis scale, a rotation in
 * radians and axis-aligned bounds, and draws it on a Canvas. reset works out a placement and hands
 * it to setTransform: the first time at a random center, and after that it keeps the stored center
 * but pulls it back toward the screen. setTransform refuses a placement that would leave under 100
 * px on screen and stores any other, and applyTransform sends gesture values through the same
 * check. draw rotates the canvas about the stamp center, can outline the stamp with handle
 * bitmaps, and records where the handles land on screen so the handle touch tests can use them.
 * reset must run before any other placement call, because the first placement reads the anchor
 * point and bitmap size that reset sets.
 */
package com.km.cutpaste.cloneeffect;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class CloneStamp {



    /**
     * True until setTransform first accepts a placement. While it is true, reset picks a random
     * center, and setTransform swaps the checked bounds for bounds anchored at anchorPoint.
     */
    private boolean firstPlacement;



    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Screen limits for the current orientation, filled in by the constructor and again on every
     * reset.
     */
    private int screenMaxX;
    private int screenMaxY;
    /**
     * Bit 0x02 switches applyTransform to per-axis scaling. The default 0x01 leaves it clear, so
     * both axes take the uniform scale.
     */
    private int mode = 0x01;
    private boolean locked;
    /**
     * Angle in radians; draw converts it to degrees for the canvas and matrix.
     */
    private float rotation;


    private float scaleX,scaleY;
    /**
     * Padding in pixels between the stamp bounds and the outline that draw strokes when the mask
     * is on. The handles sit on that outline's top corners.
     */
    private int handleRadius=12;
    private int alpha = 255;
    private int strokeColor = Color.WHITE;
    private boolean maskEnabled;
    private Paint paint = new Paint();
    private int shapeMode = 0;


    /**
     * Screen-space boxes of the handles, set by draw. Each stays null until a draw runs with the
     * mask on and the matching handle bitmap set, and the touch tests read them.
     */
    private RectF leftHandleRect;
    private RectF rightHandleRect;

    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private Bitmap sourceBitmap;

    private Matrix transformMatrix = new Matrix();

    private boolean useClip = true;

    /**
     * When it is non-null and useClip is true, it replaces the bounds for hit testing and also
     * clips drawing.
     */
    private RectF clipRect;
    private float touchSlop = 10;

    /**
     * Unrotated bounds in screen pixels, kept in step with centerX and centerY by setTransform.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float centerX;
    private float centerY;

    /**
     * The bitmap size is read in reset, not here, so a bitmap given to setSourceBitmap is measured
     * on the next reset.
     */
    public CloneStamp(Bitmap sourceBip, Resources resources) {
        this.sourceBitmap = sourceBip;
        this.firstPlacement = true;
        updateScreenSize(resources);
    }

    // Stores the screen width and height as seen in the current orientation
    private void updateScreenSize(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // The x and y limits used by the placement checks: in portrait the smaller dimension is
        // the x limit.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenMaxX = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            this.screenMaxX = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenMaxY = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            this.screenMaxY = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

    }

    /**
     * Top-left corner {x, y} where the first placement puts the stamp. It is read only while
     * firstPlacement is true.
     */
    int[] anchorPoint;

    /**
     * Measures the screen and the bitmap again, then places the stamp at rotation 0. On the first
     * placement the given scale is used for both axes; later the stored scales are kept and the
     * scale argument is ignored.
     */
    public void reset(Resources resources, int[] point, float scale) {
        updateScreenSize(resources);
        anchorPoint = point;
        this.bitmapWidth = sourceBitmap.getWidth();
        this.bitmapHeight = sourceBitmap.getHeight();


        float centerX;
        float centerY;
        float scaleY;
        // Example: screenMaxX 1080 gives centerX in [100, 980). A side under 200 px makes the
        // range negative, so the center can land inside the margin.
        if (firstPlacement) {
            // Random position keeping a 100px margin from the screen edges
            centerX = 100 + (float) (Math.random() * (screenMaxX - 200));
            centerY = 100 + (float) (Math.random() * (screenMaxY - 200));
            scaleY = scale;
        } else {
            centerX = this.centerX;
            centerY = this.centerY;
            scale = this.scaleX;
            scaleY = this.scaleY;
            // A stamp that lies wholly past the 100 px margin gets its center moved onto the
            // margin line. Example: a right edge at 40 moves centerX to 100; with screenMaxX 1080,
            // a left edge at 1000 moves centerX to 980.
            if (this.right < 100.0f) {
                centerX = 100.0f;
            } else if (this.left > ((float) this.screenMaxX) - 100.0f) {
                centerX = ((float) this.screenMaxX) - 100.0f;
            }
            if (this.bottom < 100.0f) {
                centerY = 100.0f;
            } else if (this.top > ((float) this.screenMaxY) - 100.0f) {
                centerY = ((float) this.screenMaxY) - 100.0f;
            }
        }
        // The result is dropped. If the placement is refused, every stored field keeps its old
        // value and firstPlacement stays true.
        setTransform(centerX, centerY, scale, scaleY, 0.0f);
    }

    /**
     * Gesture values, each with its own enable flag. The getters return neutral values (scale 1,
     * angle 0) for a disabled part, so applyTransform can read them all without checking the
     * flags.
     */
    public static class Transform {
        boolean uniformScaleEnabled;

        boolean axisScaleEnabled;
        boolean rotationEnabled;
        float scaleY;
        float rotationValue;
        float uniformScale;
        float scaleX;
        float x;
        float y;

        /**
         * A zero scale is stored as 1, so a missing scale never shrinks the stamp to nothing. The
         * angle is stored as given.
         */
        public void configure(float x, float y, boolean uniformScaleEnabled, float uniformScaleIn, boolean axisScaleEnabled, float scaleXIn, float scaleYIn, boolean rotationEnabled, float rotationAngle) {
            this.x = x;
            this.y = y;
            this.uniformScaleEnabled = uniformScaleEnabled;
            this.uniformScale = uniformScaleIn == 0.0f ? 1.0f : uniformScaleIn;
            this.axisScaleEnabled = axisScaleEnabled;
            this.scaleX = scaleXIn == 0.0f ? 1.0f : scaleXIn;
            this.scaleY = scaleYIn == 0.0f ? 1.0f : scaleYIn;
            this.rotationEnabled = rotationEnabled;
            this.rotationValue = rotationAngle;
        }

        /**
         * Works like configure but leaves the enable flags as they were, so the last flags set
         * still gate the getters.
         */
        protected void configureBasic(float x, float y, float uniformScaleIn, float scaleXIn, float scaleYIn, float rotationAngle) {
            this.x = x;
            this.y = y;
            this.uniformScale = uniformScaleIn == 0.0f ? 1.0f : uniformScaleIn;

            this.scaleX = scaleXIn == 0.0f ? 1.0f : scaleXIn;
            this.scaleY = scaleYIn == 0.0f ? 1.0f : scaleYIn;
            this.rotationValue = rotationAngle;

        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public float getUniformScale() {
            return !this.uniformScaleEnabled ? 1.0f : this.uniformScale;
        }

        public float getScaleX() {
            return !this.axisScaleEnabled ? 1.0f : this.scaleX;
        }

        /**
         * This is gated by axisScaleEnabled, the same as getScaleX.
         */
        public float getScaleY() {
            return !this.axisScaleEnabled ? 1.0f : this.scaleY;
        }

        public float getRotationAngle() {
            return !this.rotationEnabled ? 0.0f : this.rotationValue;
        }
    }

    public boolean applyTransform(Transform transform) {
        // With mode bit 0x02 clear, both axes take the uniform scale. With it set, each axis takes
        // its own scale. Returns false, with no state change, when the placement is
        // refused.
        float scaleXArg = (this.mode & 2) != 0 ? transform.getScaleX() : transform.getUniformScale();
        return setTransform(transform.getX(), transform.getY(), scaleXArg, (this.mode & 2) != 0 ? transform.getScaleY() : transform.getUniformScale(), transform.getRotationAngle());
    }

    /**
     * Builds the bounds from the center and half sizes. The half width uses integer division
     * before scaling, so a 301 px bitmap at scale 2 gets a half width of 300, not 301.
     */
    private boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        float halfWidth = ((float) (this.bitmapWidth / 2)) * scaleX;
        float halfHeight = ((float) (this.bitmapHeight / 2)) * scaleY;
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;
        // Reject when less than 100 px of the stamp would stay on screen. With screenMaxX
        // 1080, a left edge past 980 is refused and the fields stay untouched.
        if (left > ((float) this.screenMaxX) - 100.0f || right < 100.0f || top > ((float) this.screenMaxY) - 100.0f || bottom < 100.0f) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // The checked bounds are replaced: the top-left moves to anchorPoint, the size becomes the
        // full bitmap size times the scales, and the center is worked out again. Example: anchor
        // {50, 80} and a 200x100 bitmap at scale 1.5 give bounds 50,80 to 350,230 and center
        // 200,155. The 100 px check was made on the random center, not on these bounds.
        if (firstPlacement) {

            float ww = ((float) (this.sourceBitmap.getWidth())) * scaleX;
            float hw = ((float) (this.sourceBitmap.getHeight())) * scaleY;
            this.right = ww;
            this.bottom = hw;
            this.left = anchorPoint[0];
            this.top = anchorPoint[1];

            this.right = this.left + this.right;
            this.bottom = this.top + this.bottom;

            this.centerX = this.left + ((this.right - this.left) / 2f);
            this.centerY = this.top + ((this.bottom - this.top) / 2f);

        }


        // Cleared only after an accepted placement.
        firstPlacement = false;
        return true;
    }

    /**
     * The clip test truncates the coordinates to int. The bounds test ignores rotation, so a touch
     * on a rotated corner that sticks out past the unrotated bounds does not count.
     */
    public boolean containsPoint(float x, float y) {
        if (this.useClip && this.clipRect != null) {
            return this.clipRect.contains((int) x, (int) y);
        }
        if (x < this.left || x > this.right || y < this.top || y > this.bottom) {
            return false;
        }
        return true;
    }



    /**
     * With no bitmap set, only the save and restore run. save and restore pair up on both paths,
     * so the rotation and clip don't carry over into later drawing.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        Bitmap bitmap = null;
        // The stamp's center is the rotation pivot.
        float pivotX = (this.right + this.left) / 2.0f;
        float pivotY = (this.bottom + this.top) / 2.0f;
        if (this.sourceBitmap == null) {
            canvas.restore();
        } else {
            bitmap = this.sourceBitmap;
            Rect dstRect;
            dstRect = new Rect((int) this.left,(int) this.top,(int) this.right, (int) this.bottom);
            if (this.useClip && this.clipRect != null) {
                canvas.clipRect(this.clipRect);
            }
            canvas.translate(pivotX, pivotY);
            // Radians to degrees: a rotation of 1.5708 gives about 90.
            canvas.rotate((this.rotation * 180.0f) / 3.1415927f);
            canvas.translate(-pivotX, -pivotY);

            // The same pivot rotation is built into transformMatrix. The handle boxes are laid out
            // in unrotated coordinates, and this matrix maps them to where they appear on screen.
            transformMatrix.reset();
            transformMatrix.preTranslate(pivotX, pivotY);
            transformMatrix.preRotate((this.rotation * 180.0f) / 3.1415927f);
            transformMatrix.preTranslate(-pivotX, -pivotY);
            if (isMaskEnabled()) {
                Paint strokePaint = new Paint();
                strokePaint.setColor(this.strokeColor);
                strokePaint.setMaskFilter(new EmbossMaskFilter(new float[]{0.0f, 1.0f, 0.5f}, 0.8f, 3.0f, 3.0f));
                strokePaint.setStrokeWidth((float) this.strokeWidth);
                strokePaint.setStyle(Paint.Style.STROKE);
                Path path=new Path();
                if (this.shapeMode==0) {
                    Rect rect = new Rect(((int) this.left-handleRadius), ((int) this.top-handleRadius), (int) this.right+handleRadius, ((int) this.bottom+handleRadius));
                    canvas.drawRect(rect, strokePaint);


                    if (this.leftHandleBitmap != null) {
                        this.leftHandleRect = null;
                        // Each handle box is a square as wide as the handle bitmap, centered on a
                        // top corner of the outline. mapRect then swaps it for the bounding box of
                        // its rotated form, and the touch tests use that box.
                        this.leftHandleRect = new RectF((float) (rect.left - (this.leftHandleBitmap.getWidth() / 2)), (float) (rect.top - (this.leftHandleBitmap.getWidth() / 2)), (float) (rect.left + (this.leftHandleBitmap.getWidth() / 2)), (float) (rect.top + (this.leftHandleBitmap.getWidth() / 2)));
                        canvas.drawBitmap(this.leftHandleBitmap, null, this.leftHandleRect, null);
                        transformMatrix.mapRect(leftHandleRect);
                    }
                    if (this.rightHandleBitmap != null) {
                        this.rightHandleRect = null;
                        this.rightHandleRect = new RectF((float) (rect.right - (this.rightHandleBitmap.getWidth() / 2)), (float) (rect.top - (this.rightHandleBitmap.getWidth() / 2)), (float) (rect.right + (this.rightHandleBitmap.getWidth() / 2)), (float) (rect.top + (this.rightHandleBitmap.getWidth() / 2)));
                        canvas.drawBitmap(this.rightHandleBitmap, null, this.rightHandleRect, null);
                        transformMatrix.mapRect(rightHandleRect);
                    }


                }
                if(this.shapeMode!=0) {
                    canvas.drawPath(path, strokePaint);
                }

            }
            // The stamp is drawn after the outline and handles, so it covers them where they
            // overlap. Only the stamp takes the alpha.
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, null, dstRect, paint);
            canvas.restore();
        }
    }


    /**
     * Takes effect on the next draw. The size used for the bounds is read again only by reset.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getScaleX() {
        return this.scaleX;
    }
    public float getScaleY() {
        return this.scaleY;
    }

    public float getRotation() {
        return this.rotation;
    }

    private int strokeWidth;
    /**
     * 0 is fully transparent and 255, the default, is opaque.
     */
    public void setAlpha(int i) {
        this.alpha = i;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public boolean isMaskEnabled() {
        return this.maskEnabled;
    }

    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setRightHandleBitmap(Bitmap bitmap) {
        this.rightHandleBitmap = bitmap;
    }

    public void setLeftHandleBitmap(Bitmap bitmap) {
        this.leftHandleBitmap = bitmap;
    }

    /**
     * Returns false until a draw has laid out this handle. The touch is tested against the box
     * from the last draw, so a move made since then counts only after the next draw.
     */
    public boolean isRightHandleTouched(float x, float y) {
        if (this.rightHandleRect != null) {
            return this.rightHandleRect.contains((int) x, (int) y);
        }
        return false;
    }

    public boolean isLeftHandleTouched(float x, float y) {
        if (this.leftHandleRect != null) {
            return this.leftHandleRect.contains((int) x, (int) y);
        }
        return false;
    }



}
