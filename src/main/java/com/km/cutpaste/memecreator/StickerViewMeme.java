/*
 * Shows a meme editor: a background bitmap scaled to fit the view, with image and text stickers
 * drawn over it in list order, and top and bottom captions built as text stickers. Touches go to a
 * TouchController, which calls back through the TouchTarget methods to find the topmost item under
 * a point, raise it, read its transform into a TextRenderer and write the changed transform back.
 * Captions are rebuilt by layoutTexts when the image, texts, style or view size change, but only
 * once the view has a size and an image. Export draws the whole view into a new bitmap.
 */
package com.km.cutpaste.memecreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.crazaart.addText.touch.TextRenderer;
import com.km.cutpaste.utimity.SystemFonts;

import java.util.ArrayList;

/**
 * Items are held as plain Objects; only ImageSticker and TextSticker are drawn, hit-tested and
 * transformed, and any other type is stored but skipped.
 */
@SuppressLint("AppCompatCustomView")
public class StickerViewMeme extends View implements TouchController.TouchTarget {

    public Bitmap baseBitmap;
    /**
     * Draw and hit-test order: index 0 is drawn first and lies underneath, the last element is on
     * top. Holds both user stickers and the caption stickers also listed in captions.
     */
    private ArrayList<Object> items = new ArrayList();
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint maskPaint;
    private TouchController touchHandler = new TouchController(this);
    /**
     * Copy of the latest touch point handed in by selectItem and setItemTransform.
     */
    private TouchController.TouchPoint touchPoint = new TouchController.TouchPoint();
    private StickerActionListener actionListener;
    private boolean enabled = false;
    /**
     * Bit 1 turns rotation on, and bit 2 turns aspect on and relative off, in getItemTransform;
     * the default 1 gives rotation on, aspect off, relative on.
     */
    private int alignFlags = 1;
    private int screenWidth;
    private int strokeWidth = 5;
    private int strokeColor = Color.WHITE;
    private boolean saved;
    private Bitmap imageBitmap;
    private String topText = "";
    private String bottomText = "";
    /**
     * Caption layout style, 1 to 4 as handled by layoutTexts.
     */
    private int STYLE_INDEX = 1;
    /**
     * Where the background is drawn; set by each layoutTexts run, and by drawBackground only while
     * it is still null.
     */
    private RectF imageRect;
    /**
     * Caption stickers made by the last layoutTexts, also present in items, so the next layout can
     * remove exactly these.
     */
    private ArrayList<Object> captions = new ArrayList<>();
    private Context context;

    /**
     * Both shorter constructors chain down to this one and then call initPaints again themselves.
     */
    public StickerViewMeme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public void setSTYLE_INDEX(int STYLE_INDEX) {
        this.STYLE_INDEX = STYLE_INDEX;
        layoutTexts(imageBitmap, topText, bottomText, STYLE_INDEX);
    }

    public StickerViewMeme(Context context) {
        // Only the one-argument constructor paints a black background.
        this(context, null);

        setBackgroundColor(Color.BLACK);

        this.context = context;
        initPaints();
    }

    public StickerViewMeme(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        this.context = context;
        initPaints();
    }

