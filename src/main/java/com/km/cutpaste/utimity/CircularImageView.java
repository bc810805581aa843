/*
 * Image view that draws its drawable as a circle fitted to the smaller side of the canvas, with an
 * optional colored ring and drop shadow. Style attributes read in the constructor set border
 * width, color and shadow; onDraw turns the drawable into a bitmap on every draw and records
 * viewSize, which onMeasure falls back to when the parent sets no size limit.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.utim.R;

public class CircularImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Paint paint = new Paint();
    /**
     * Smaller of canvas width and height from the last draw with a bitmap; 0 before that.
     */
    private int viewSize;
    private int borderWidth;
    private Paint borderPaint;
    BitmapShader shader;
    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with the circularImageViewStyle theme attribute
        // as the default style.
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircularImageView, defStyle, 0);
        final boolean setCustomAttributes = a.getBoolean(R.styleable.CircularImageView_civ_border, true);
        if (setCustomAttributes) {
            // Default border is 4 dp rounded to pixels, e.g. density 2.0 gives 8.5 truncated to 8
            // px; civ_border defaults to true, so a white ring is drawn unless turned off.
            this.setBorderWidth(a.getDimensionPixelOffset(R.styleable.CircularImageView_civ_borderWidth,
                    (int) (getContext().getResources().getDisplayMetrics().density * 4.0f + 0.5f)));
            this.setBorderColor(a.getColor(R.styleable.CircularImageView_civ_borderColor, Color.WHITE));
        }
        final boolean hasBitmap = a.getBoolean(R.styleable.CircularImageView_civ_shadow, false);
        if (hasBitmap) {
            this.addShadow();
        }
        a.recycle();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.requestLayout();
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        this.invalidate();
    }

    public void addShadow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shadow layers on shapes render only in software on many versions, so the layer type
            // is switched first; the shadow sits on borderPaint, so it follows the border circle.
            this.setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        }
        int shadowRadius = 4, shadowXOffset = 0, shadowYOffset = 2;
        int shadowColor = Color.BLACK;
        borderPaint.setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, shadowColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so nothing is drawn when the drawable cannot be turned into
        // a bitmap.
        bitmap = drawableToBitmap(getDrawable());
        if (bitmap != null) {
            viewSize = canvas.getWidth();
            if (canvas.getHeight() < viewSize) {
                viewSize = canvas.getHeight();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The bitmap is stretched to a viewSize square, so non-square images change aspect
                // rather than being cropped.
                shader = new BitmapShader(
                        Bitmap.createScaledBitmap(bitmap, viewSize, viewSize, false),
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // Worked numbers: viewSize 100 and borderWidth 8 give circleCenter 42, so both
                // circles are centered at (50, 50); the border circle has radius 42 + 8 - 4 = 46
                // and the image circle 42 - 4 = 38, leaving an 8 px ring and a 4 px margin inside
                // the view.
                int circleCenter = (viewSize - (borderWidth * 2)) / 2;
                canvas.drawCircle(circleCenter + borderWidth, circleCenter
                                + borderWidth,
                        ((viewSize - (borderWidth * 2)) / 2) + borderWidth - 4.0f,
                        borderPaint);
                canvas.drawCircle(circleCenter + borderWidth, circleCenter
                                + borderWidth, ((viewSize - (borderWidth * 2)) / 2) - 4.0f,
                        paint);
            } else {
                // Older versions draw the bitmap at its own width squared from the origin, then
                // clip the canvas to a circle centered on the bitmap with radius half its smaller
                // side.
                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                                bitmap.getWidth(), false),
                        0, 0, null);
                Path path = new Path();
                path.addCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                        bitmap.getWidth() < bitmap.getHeight() ? bitmap
                                .getWidth() / 2 : bitmap.getHeight() / 2,
                        Path.Direction.CW);
                canvas.save();
                canvas.clipPath(path);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the full spec size; only an unconstrained spec uses
        // viewSize.
        if (specMode == MeasureSpec.EXACTLY) {
            // The parent has determined an exact size for the child.
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size.
            result = specSize;
        } else {
            // The parent has not imposed any constraint on the child.
            result = viewSize;
        }
        return result;
    }

    private int measureHeight(int measureSpecHeight) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be.
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size.
            result = specSize;
        } else {
            // No constraint: use the last drawn size.
            result = viewSize;
        }
        // Height is always two pixels more than the chosen size, e.g. an exact 200 px spec
        // measures 202 px tall.
        return (result + 2);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int intrinsicWidth = drawable.getIntrinsicWidth(), intrinsicHeight = drawable
                .getIntrinsicHeight();
        // A drawable with zero or negative intrinsic size cannot size a bitmap, so null is
        // returned and onDraw draws nothing.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
