package com.km.cutpaste.camouflage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;
import com.km.cutpaste.stickerview.TextSticker;

import java.util.ArrayList;

/**
 * Handles image effects.Also entertains touch controls.

 */

public class CamouEffectView extends View implements StickerTouchHandler.StickerCallbacks{

    private static final String TAG = "CamouEffectView";
    public RectF backgroundRect = new RectF();
    /**
     * Within this class, only getBGOnScreenCanvas sets this. getImageObjectOnScreenCanvas crops
     * with it, so the background capture must run first.
     */
    public Rect cropRect;
    private Context context;
    private Rect backgroundDest = new Rect();
    private Bitmap backgroundBitmap;
    private Bitmap effectBitmap;
    private ArrayList<Object> images = new ArrayList<>();
    private StickerTouchHandler stickerView = new StickerTouchHandler(this);
    private StickerTouchHandler.TouchInfo touchInfo =
            new StickerTouchHandler.TouchInfo();
    private boolean selectionEnabled = false;
    /**
     * Bits read in getPositionAndScale: bit 1 turns on rotation and bit 2 turns on separate x/y
     * scaling. The value 1 gives rotation with uniform scale.
     */
    private int blendMode = 1;
    /**
     * The sticker alpha, 0 to 255, used only in the exported bitmap. While touching, stickers are
     * drawn at 255.
     */
    private int alphaValue = 127;
    private boolean saved =false;
    private boolean touching;
    private ScreenTouchListener screenTouchListener;
    public CamouEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }

    public CamouEffectView(Context context) {
        this(context, null);
        this.context=context;
        initView();
    }

    public CamouEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
        initView();
    }

    public void setEffectBitmap(Bitmap effectBitmap){
        this.effectBitmap=effectBitmap;
    }

    @SuppressLint("NewApi")
    void initView() {

    }

    /**
     * While a finger is down, this shows the plain background with the text stickers clipped to
     * it. Otherwise it shows only the effect bitmap in the same rectangle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touching){
            if (backgroundBitmap != null) {
                canvas.drawBitmap(backgroundBitmap, null, backgroundDest, null);
            }
            canvas.save();

            canvas.clipRect(backgroundDest);
            int size = images.size();
            for (int i = 0; i < size; i++) {

                // A failing sticker is logged and skipped so the rest of the frame still draws.
                try {
                    if (images.get(i) instanceof TextSticker) {

                        ((TextSticker) images.get(i)).setAlpha(255);
                        ((TextSticker) images.get(i)).draw(canvas);
                    }

                } catch (Exception e1) {
                    Log.v(TAG, "onDraw ", e1);
                    Crashlytics.logException(e1);
                }


            }
            canvas.restore();
        }

        else {
            if (effectBitmap != null) {

                canvas.drawBitmap(effectBitmap, null, backgroundDest, null);



            }

        }

    }
    public Bitmap getBitmap()
    {
        return backgroundBitmap;
    }
    public void setBitmap(Bitmap image) {



        if (image.getWidth() > image.getHeight()) {
            this.backgroundBitmap = image;

        } else {
            this.backgroundBitmap = image;

        }
        // Fits the image inside the view at its own aspect, centered. It fits to width first, then
        // to height if that is too tall. For an image of 2000x1000 in a view of 1080x1920: ratio
        // 2, height 540, top 690, dest (0,690,1080,1230). For 1000x2000 in 1080x1600: height 2160
        // exceeds 1600, so width is 800 and dest is (140,0,940,1600). Before layout the view is
        // 0x0 and dest comes out empty.
        float ratio = (image.getWidth() * 1.0f) / (image.getHeight()) * 1.0f;
        float height = (getWidth() * 1.0f) / ratio;
        float width = getWidth();
        RectF rect = new RectF();
        rect.top = (getHeight() - height) / 2;
        rect.bottom = (getHeight() - height) / 2;

        if (height > getHeight() * 1.0f) {
            height = getHeight();
            width = (getHeight() * 1.0f) * ratio;
            rect.left = (getWidth() - width) / 2;
            rect.right = (getWidth() - width) / 2;
            rect.top = 0;
            rect.bottom = 0;
        }
        backgroundDest = new Rect((int) rect.left, (int) (rect.top),
                (int) (width + rect.left), (int) (height + rect.top));
    }
    /**
     * Replaces every object with this single one.
     */
    public void setSingleImage(Object object) {
        images.clear();
        images.add(object);
    }

    public void applyEdit(Context context, RectF cropRect, boolean saved) {
        Resources campusResources = context.getResources();
        // Works on the last, topmost object and needs at least one. Only a TextSticker gets
        // loaded.
        int index = images.size() - 1;

        if (cropRect == null) {
            if (images.get(index) instanceof TextSticker) {
                ((TextSticker) images.get(index)).load(campusResources);
            }

        } else {

            if (images.get(index) instanceof TextSticker) {
                if (saved)
                    ((TextSticker) images.get(index)).load(campusResources, cropRect, saved);
                else
                    ((TextSticker) images.get(index)).load(campusResources, cropRect);

            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Down and up only switch between the plain and effect previews. Every event still goes on
        // to the sticker handler.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (screenTouchListener!= null)
                    screenTouchListener.onTouchStart();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (screenTouchListener!= null)
                    screenTouchListener.onTouchEnd();
                invalidate();
                break;
        }
        return stickerView.onTouchEvent(event);
    }

    @Override
    public void onItemPressed(Object action, StickerTouchHandler.TouchInfo touchInfo) {

    }

    @Override
    public void onItemReleased(Object action, StickerTouchHandler.TouchInfo touchInfo) {

    }

    @Override
    public Object findStickerAt(StickerTouchHandler.TouchInfo touchInfo) {
        float x = touchInfo.getX();
        float y = touchInfo.getY();
        // Searches from the end, so the topmost sticker, drawn last, wins a hit.
        for (int i = images.size() - 1; i >= 0; i--) {

            Object element = images.get(i);
            if (element instanceof TextSticker && ((TextSticker) element).containsPoint(x, y)) {
                return element;
            }

        }
        return null;
    }

    @Override
    public boolean setPositionAndScale(Object object, ImageSticker.StickerCallback callback, StickerTouchHandler.TouchInfo touchInfo) {
        boolean bool = false;
        this.touchInfo.set(touchInfo);
        if (object instanceof TextSticker) {
            bool = ((TextSticker) object).setPos(callback);
        }
        if (bool) {
            invalidate();
        }
        return bool;
    }

    @Override
    public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position) {
        if ((sticker instanceof TextSticker)) {
            TextSticker textSticker = (TextSticker) sticker;
            // mode bit 2 allows separate x/y scaling, bit 1 allows rotation
            position.set(textSticker.getCenterX(), textSticker.getCenterY(),
                    (this.blendMode & 0x2) == 0,
                    (textSticker.getScaleX() + textSticker.getScaleY()) / 2.0f,
                    (this.blendMode & 0x2) != 0, textSticker.getScaleX(), textSticker.getScaleY(),
                    (this.blendMode & 0x1) != 0, textSticker.getAngle());
        }
    }

    @Override
    public void bringToFront(Object object, StickerTouchHandler.TouchInfo touchInfo) {
        this.touchInfo.set(touchInfo);
        // Moving the object to the end draws it on top and makes it the first hit in
        // findStickerAt.
        if (object != null) {
            images.remove(object);
            images.add(object);
        }
        invalidate();
    }


    /**
     * Draws the stickers at alphaValue on a transparent view-sized bitmap, then crops to cropRect
     * from the last getBGOnScreenCanvas call.
     */
    public Bitmap getImageObjectOnScreenCanvas() {


        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int size = images.size();


        canvas.save();

        // Clipping is skipped when the rectangle is 10 px wide or less, for example the empty one
        // left before layout.
        if (backgroundDest!= null && backgroundDest.width()>10)
            canvas.clipRect(backgroundDest);

        for (int i = 0; i < size; i++) {

            try {
                if (images.get(i) instanceof TextSticker) {
                    ((TextSticker) images.get(i)).setAlpha(alphaValue);
                    ((TextSticker) images.get(i)).draw(canvas);
                }
            } catch (Exception e1) {
                Log.v(TAG, "getImageObjectOnScreenCanvas ", e1);
                Crashlytics.logException(e1);
            }


        }




        canvas.restore();

        Bitmap srcBmp = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        return srcBmp;


    }


    public void setAlphaValue(int alphaValue) {
        this.alphaValue = alphaValue;
    }
    public void setScreenTouchListener(ScreenTouchListener screenTouchListener) {
        this.screenTouchListener = screenTouchListener;
    }
    
    
    interface ScreenTouchListener {
        void onTouchEnd();

        void onTouchStart();
    }
    /**
     * Redraws the background with the same fit as setBitmap, records backgroundRect and cropRect,
     * and returns only that region. Without a background bitmap, cropRect keeps its earlier value
     * for the final crop, which is null on the first call.
     */
    public Bitmap getBGOnScreenCanvas() {


        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        canvas.save();


        if (backgroundBitmap != null) {
            float ratio = (backgroundBitmap.getWidth() * 1.0f) / (backgroundBitmap.getHeight()) * 1.0f;
            float height = (getWidth() * 1.0f) / ratio;
            float width = getWidth();

            backgroundRect = new RectF();
            backgroundRect.top = (getHeight() - height) / 2;
            backgroundRect.bottom = (getHeight() - height) / 2;

            if (height > getHeight() * 1.0f) {
                height = getHeight();
                width = (getHeight() * 1.0f) * ratio;
                backgroundRect.left = (getWidth() - width) / 2;
                backgroundRect.right = (getWidth() - width) / 2;
                backgroundRect.top = 0;
                backgroundRect.bottom = 0;
            }

            cropRect = new Rect((int) backgroundRect.left, (int) (backgroundRect.top),
                    (int) (width + backgroundRect.left), (int) (height + backgroundRect.top));

            if (cropRect != null && cropRect.width() > 10)
                canvas.clipRect(cropRect);

            canvas.drawBitmap(backgroundBitmap, null, cropRect, null);


        }

        canvas.restore();

        Bitmap srcBmp = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());


        return srcBmp;


    }

    public Rect getBackgroundDest() {
        return backgroundDest;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
