/*
 * Draws one bitmap as a rotatable sticker inside the rectangle given to setBounds, with an
 * optional black drop shadow, an embossed frame and up to four icons. Each draw rotates the canvas
 * about the bounds' centre by the rotation in radians. It also stores the same transform in
 * matrix, so the icon rectangles it lays out can be mapped to canvas coordinates. The hit tests
 * isOnCenter, isOnRight and isOnBottomLeft read those mapped rectangles, so they reflect only the
 * latest draw and answer false until a draw has laid out the icon. contains tests only the
 * unrotated bounds.
 */
package com.km.cutpaste.facecrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.view.ViewCompat;

public class CropSticker
{
    /**
     * Bitmap paint with filtering on; draw resets its alpha from alpha each time.
     */
    private Paint paint;
    /**
     * Icon hit rectangles in canvas coordinates, rebuilt and mapped by each outlined draw in mode
     * 0; they stay null until then, and an icon that is null leaves its rect as it was.
     */
    private RectF centerRect;
    private RectF rightRect;
    private RectF bottomLeftRect;
    private RectF bottomRect;

    private Bitmap bottomIcon;

    private Bitmap centerIcon;
    private Bitmap rightIcon;
    private Bitmap bottomLeftIcon;

    /**
     * Centre of the last bounds given to setBounds; draw works out its own centre from left,
     * right, top and bottom.
     */
    private float originX;
    private float originY;
    private float scaleX;
    private float scaleY;
    /**
     * Rotation in radians; draw converts it to degrees for the canvas.
     */
    private float rotation;

    private boolean outlined;
    private boolean visible;
    private Bitmap bitmap;
    /**
     * Holds the rotation about the bounds' centre from the last draw, reused to map icon rects to
     * canvas space.
     */
    private Matrix matrix;

    /**
     * Sticker bounds before rotation; the whole bitmap is stretched to fill them.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;

    private boolean hasShadow;
    private boolean showFrame;

    /**
     * Alpha of the shadow tint, and the shadow layer offset in pixels.
     */
    private int shadowAlpha;
    private int shadowDx;
    private int shadowDy;

    private int borderColor;
    private int mode;
    private int alpha;
    private int strokeWidth;
    /**
     * Outset of the frame, in pixels, beyond the bounds on every side.
     */
    private int borderWidth;

