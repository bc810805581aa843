/*
 * Renders one collage layer as a thumbnail. The scene is fitted into the view, and a tiled
 * transparency pattern fills the scene area under a rounded clip. The layer then draws itself in
 * scene coordinates through a scale-and-translate transform. Scene size and canvas bounds are read
 * from the shared CollageSession on every draw, so thumbnails follow the current collage. setItem
 * must run before the view draws while selected, because it creates the paint for the red
 * selection border. Touches are counted into single or double taps and reported to a
 * LayerActionListener.
 */
package com.km.cutpaste.crazaart.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.model.TextElement;
import com.km.cutpaste.crazaart.drawing.DrawingLayer;
import com.km.cutpaste.crazaart.layer.listener.LayerActionListener;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.utim.R;

public class CustomView extends View {
    /**
     * Number of ACTION_DOWN events since the last reset; the handler clears it 500 ms after the
     * first one, so taps further apart count as single taps.
     */
    private int tapCount;
    private LayerActionListener clickListener;
    // Resets the tap counter shortly after the first tap
    private Handler tapHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            tapCount = 0;
            return true;
        }
    });
    /**
     * Layer being previewed; onDraw only draws ImageElement, TextElement, DrawingLayer and
     * TextSticker2, so any other object leaves just the tiled pattern.
     */
    private Object layerItem;
    private boolean selected;
    private Paint strokePaint, textPaint, backgroundPaint;
    private BitmapDrawable tileDrawable;
    /**
     * When true, onDraw adds a dark strip with a "Background" label across the bottom of the
     * thumbnail.
     */
    private boolean showBackground;


    /**
     * Overloads View.setBackground with a boolean flag; it does not invalidate, so the change
     * shows on the next draw.
     */
    public void setBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public CustomView(Context context) {
        super(context);
        initPaints();
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        // With a software layer, the clipPath calls in onDraw are rendered in software rather than
        // by the hardware pipeline.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Guarded so that calling initPaints again reuses the decoded tile instead of decoding the
        // resource a second time.
        if (tileDrawable == null) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
            tileDrawable = new BitmapDrawable(getContext().getResources(), b);
            tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        // Initialize the text paint
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // Ten density-independent pixels; at density 2 the label text is 20 px.
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 10);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#a2000000"));
        // setAlpha replaces the alpha parsed from the colour string, leaving a black fill at 100
        // of 255.
        backgroundPaint.setAlpha(100);
        backgroundPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fit the scene by height first: the rectangle keeps the scene's width-to-height ratio and
        // spans the full canvas height, with sS as the matching scale.
        float sX = CollageSession.getInstance().getSceneWidth() / CollageSession.getInstance().getSceneHeight(),
                sS = canvas.getHeight() / CollageSession.getInstance().getSceneHeight();
        RectF dR = new RectF(0, 0, sX * canvas.getHeight(), canvas.getHeight());
        // If the height fit would overflow the canvas width, fit by width instead and take the
        // scale from the width.
        if (dR.width() > canvas.getWidth()) {
            float a = CollageSession.getInstance().getSceneHeight() / CollageSession.getInstance().getSceneWidth();
            dR = new RectF(0, 0, canvas.getWidth(), a * canvas.getWidth());
            sS = canvas.getWidth() / CollageSession.getInstance().getSceneWidth();

        }
        // Centre the fitted scene rectangle in the view.
        dR.offsetTo((float) (canvas.getWidth() / 2 - dR.centerX()), (float) (canvas.getHeight() / 2 - dR.centerY()));


        // The collage canvas bounds, scaled by the same factor and centred, define the visible
        // thumbnail area used for the tile, the clip, the label and the border.
        RectF itemRect = new RectF(0, 0, CollageSession.getInstance().getCanvasBounds().width(), CollageSession.getInstance().getCanvasBounds().height());

        Matrix m = new Matrix();
        m.postScale(sS, sS);
        m.mapRect(itemRect);
        itemRect.offsetTo((float) (canvas.getWidth() / 2 - itemRect.centerX()), (float) (canvas.getHeight() / 2 - itemRect.centerY()));
        // Draw placholder, border etc.
        canvas.save();
        Path clipPath = new Path();
        // Rounded corners of radius 10 px; the same path clips the label later.
        clipPath.addRoundRect(itemRect, 10, 10, Path.Direction.CW);
        canvas.clipPath(clipPath);
        tileDrawable.setBounds(new Rect((int) itemRect.left, (int) itemRect.top, (int) itemRect.right, (int) itemRect.bottom));
        tileDrawable.draw(canvas);

        // Scaling about dR's top-left and then translating by its offset sends scene point p to
        // dR.left plus sS times p, so layers draw in scene coordinates.
        canvas.scale(sS, sS, dR.left, dR.top);
        canvas.translate(dR.left, dR.top);

        if (layerItem != null) {
            if (layerItem instanceof ImageElement) {
                ((ImageElement) layerItem).draw(canvas);
            } else if (layerItem instanceof TextElement) {
                ((TextElement) layerItem).draw(canvas);
            } else if (layerItem instanceof DrawingLayer) {
                ((DrawingLayer) layerItem).draw(canvas);
            } else if (layerItem instanceof TextSticker2) {
                ((TextSticker2) layerItem).draw(canvas);
            }
        }
        // Restoring drops the clip and the transform, so the label and border are drawn in view
        // pixels.
        canvas.restore();
        if (showBackground) {
            canvas.save();
            canvas.clipPath(clipPath);
            String text = "Background";

            float textWidth = textPaint.measureText(text);
// Draw the background rectangle behind the text with transparency
            RectF bckRect = new RectF(itemRect.left, itemRect.bottom - textPaint.getTextSize() * 1.5f, itemRect.right, itemRect.bottom);
            canvas.drawRect(bckRect, backgroundPaint);
            canvas.drawText(text, (float) (itemRect.centerX() - textWidth / 2), itemRect.bottom - textPaint.getTextSize() / 2, textPaint);
            canvas.restore();
        }
        if (selected) {
            // Inset by half the stroke width so the whole stroke falls inside itemRect; at density
            // 2 the stroke is 6 px and the inset 3 px.
            itemRect.inset(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2);
            canvas.drawRoundRect(itemRect, 10, 10, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the gesture, so ACTION_UP arrives. A double tap fires
        // onSingleTap on the first up and onDoubleTap on the second.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (clickListener != null) {
                    // A third tap within the same 500 ms window also counts as a double tap, since
                    // only tapCount >= 2 is checked.
                    if (tapCount >= 2) {
                        clickListener.onDoubleTap();
                    } else {
                        clickListener.onSingleTap();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                if (tapCount == 0) {
                    // Only the first down of a sequence schedules the reset, so the window runs
                    // from the first tap, not the latest.
                    tapHandler.sendEmptyMessageDelayed(0, 500);
                }
                tapCount++;
            }
            break;
        }
        return true;
    }

    public void setItem(Object item) {
        this.layerItem = item;
        // strokePaint is created only here, so onDraw with selected true needs setItem to have run
        // first.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public void setLayerSelected(boolean selected) {
        this.selected = selected;
        // Invalidating redraws the view with or without the border; setItem itself does not
        // invalidate.
        invalidate();
    }

    public void setCustomClickListener(LayerActionListener listener) {
        this.clickListener = listener;
    }
}