    /**
     * Without an exact width the view asks for 300 px, capped by an AT_MOST limit, and without an
     * exact height it matches that width, so it defaults to a square: AT_MOST 1080 by AT_MOST 1920
     * measures as 300 by 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize;
        int widthSize;
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        if (wmode != MeasureSpec.EXACTLY) {
            if (wmode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(300, wsize);
            } else {
                widthSize = 300;
            }
        } else {
            widthSize = wsize;
        }

        if (hmode != MeasureSpec.EXACTLY) {
            if (hmode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(widthSize, hsize);
            } else {
                heightSize = widthSize;
            }
        } else {
            heightSize = hsize;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Builds the paints from the stroke fields and reads the screen width; needs context, which
     * every constructor sets before calling it.
     */
    @SuppressLint("NewApi")
    void initPaints() {

        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        // The software layer is requested only on API 11 and later, the first level where
        // setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Appends on top of the current stack without redrawing; captions are added through here as
     * well.
     */
    public void addItem(Object item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setOnActionListener(StickerActionListener listener) {
        actionListener = listener;
    }

    /**
     * Background first, then items from index 0 upward, so later items cover earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (imageBitmap != null) {
            drawBackground(canvas, imageBitmap);
        }

        final int itemCount = items.size();
        int i;
        for (i = 0; i < itemCount; i++) {
            if (items.get(i) instanceof ImageSticker) {
                ImageSticker s = (ImageSticker) (items.get(i));
                s.draw(canvas);
            } else if (items.get(i) instanceof TextSticker) {
                ((TextSticker) (items.get(i))).draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /**
     * Scans from the end of items so the topmost sticker under the point wins; returns null when
     * none contains it.
     */
    @Override
    public Object findItemAt(TouchController.TouchPoint touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();

        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ImageSticker) {
                ImageSticker s = (ImageSticker) item;

                if (s.containsPoint(x, y)) return item;

            } else if (item instanceof TextSticker) {
                TextSticker s = (TextSticker) item;
                if (s.containsPoint(x, y)) return item;
            }
        }

        return null;
    }

    /**
     * Moving the chosen item to the end makes it draw last and be found first by findItemAt; with
     * null it only records the point and redraws.
     */
    @Override
    public void selectItem(Object selectedObject, TouchController.TouchPoint touchPoint) {
        this.touchPoint.set(touchPoint);

        if (selectedObject != null) {
            items.remove(selectedObject);
            items.add(selectedObject);
        }

        invalidate();
    }

    /**
     * Both sticker types are read the same way. With alignFlags 1, relative is true, aspect false
     * and rotation true; the size value is the mean of the two scales, so scaleX 2 and scaleY 1
     * give 1.5.
     */
    @Override
    public void getItemTransform(Object selectedObject, TextRenderer renderer) {
        if (selectedObject instanceof ImageSticker) {
            ImageSticker item = (ImageSticker) selectedObject;
            boolean relative = (alignFlags & 2) == 0;
            float minTextSize = (item.getScaleX() + item.getScaleY()) / 2;
            boolean aspect = (alignFlags & 2) != 0;
            float scaleX = item.getScaleX();
            float scaleY = item.getScaleY();
            boolean rotation = (alignFlags & 1) != 0;
            float rotation1 = item.getRotation();

            renderer.set(item.getPosX(), item.getPosY(), relative, minTextSize,
                    aspect, scaleX, scaleY, rotation, rotation1);
        } else if (selectedObject instanceof TextSticker) {
            TextSticker item = (TextSticker) selectedObject;
            boolean relative = (alignFlags & 2) == 0;
            float minTextSize = (item.getScaleX() + item.getScaleY()) / 2;
            boolean aspect = (alignFlags & 2) != 0;
            float scaleX = item.getScaleX();
            float scaleY = item.getScaleY();
            boolean rotation = (alignFlags & 1) != 0;
            float rotation1 = item.getRotation();

            renderer.set(item.getPosX(), item.getPosY(), relative, minTextSize,
                    aspect, scaleX, scaleY, rotation, rotation1);
        }
    }

    /**
     * Redraws only when the sticker reports that it took the new transform, and passes that result
     * back to the controller.
     */
    @Override
    public boolean setItemTransform(Object selectedObject, TextRenderer renderer, TouchController.TouchPoint touchPoint) {
        this.touchPoint.set(touchPoint);

        boolean processed = false;
        if (selectedObject instanceof ImageSticker) {
            processed = ((ImageSticker) selectedObject).applySource(renderer);
        } else if (selectedObject instanceof TextSticker) {
            processed = ((TextSticker) selectedObject).applySource(renderer);
        }

        if (processed)
            invalidate();

        return processed;
    }

    public Bitmap getBitmap() {
        return baseBitmap;
    }

