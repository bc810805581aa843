package com.km.cropperlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted inside the view with a crop window over it. The window is dragged by its
 * inside and resized by its corners, keeps a fixed aspect ratio when asked, and is drawn as a
 * rectangle or an oval. The window is kept in the picture's own pixels, so the crop is taken at
 * full resolution whatever the view's size.
 */
public class CropImageView extends View {

    /** Outline of the crop window, and of the cropped result. */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    /** How the picture is fitted in the view: whole and centred. */
    public enum ScaleMode {
        CENTER_INSIDE
    }

    /** When the thirds guidelines show: while the window is being touched. */
    public enum GuideMode {
        ON_TOUCH
    }

    /** Smallest crop window side, in picture pixels. */
    private static final float MIN_SIZE = 16f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float touchRadius;

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;

    /** The crop window in picture pixels. */
    private final RectF cropRect = new RectF();
    /** Picture to view mapping, and its inverse for touches. */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    /** Which part of the window a touch holds: -1 none, 0 inside (move), 1..4 corner TL TR BR BL. */
    private int touchTarget = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        dimPaint.setColor(0x99000000);
    }

    /** Shows a new picture; the window starts as large as the picture and ratio allow. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
        updateMatrix();
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** With a fixed ratio the window is reshaped to the ratio at once. */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) {
            fitRatioInCropRect();
        }
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return;
        }
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio) {
            fitRatioInCropRect();
        }
        invalidate();
    }

    /** Turns the picture clockwise; the window starts afresh on the turned picture. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    /**
     * The picture's pixels under the window at full resolution. For an oval window the corners
     * outside the oval are transparent.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height()));
        Bitmap rect = Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        if (cropShape != CropShape.OVAL) {
            return rect;
        }
        Bitmap oval = Bitmap.createBitmap(rect.getWidth(), rect.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, rect.getWidth(), rect.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(rect, 0, 0, paint);
        return oval;
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (fixedAspectRatio) {
            fitRatioInCropRect();
        }
    }

    /** Shrinks the window about its centre to the fixed ratio, as large as the picture allows. */
    private void fitRatioInCropRect() {
        if (bitmap == null) {
            return;
        }
        float ratio = aspectX / (float) aspectY;
        float w = cropRect.width(), h = cropRect.height();
        if (w / h > ratio) {
            w = h * ratio;
        } else {
            h = w / ratio;
        }
        float cx = cropRect.centerX(), cy = cropRect.centerY();
        cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        cropRect.offset(Math.max(0, -cropRect.left) - Math.max(0, cropRect.right - bitmap.getWidth()),
                Math.max(0, -cropRect.top) - Math.max(0, cropRect.bottom - bitmap.getHeight()));
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        RectF window = new RectF();
        imageMatrix.mapRect(window, cropRect);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);

        // Dim the picture outside the window.
        Path outside = new Path();
        outside.addRect(image, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CCW);
        } else {
            outside.addRect(window, Path.Direction.CCW);
        }
        outside.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(outside, dimPaint);

        if (touchTarget >= 0) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
                canvas.drawLine(window.left, y, window.right, y, guidePaint);
            }
        }
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = findTarget(event.getX(), event.getY());
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return touchTarget >= 0;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == 0) {
                    moveBy(p[0] - lastX, p[1] - lastY);
                } else if (touchTarget > 0) {
                    dragCorner(touchTarget, p[0], p[1]);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Corners win over the inside, so a small window can still be resized. */
    private int findTarget(float x, float y) {
        RectF window = new RectF();
        imageMatrix.mapRect(window, cropRect);
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i + 1;
            }
        }
        return window.contains(x, y) ? 0 : -1;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
        dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /** Moves one corner while the opposite corner stays put. */
    private void dragCorner(int corner, float x, float y) {
        float fixedX = (corner == 1 || corner == 4) ? cropRect.right : cropRect.left;
        float fixedY = (corner == 1 || corner == 2) ? cropRect.bottom : cropRect.top;
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        float w = Math.max(MIN_SIZE, Math.abs(x - fixedX));
        float h = Math.max(MIN_SIZE, Math.abs(y - fixedY));
        float maxW = (corner == 1 || corner == 4) ? fixedX : bitmap.getWidth() - fixedX;
        float maxH = (corner == 1 || corner == 2) ? fixedY : bitmap.getHeight() - fixedY;
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        float left = (corner == 1 || corner == 4) ? fixedX - w : fixedX;
        float top = (corner == 1 || corner == 2) ? fixedY - h : fixedY;
        cropRect.set(left, top, left + w, top + h);
    }
}
