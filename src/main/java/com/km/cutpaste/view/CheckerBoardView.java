package com.km.cutpaste.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for cut results: behind the image it paints either a plain colour or, for images with
 * transparent parts, a grey-and-white checkerboard that shows where the cut is see-through.
 */
public class CheckerBoardView extends AppCompatImageView {
    /**
     * Plain colour behind the image.
     */
    private static final int MODE_COLOR = 1;
    /**
     * Checkerboard behind the image.
     */
    private static final int MODE_CHECKER = 2;
    private static final int CELL_DP = 8;

    private int mode = MODE_COLOR;
    private final Paint backgroundPaint = new Paint();
    private final Paint checkerPaint = new Paint();

    public CheckerBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.WHITE);
        int cell = Math.max(1, Math.round(CELL_DP * context.getResources().getDisplayMetrics().density));
        Bitmap tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(Color.WHITE);
        Paint grey = new Paint();
        grey.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, cell, cell, grey);
        canvas.drawRect(cell, cell, cell * 2, cell * 2, grey);
        checkerPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    /**
     * @param mode  1 for a plain background of the given colour (-1 is white), 2 for the
     *              checkerboard
     * @param color background colour for mode 1
     */
    public void setMode(int mode, int color) {
        this.mode = mode;
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == MODE_CHECKER) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), checkerPaint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
        super.onDraw(canvas);
    }
}