    public void setImage(Bitmap background, boolean pickMode) {

        this.imageBitmap = background;

        // Captions are rebuilt for the new image only when both texts are non-null; layoutTexts
        // still waits for a non-zero size.
        if (imageBitmap != null && topText != null && bottomText != null) {
            layoutTexts(imageBitmap, topText, bottomText, STYLE_INDEX);
        }

        invalidate();
    }


    /**
     * Returns the live list, not a copy, so a caller's changes affect drawing and hit tests.
     */
    public ArrayList<Object> getImages() {
        return items;
    }

    /**
     * Draws the full view, background included, into a new ARGB_8888 bitmap of the view's size;
     * the view must already be laid out, since createBitmap rejects a zero width or height.
     */
    public Bitmap getTextureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        this.draw(c);
        return bitmap;
    }

    /**
     * Only SelectableItem instances reach the listener, which must be set by then.
     */
    @Override
    public void onItemTapped(Object selectedObject, TouchController.TouchPoint touchPoint) {
        if (selectedObject instanceof SelectableItem) {
            actionListener.onItemTap((SelectableItem) selectedObject, touchPoint);
        }
    }

    /**
     * Changes only strokePaint and does not request a redraw.
     */
    public void setShareStickerColor(int color) {
        strokePaint.setColor(color);
    }

    /**
     * Checks ImageSticker edit and remove areas from the topmost down, edit before remove for each
     * sticker; the first hit goes to the listener and stops the scan. Text stickers are not
     * checked here. If nothing was hit and a listener exists, onEmptyTap receives the original
     * selection.
     */
    @Override
    public void onTapped(Object selectedObject, TouchController.TouchPoint touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();

        boolean tappedOnItem = false;

        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ImageSticker) {
                ImageSticker s = (ImageSticker) item;

                if (s.isInEditArea(x, y)) {
                    tappedOnItem = true;

                    actionListener.onItemEdit(item, true);

                    break;
                } else if (s.isInRemoveArea(x, y)) {
                    tappedOnItem = true;

                    actionListener.onItemRemove(item, true);

                    break;
                }
            }
        }

        if (!tappedOnItem && actionListener != null)
            actionListener.onEmptyTap(selectedObject, touchPoint);
    }

    /**
     * Captions depend on getWidth and getHeight, so each size change rebuilds them; this is also
     * where a layout skipped while the size was zero finally runs.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTexts(imageBitmap, topText, bottomText, STYLE_INDEX);
    }

    /**
     * Same rendering as getTextureBitmap, into a separate new bitmap.
     */
    public Bitmap getFinalBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        this.draw(c);
        return bitmap;
    }


    /**
     * Callbacks from touch handling; onTapped always passes true as the flag to onItemEdit and
     * onItemRemove.
     */
    public interface StickerActionListener {
        public void onItemTap(SelectableItem item, TouchController.TouchPoint touchPoint);
        public void onEmptyTap(Object selectedObject, TouchController.TouchPoint touchPoint);

        public void onItemEdit(Object item, boolean z);

        public void onItemRemove(Object item, boolean z);
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }


    /**
     * Either text may be null or empty; layoutTexts then just leaves that caption out.
     */
    public void setTexts(String top1, String bottom1) {
        this.topText = top1;
        this.bottomText = bottom1;
        layoutTexts(imageBitmap, topText, bottomText, STYLE_INDEX);
        invalidate();
    }

    /**
     * Stretches the whole bitmap into imageRect. The full-view fit computed here is used only
     * until imageRect has a value, which layoutTexts normally sets to the style's rect.
     */
    private void drawBackground(Canvas canvas, Bitmap imageBitmap) {

        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        RectF bounds = new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());

        RectF imageRect = fitRect(bounds, dst);

        if (this.imageRect == null) {
            this.imageRect = imageRect;
        }


        canvas.drawBitmap(imageBitmap, null, this.imageRect, null);
    }


    private void layoutTexts(Bitmap imageBitmap, String topText, String bottomText, int STYLE_INDEX) {
        // This runs from setters that may fire before a background is set. Sizes come from
        // getWidth and getHeight, so a call before layout is skipped and redone on size change.
        if (imageBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF target;
        RectF bounds = new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());

        int strokeColor = Color.WHITE;
        int fillColor = Color.BLACK;

        // Default fit over the whole view; a style from 1 to 4 replaces it below, and any other
        // index keeps it along with the white and black colours.
        target = new RectF(0, 0, getWidth(), getHeight());
        RectF image = fitRect(bounds, target);
        RectF topRect = null, bottomRect = null;
        // Styles 1 and 2 put the captions inside the image, styles 3 and 4 put the bottom caption below it
        switch (STYLE_INDEX) {
            // Example for a 1000 by 1000 view and a 400 by 200 image: fitted into 0,0 to 1000,900
            // the image spans 0,200 to 1000,700, giving caption bands 200 to 260 and 640 to 700. A
            // fill colour of 0 is fully transparent.
            case 1:
                strokeColor = Color.WHITE;
                fillColor = 0;
                target = new RectF(0, 0, getWidth(), getHeight() * 0.9f);
                image = fitRect(bounds, target);
                topRect = new RectF(image.left, image.top, image.right, image.top + image.height() * 0.12f);
                bottomRect = new RectF(image.left, image.bottom - image.height() * 0.12f, image.right, image.bottom);

                break;
            case 2:
                // Same geometry as style 1, with black text instead of white.
                strokeColor = Color.BLACK;
                fillColor = 0;
                target = new RectF(0, 0, getWidth(), getHeight() * 0.9f);
                image = fitRect(bounds, target);
                topRect = new RectF(image.left, image.top, image.right, image.top + image.height() * 0.12f);
                bottomRect = new RectF(image.left, image.bottom - image.height() * 0.12f, image.right, image.bottom);

                break;
            // Same view and image: the fit box 0,120 to 1000,900 centres the image at 260 to 760,
            // so the top band is 260 to 320 and the bottom band 760 to 820, under the image.
            case 3:
                strokeColor = Color.BLACK;
                fillColor = Color.WHITE;
                target = new RectF(0, getHeight() * 0.12f, getWidth(), getHeight() * 0.9f);
                image = fitRect(bounds, target);
                topRect = new RectF(image.left, image.top, image.right, image.top + image.height() * 0.12f);
                bottomRect = new RectF(image.left, image.bottom, image.right, image.bottom + image.height() * 0.12f);
                break;
            case 4:
                // Same geometry as style 3 with the text and fill colours swapped.
                strokeColor = Color.WHITE;
                fillColor = Color.BLACK;
                target = new RectF(0, getHeight() * 0.12f, getWidth(), getHeight() * 0.9f);
                image = fitRect(bounds, target);
                topRect = new RectF(image.left, image.top, image.right, image.top + image.height() * 0.12f);
                bottomRect = new RectF(image.left, image.bottom, image.right, image.bottom + image.height() * 0.12f);

                break;
        }

        // Stored so drawBackground draws the image in the same rect the bands were cut from.
        imageRect = image;

        // Only the captions from the previous layout are dropped; stickers added with addItem stay.
        items.removeAll(captions);
        captions.clear();

        // The top caption is built first, so the bottom one lands later in items and draws above
        // it where they overlap.
        if (topText != null && topText.length() > 0) {
            drawTextLine(topText, topRect, strokeColor, fillColor, true);
        }

        if (bottomText != null && bottomText.length() > 0)
            drawTextLine(bottomText, bottomRect, strokeColor, fillColor, false);
        invalidate();

    }

    /**
     * Text width grows about linearly with size, so the text is measured at size 10 and scaled: a
     * string 40 px wide at size 10 with targetWidth 800 gives 200. Leaves the paint at size 10.
     * Zero-width bounds make the float division return infinity, and callers pass only non-empty
     * text.
     */
    public float measureTextSize(Paint paint, float targetWidth, String text) {
        float scalef = getResources().getDisplayMetrics().density;

        paint.setTextSize(10.0f);

        // Now ask the paint for the bounding rectangle if we draw this string
        // of text
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Now calculate how big our text size has to be
        float desiredTextSize = (10.0f * targetWidth) / bounds.width();

        return desiredTextSize;
    }


    /**
     * Builds one caption sticker: picks a size, measures the wrapped height, grows the band to
     * fit, and registers the sticker in both items and captions. The band rect passed in is
     * changed in place.
     */
    private void drawTextLine(String topText, RectF target, int strokeColor, int fillColor, boolean top) {
        float scalef = getResources().getDisplayMetrics().density;

        float targetWidth = getWidth() * 0.8f;

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        Typeface typeface = SystemFonts.loadTypeface(context, "fonts/Oswald-Bold.ttf");

        paint.setTypeface(typeface);
        // Size at which the whole caption would span 80% of the view width on one line.
        float desiredTextSize = measureTextSize(paint, targetWidth, topText);

        // Cap at one tenth of the size at which a single A spans that width. With a 1000 px view,
        // an A 7 px wide at size 10 gives 10*800/7, about 1143, so the cap is about 114; short
        // captions stop there, long ones stay smaller.
        float one = measureTextSize(paint, targetWidth, "A") / 10;
        if (desiredTextSize > one)
            desiredTextSize = one;

        // Set the paint for that size
        int scaledTextSize = (int) desiredTextSize;
        paint.setTextSize(scaledTextSize);

        TextPaint stroke = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        if (strokeColor == Color.BLACK)
            stroke.setColor(Color.WHITE);
        else {
            stroke.setColor(Color.BLACK);
        }
        stroke.setStrokeWidth(5);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setTypeface(SystemFonts.loadTypeface(context, "fonts/Oswald-Bold.ttf"));
        stroke.setTextSize(scaledTextSize);
        // Wrap width is the band width less 10 px; the centred layout here only serves to measure
        // the wrapped text height.
        int o = (int) (target.width() - 10);
        StaticLayout sl = new StaticLayout(topText, paint, o, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        StaticLayout stroke_sl = new StaticLayout(topText, stroke, o, Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
        int height = sl.getHeight();
        // A caption taller than its band widens the band away from the image edge it sits on: top
        // bands grow down, bottom bands grow up. Layout height 90 in a 60 px band gives diff 30,
        // so a bottom band 640 to 700 becomes 610 to 700.
        if (height > target.height()) {
            float diff = height - target.height();
            if (top)
                target.set(target.left, target.top, target.right, target.bottom + diff);
            else
                target.set(target.left, target.top - diff, target.right, target.bottom);
        }
        TextSticker sticker = new TextSticker(topText, "fonts/Oswald-Bold.ttf", desiredTextSize, strokeColor, fillColor, getResources(), getContext());
        addItem(sticker);
        // Recorded here so the next layoutTexts removes this sticker before adding new ones.
        captions.add(sticker);

        // Places the text into the final, possibly enlarged band.
        sticker.updateLayout(getResources(), target);

    }

    // Scales source to fit inside target keeping its aspect ratio, centred in target
    private RectF fitRect(RectF source, RectF target) {
        RectF rect = null;
        if (source != null) {
            // Fits to width first and falls back to height if that is too tall: a 200 by 400
            // source in a 1000 by 900 target would be 2000 high, so it becomes 450 by 900.
            float r = source.height() / source.width();

            float wx = target.width();
            float hx = wx * r;

            if (hx > target.height()) {
                r = source.width() / source.height();
                hx = target.height();
                wx = hx * r;
            }

            rect = new RectF(0, 0, wx, hx);
            // The rect starts at the origin, so shifting it by the centre difference centres it:
            // the 450-wide rect gets left 500 - 225 = 275. A null source returns null.
            float dx = target.centerX() - rect.centerX();
            float dy = target.centerY() - rect.centerY();
            rect.offsetTo(dx, dy);
        }
        return rect;
    }


}