    /**
     * A visible, opaque, unturned sticker of bitmap, framed in white without a shadow when
     * outlined. It has no size until setBounds.
     */
    public CropSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.matrix = new Matrix();
        this.visible = true;
        this.alpha = 255;
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.borderColor = 0xFFFFFFFF;
        this.strokeWidth = 4;
        this.showFrame = true;
    }

    /** Puts the sticker in rect, its origin at the rect's centre. */
    public void setBounds(RectF rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
        this.originX = rect.centerX();
        this.originY = rect.centerY();
    }

    /** Outlined, the sticker shows its frame and icons and takes taps on the icons. */
    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public void setCenterIcon(Bitmap centerIcon) {
        this.centerIcon = centerIcon;
    }

    /**
     * Ignores rotation: only the axis-aligned bounds are tested, with all four edges included.
     */
    public boolean contains(float x, float y)
    {
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    public void draw(Canvas canvas) {
        // An invisible sticker draws nothing and leaves the canvas untouched.
        if (!this.visible) {
            return;
        }
        this.paint.setAlpha(this.alpha);
        // Both branches below end in a restore, so the rotation does not carry over to later
        // drawing on this canvas.
        canvas.save();
        final float centerX = (this.right + this.left) / 2.0f;
        final float centerY = (this.bottom + this.top) / 2.0f;
        if (this.bitmap == null) {
            canvas.restore();
        }
        else {
            // Bounds truncated to whole pixels, so 10.7 becomes 10; the full bitmap is scaled into
            // this rect.
            final Rect src = new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
            // Rotates about the bounds' centre: shift, turn, shift back. A rotation of 1.5708 rad
            // gives about 90 degrees, clockwise on screen.
            canvas.translate(centerX, centerY);
            canvas.rotate(this.rotation * 180.0f / 3.1415927f);
            canvas.translate(-centerX, -centerY);
            // Mirror the canvas rotation so the icon hit rects can be mapped to screen space
            this.matrix.reset();
            // Pre-operations apply to points in reverse call order, giving
            // translate(c)·rotate·translate(-c), the same transform the canvas now holds.
            this.matrix.preTranslate(centerX, centerY);
            this.matrix.preRotate(this.rotation * 180.0f / 3.1415927f);
            this.matrix.preTranslate(-centerX, -centerY);
            // The shadow is drawn first so the bitmap covers it; the layer blurs with radius 100
            // in opaque black (MEASURED_STATE_MASK is 0xFF000000), offset by shadowDx and
            // shadowDy.
            if (this.hasShadow) {
                final Paint shadowPaint = new Paint();
                shadowPaint.setShadowLayer(100.0f, (float) this.shadowDx, (float) this.shadowDy, ViewCompat.MEASURED_STATE_MASK);
                // A new shadow bitmap is built on every draw that has a shadow.
                canvas.drawBitmap(createShadow(), null, src, shadowPaint);
            }

            canvas.drawBitmap(this.bitmap, null, src, this.paint);
            // Frame and icons are drawn inside the rotation, so they turn with the sticker.
            if (this.outlined) {
                final Paint borderPaint = new Paint();
                borderPaint.setColor(this.borderColor);
                // Embossed stroke lit from direction (0, 1, 0.5), with ambient 0.8, specular 3 and
                // blur radius 3.
                borderPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0.0f, 1.0f, 0.5f}, 0.8f, 3.0f, 3.0f));
                borderPaint.setStrokeWidth((float) this.strokeWidth);
                borderPaint.setStyle(Paint.Style.STROKE);

                final Path borderPath = new Path();

                // Only mode 0 lays out the frame and the icons.
                if (this.mode == 0) {
                    // Bounds truncated, then pushed out by borderWidth; a left of 10.6 with
                    // borderWidth 5 gives 5.
                    final Rect borderRectF = new Rect((int) this.left - this.borderWidth, (int) this.top - this.borderWidth, (int) this.right + this.borderWidth, (int) this.bottom + this.borderWidth);
                    // Turning the frame off still leaves the icons drawn and hit-testable.
                    if (isShowFrame()) {
                        canvas.drawRect(borderRectF, borderPaint);
                    }
                    if (this.rightIcon != null) {
                        this.rightRect = null;
                        // Square centred on the frame's top-right corner, sized from the icon
                        // width only; half uses integer division, so a 41 px icon gives 20 and a
                        // 40 px square.
                        this.rightRect = new RectF((float) (borderRectF.right - this.rightIcon.getWidth() / 2), (float) (borderRectF.top - this.rightIcon.getWidth() / 2), (float) (borderRectF.right + this.rightIcon.getWidth() / 2), (float) (borderRectF.top + this.rightIcon.getWidth() / 2));
                        canvas.drawBitmap(this.rightIcon, null, this.rightRect, null);
                        // After rotation this becomes the axis-aligned box around the turned
                        // square, which is larger than the icon at angles other than multiples of
                        // 90 degrees.
                        this.matrix.mapRect(this.rightRect);
                    }

                    if (this.centerIcon != null) {
                        this.centerRect = null;
                        // Centred on the bounds' centre, using the icon's width and height; centre
                        // x 200 with width 40 gives 180 to 220.
                        this.centerRect = new RectF(this.getLeft() + (this.getRight() - this.getLeft()) / 2.0f - this.centerIcon.getWidth() / 2, this.getTop() + (this.getBottom() - this.getTop()) / 2.0f - this.centerIcon.getHeight() / 2, this.getLeft() + (this.getRight() - this.getLeft()) / 2.0f + this.centerIcon.getWidth() / 2, this.getTop() + (this.getBottom() - this.getTop()) / 2.0f + this.centerIcon.getHeight() / 2);
                        canvas.drawBitmap(this.centerIcon, null, this.centerRect, null);
                        this.matrix.mapRect(this.centerRect);
                    }

                    if (this.bottomLeftIcon != null) {
                        this.bottomLeftRect = null;
                        // Same square as the right icon, but on the frame's bottom-left corner.
                        this.bottomLeftRect = new RectF((float) (borderRectF.left - this.bottomLeftIcon.getWidth() / 2), (float) (borderRectF.bottom - this.bottomLeftIcon.getWidth() / 2), (float) (borderRectF.left + this.bottomLeftIcon.getWidth() / 2), (float) (borderRectF.bottom + this.bottomLeftIcon.getWidth() / 2));
                        canvas.drawBitmap(this.bottomLeftIcon, null, this.bottomLeftRect, null);
                        this.matrix.mapRect(this.bottomLeftRect);
                    }
                    if (this.bottomIcon != null) {
                        this.bottomRect = null;
                        // Horizontally centred, one icon height tall, running from half to one and
                        // a half heights below the centre; centre y 300 and height 40 give 320 to
                        // 360.
                        this.bottomRect = new RectF(this.getLeft() + (this.getRight() - this.getLeft()) / 2.0f - this.bottomIcon.getWidth() / 2, this.getTop() + (this.getBottom() - this.getTop()) / 2.0f + this.bottomIcon.getHeight() / 2, this.getLeft() + (this.getRight() - this.getLeft()) / 2.0f + this.bottomIcon.getWidth() / 2, this.getTop() + (this.getBottom() - this.getTop()) / 2.0f + this.bottomIcon.getHeight() * 1.5f);
                        canvas.drawBitmap(this.bottomIcon, null, this.bottomRect, null);
                        this.matrix.mapRect(this.bottomRect);
                    }
                }
                if (this.mode != 0) {
                    canvas.drawPath(borderPath, borderPaint);
                }
            }
            canvas.restore();
        }
    }

    // Builds a copy of the bitmap tinted black with the shadow alpha, used as the drop shadow
    public Bitmap createShadow()
    {
        final Rect src = new Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
        // Sized like the source bitmap, not the bounds; draw scales it into the bounds.
        Bitmap newBitmap = Bitmap.createBitmap((int) this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.save();

        canvas.drawBitmap(this.bitmap, 0, 0, null);
        Paint alphaPaint = new Paint();
        alphaPaint.setDither(true);
        alphaPaint.setAntiAlias(true);
        alphaPaint.setColor(ViewCompat.MEASURED_STATE_MASK);
        alphaPaint.setAlpha(this.shadowAlpha);
        // SRC_IN keeps the sticker's alpha and replaces its colour, giving a black silhouette at
        // shadowAlpha times each pixel's alpha; transparent pixels stay transparent.
        alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawPaint(alphaPaint);
        canvas.restore();
        return newBitmap;
    }

    public float getOriginX() {
        return this.originX;
    }

    public float getOriginY() {
        return this.originY;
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

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.right;
    }

    public float getTop() {
        return this.top;
    }

    public float getBottom() {
        return this.bottom;
    }

    public boolean isOutlined() {
        return this.outlined;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    /**
     * Position, scale and angle values, with flags saying which of them apply.
     */
    public static class StickerParams {
        float posX;
        float posY;
        float scale;
        float scaleX;
        float scaleY;
        boolean useScale;
        boolean useXY;
        boolean useAngle;
        float angle;

        public void set(float posX, float posY, boolean useScale, float scale, boolean useXY, float scaleX,
                        float scaleY, boolean useAngle, float angle) {
            this.posX = posX;
            this.posY = posY;
            this.useScale = useScale;
            // A zero scale is stored as 1 so it cannot collapse the sticker; 0 becomes 1, while
            // 0.5 or a negative value is kept.
            this.scale = scale == 0 ? 1f : scale;
            this.useXY = useXY;
            this.scaleX = scaleX == 0 ? 1f : scaleX;
            this.scaleY = scaleY == 0 ? 1f : scaleY;
            this.useAngle = useAngle;
            this.angle = angle;
        }
    }

    /**
     * True only after a draw has laid out the centre icon and the point, truncated to whole
     * pixels, falls in its mapped rect; left and top edges count, right and bottom do not.
     */
    public boolean isOnCenter(float x, float y)
    {
        if (this.centerRect != null) {
            if (this.centerRect.contains((int) x, (int) y)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Same test against the top-right icon rect from the latest draw.
     */
    public boolean isOnRight(float x, float y)
    {
        if (this.rightRect != null) {
            if (this.rightRect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test against the bottom-left icon rect from the latest draw.
     */
    public boolean isOnBottomLeft(float x, float y)
    {
        if (this.bottomLeftRect != null) {
            if (this.bottomLeftRect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }
}
