/*
 * Displays a photo scaled to fit the view and lets the user mark a region of it to cut out. The
 * region is either traced with a finger in smart cut and free form, or given by a preset shape
 * such as a heart, star or circle that can be moved, resized and rotated. onTouchEvent routes
 * input by cutMode: traced strokes go through startStroke, continueStroke and endStroke, which
 * closes the outline itself through commitSelection, while shape modes hit-test the crop box and
 * drag it through applyHandleDrag. onDraw refits the photo into clippingRect every frame, rebuilds
 * the shape outline from cropRect, and draws the stroke, crop handles, a magnifier and the image
 * and text stickers clipped to the photo. commitSelection hands the finished path to the Listener,
 * and the StickerTouchHandler callbacks find, transform and restack stickers in the shared list.
 */
package com.km.cutpaste.cut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.collage.CutPhotoFragment.CutMode;
import com.km.cutpaste.gesture.RotationGestureDetector;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.ImageSticker.StickerCallback;
import com.km.cutpaste.stickerview.StickerTouchHandler;
import com.km.cutpaste.stickerview.StickerTouchHandler.TouchInfo;
import com.km.cutpaste.stickerview.TextSticker;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.svg.ShapeCache;
import com.km.cutpaste.svg.ShapeLoader;
import com.km.cutpaste.svg.SvgShape;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to StickerTouchHandler as the sticker callbacks and to RotationGestureDetector,
 * whose rotation turns the preset shapes.
 */
public class CutPhotoView extends View implements RotationGestureDetector.OnRotationListener, StickerTouchHandler.StickerCallbacks {

	private static final String logTag = CutPhotoView.class.getSimpleName();

	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Although this is a RectF, top and bottom both hold the vertical letterbox offset and left
	 * and right both hold the horizontal one, because onDraw and the two getViewSize methods write
	 * it that way.
	 */
	public RectF imageRect = new RectF();
	/**
	 * Screen area the photo is drawn into. It is null until setPhoto or onDraw runs with a photo,
	 * and the traced-stroke branch of onTouchEvent ignores touches while it is null.
	 */
	public Rect clippingRect;
	
	/**
	 * Latest touch position in view pixels, truncated to int; getExactTouchPoint converts it to
	 * photo pixels for the loupe.
	 */
	private int touchX;
	private int touchY;

	/**
	 * Offscreen square where the magnifier is built each frame before drawLoupe copies it onto the
	 * view canvas.
	 */
	private Bitmap loupeBitmap;
	private Rect loupeRect;
	
	private Paint strokePaint = new Paint();
	private Paint fillPaint;

	/**
	 * Holds ImageSticker, TextSticker and TextSticker2 objects. Within each draw pass, later
	 * entries are drawn over earlier ones and are found first by findStickerAt.
	 */
	private ArrayList<Object> stickers = new ArrayList<Object>();
	private StickerTouchHandler stickerView = new StickerTouchHandler(this);

	/**
	 * Latest touch state, copied in by the sticker callbacks and read by drawTouchPoints.
	 */
	private TouchInfo touchInfo = new TouchInfo();
	
	private boolean showTouchPoints = false;
	
	/**
	 * getPositionAndScale reads these bits: bit 2 picks between its third and fifth boolean
	 * arguments and bit 1 sets the eighth. With the value 1, the third and eighth arguments are
	 * true and the fifth is false.
	 */
	private int flags = 1;

	private Paint touchPaint = new Paint();

	private Bitmap photo;

	/**
	 * Integer copies of every traced vertex, starting with the touch-down point, passed to the
	 * listener together with the path.
	 */
	private List<Point> points = new ArrayList<Point>();

	/**
	 * Current selection outline in view coordinates. It holds the traced stroke, or in shape modes
	 * the unrotated shape that buildEdgePath rebuilds from cropRect on every draw.
	 */
	private Path edgePath;

	/**
	 * The stroke scaled into loupe coordinates, so that drawLoupe can draw it inside the
	 * magnifier.
	 */
	private Path loupePath;
	
	/**
	 * Last accepted stroke vertex, copied by endStroke for the auto-close test.
	 */
	PointF lastPoint = new PointF();
	
	/**
	 * Point that commitSelection draws the outline back to: the first stroke point, or in shape
	 * modes the crop box centre.
	 */
	PointF startPoint = new PointF();
	
    /**
     * Box that the preset shape is fitted to and rotated about. In traced modes commitSelection
     * fills it with the outline's bounds.
     */
    private RectF cropRect = new RectF();;
    /**
     * init sets this to 1 and nothing else in this class assigns it, so aspect-locked resizes
     * change width and height by equal amounts and the minimum height stays 25.
     */
    private float aspectRatio;
    private boolean keepAspect;

    private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable moveHandle;
	
	/**
	 * Move while the inside of the crop box is dragged, Grow while an edge is dragged, None after
	 * release.
	 */
	public enum TouchMode { None, Move, Grow };
	/**
	 * hitTest result from the latest shape-mode touch-down, reused by every move until the next
	 * down.
	 */
	private int activeHandle;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Holds a TouchMode value, or null before the first shape-mode touch-down; onDraw shows the
     * handles only for Move and Grow.
     */
    private Object touchMode;
	/**
	 * Set while a traced stroke is in progress and magnification is enabled in preferences;
	 * cleared when the stroke ends or the finger leaves the photo.
	 */
	private boolean showLoupe;
    
    private int reservedIntA = 0;
    private int reservedIntB = 0;
    private int reservedIntC = 0;
    private int reservedIntD = 0;
	private boolean loupeOnTop = true;
	
	private Bitmap glassBitmap;
	private Rect sourceRect;
	private Rect loupeSrcRect;
	private Canvas loupeCanvas;
	/**
	 * Touch position in photo bitmap pixels, set by getExactTouchPoint.
	 */
	private float loupeTouchX;
	private float loupeTouchY;
	/**
	 * Photo bitmap pixels per view pixel, used both to sample the photo and to scale the loupe
	 * stroke.
	 */
	private float loupeZoom;
	private Paint xferPaint;

	/**
	 * 30 dp converted to pixels and truncated, for example 90 at density 3; setCutMode replaces it
	 * for each mode.
	 */
	public float strokeWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
	
	/**
	 * Yellow at alpha 153 of 255, about 60 percent opaque, used for the smart cut stroke.
	 */
	public final int highlightColor = Color.argb(153, 255, 255, 0);
	public final int goodColor = Color.argb(178, 0, 200, 0);
	public final int badColor = Color.argb(178, 200, 0, 0);

	private int drawColorValue = 0;

	private CutMode cutMode;

	private boolean editMode;

	private RotationGestureDetector rotationDetector;
	/**
	 * Rotation of the gesture in progress. baseRotation holds the sum of finished gestures, and
	 * their total turns the shape outline about the cropRect centre.
	 */
	private float rotationDelta;
	private float baseRotation;
	/**
	 * Rebuilt on each shape-mode touch-down so the touch can be mapped back into the unrotated
	 * frame of cropRect for hit testing.
	 */
	private Matrix rotateMatrix;
	private Matrix inverseMatrix;

	private Context context;

	/**
	 * Told when a touch starts and stops, in every cut mode.
	 */
	private CutPhotoCallback cutListener;

	private int activePointerId;

	/**
	 * Colour of the disc drawn behind the loupe bitmap as its frame.
	 */
	private static final int frameColor = Color.parseColor("#37343b");
	
	/**
	 * When false, commitSelection still closes the outline but reports nothing and shows no
	 * message.
	 */
	private boolean cutEnabledFlag = true;
	public void setOnActionListener(Listener listener){
		this.listener = listener;
	}

	private Listener listener;
	
	/**
	 * onSelectionComplete receives the bounds of the committed path, the path and the traced
	 * points. onItemChanged is forwarded from onItemPressed when a sticker is pressed.
	 */
	public static interface Listener {
		public void onSelectionComplete(RectF boundingRect, Path path, List<Point> points);
		public void onItemChanged(Object object, TouchInfo info);
	}
	
	public CutPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CutPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}

	public CutPhotoView(Context context) {
		this(context, null);
		this.setBackgroundColor(Color.BLACK);
		this.context = context;
		init();
	}

	/**
	 * Sizes the loupe from the screen width: a 1080 px screen gives a 720 px square, the width
	 * divided by 1.5, with a matching bitmap and canvas. It also loads the handle drawables,
	 * starts in SMART_CUT mode, and sets up a round-capped stroke paint with the 30 dp width and
	 * the highlight colour.
	 */
	private void init() {
		
		// The auto-close distance used by endStroke is set equal to the stroke width, 90 px at
		// density 3.
		EditorConfig.thresholdPx = (int) strokeWidth;
		
		drawColorValue = highlightColor;
		
		screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLACK);
		
		glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	      }
		sourceRect = new Rect();
		
		loupeRect = new Rect(0, 0, (int) (screenWidth / 1.5f), (int) (screenWidth / 1.5f));
		loupeSrcRect = new Rect(0, 0, loupeRect.width(), loupeRect.height());
		
		loupeBitmap = Bitmap.createBitmap(loupeRect.width(), loupeRect.height(), Config.ARGB_8888);
		loupeCanvas = new Canvas(loupeBitmap);
		
		final Resources resources = context.getResources();
        widthHandle = resources.getDrawable(R.drawable.camera_crop_width);
        heightHandle = resources.getDrawable(R.drawable.camera_crop_height);
        moveHandle = resources.getDrawable(R.drawable.move_icon);
        
        aspectRatio = 1;
        keepAspect = false;
        
        cutMode = CutMode.SMART_CUT;
        
		edgePath = new Path();
		loupePath = new Path();
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColorValue);
		xferPaint = new Paint();
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
 		rotationDetector = new RotationGestureDetector(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(photo != null) {
			// Fits the photo by width first and falls back to height. A 4000x3000 photo in a
			// 1080x1920 view gives w 1080 and h 810, offset (1920-810)/2 = 555, so clippingRect is
			// (0,555,1080,1365). A 3000x6000 photo would need h 2160, which is more than 1920, so
			// h becomes 1920, w 960 and the left offset 60.
			float photoAspect = ((photo.getWidth() * 1f) / (photo.getHeight() * 1f));

			float w = getWidth();
			float h = getWidth() * 1f / photoAspect;

			imageRect.top = (getHeight() - h) / 2f;
			imageRect.bottom = (getHeight() - h) / 2f;
			imageRect.left = 0f;
			imageRect.right = 0f;
			
			if (h > getHeight() * 1f) {
				h = getHeight();
				w = getHeight() * 1f * photoAspect;

				imageRect.left = (getWidth() - w) / 2f;
				imageRect.right= (getWidth() - w) / 2f;

				imageRect.top = 0f;
				imageRect.bottom= 0f;
			}

			// Rebuilt every frame, so the touch tests in onTouchEvent always see the rect of the
			// last drawn frame.
			clippingRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (w + imageRect.left), (int) (h + imageRect.top));
			
			canvas.drawBitmap(photo, null, clippingRect , null);

			touchPaint.setColor(Color.BLUE);

		}
		
		// In traced modes buildEdgePath leaves edgePath as it is, because only the shape branches
		// reset it or add to it. In shape modes the canvas is turned about the box centre, so the
		// unrotated path and handles appear rotated.
		if (this.isEditMode()) {
			
				buildEdgePath();

				if (edgePath != null) {
				    canvas.save();
                    if (cutMode != CutMode.FREE_FORM && cutMode != CutMode.SMART_CUT) {
                        canvas.rotate(baseRotation + rotationDelta, cropRect.left + cropRect.width() / 2, cropRect.top + cropRect.height() / 2);
                    }
					canvas.drawPath(edgePath, strokePaint);
                    canvas.restore();
				}

				// getExactTouchPoint must run first so that drawLoupe samples the photo at the
				// current touch.
				if (showLoupe) {
					getExactTouchPoint();
					drawLoupe(canvas);
				}
			
				if (touchMode == TouchMode.Grow || touchMode == TouchMode.Move) {
            
	            // The edges are moved 1 px outward, with 3 more px at the top and 2 more at the
	            // bottom, before the handles are placed on them.
	            int l = (int) (cropRect.left + 1 + 0f);
	            int t = (int) (cropRect.top + 1 + 3f);
	            int r = (int) (cropRect.right + 1 + 0f);
	            int b = (int) (cropRect.bottom + 1 + 2f);
	
	            // Each handle is centred on its anchor point, so half its intrinsic size is
	            // subtracted and added to get its bounds.
	            int widthWidth = widthHandle.getIntrinsicWidth() / 2;
	            int widthHeight = widthHandle.getIntrinsicHeight() / 2;
	            int heightHeight = heightHandle.getIntrinsicHeight() / 2;
	            int heightWidth = heightHandle.getIntrinsicWidth() / 2;
	
	            int centerX = (int) (cropRect.left + (cropRect.right - cropRect.left) / 2f);
	            int centerY = (int) (cropRect.top + (cropRect.bottom - cropRect.top) / 2f);
	            
	            canvas.save();
	            if (cutMode != CutMode.FREE_FORM && cutMode != CutMode.SMART_CUT) {
	                canvas.rotate(baseRotation + rotationDelta, cropRect.left + cropRect.width() / 2, cropRect.top + cropRect.height() / 2);
	            }
	            
	            // The move icon appears only while the inside of the box is dragged, and it reuses
	            // the width handle's half size.
	            if (touchMode == TouchMode.Move) {
	            	moveHandle.setBounds(centerX - widthWidth, centerY - widthHeight, centerX + widthWidth, centerY + widthHeight);
	            	moveHandle.draw(canvas);
	            }
	
	            widthHandle.setBounds(l - widthWidth, centerY - widthHeight, l + widthWidth, centerY + widthHeight);
	            widthHandle.draw(canvas);
	            widthHandle.setBounds(r - widthWidth, centerY - widthHeight, r + widthWidth, centerY + widthHeight);
	            widthHandle.draw(canvas);
	
	            heightHandle.setBounds(centerX - heightWidth, t - heightHeight, centerX + heightWidth, t + heightHeight);
	            heightHandle.draw(canvas);
	            heightHandle.setBounds(centerX - heightWidth, b - heightHeight, centerX + heightWidth, b + heightHeight);
	            heightHandle.draw(canvas);
	
	            canvas.restore();
            }
		}
		
		// Stickers are clipped to the photo only when clippingRect is wider than 10 px. All image
		// stickers are drawn in a first pass and all text stickers in a second, so text always
		// sits above images whatever the list order.
		int n = stickers.size();
		 canvas.save();
		 if(clippingRect != null && clippingRect.width() > 10)
		 canvas.clipRect(clippingRect);
		 
		for(int i=0; i<n; i++){
			// A failing image sticker is logged, reported to Crashlytics and skipped, so the rest
			// of the frame still draws.
			try {
				if(stickers.get(i) instanceof ImageSticker)
				((ImageSticker)stickers.get(i)).draw(canvas);
			} catch (Exception e) {
			    Log.v(logTag, "Drawing failed", e);
			    Crashlytics.logException(e);
			}
		}	
		
		for(int i=0; i<n; i++){
			if(stickers.get(i) instanceof TextSticker2)
			((TextSticker2)stickers.get(i)).draw(canvas);
			else if(stickers.get(i) instanceof TextSticker)
				((TextSticker)stickers.get(i)).draw(canvas);
		}	
	    canvas.restore();

		if(showTouchPoints)
			drawTouchPoints(canvas);
	}
	
	// Draws a magnifier showing the photo and the stroke around the touch point.
	public void drawLoupe(Canvas canvas) {
		
		// loupeRect starts at the origin, so the first draw moves it to the top-right corner with
		// a 20 px margin.
		if (loupeRect.left == 0)
			loupeRect.offsetTo((canvas.getWidth() - (loupeRect.width() + 20)), 20);
		
		// Trace with a 1920 px view and the 720 px loupe at 20..740: 960 is not below 740 but is
		// above 20, so loupeOnTop becomes false and a touch inside the loupe moves it to
		// 1180..1900. On the next frame 960 is below 1900, so loupeOnTop turns true and a touch
		// inside moves it back to the top.
		if ((getHeight() / 2) < loupeRect.bottom) {
			loupeOnTop = true;
		} else if ((getHeight() / 2) > loupeRect.top) {
			loupeOnTop = false;
		}
		
		if (loupeRect.contains((int) (touchX), (int) (touchY)) && !loupeOnTop)
			loupeRect.offsetTo((canvas.getWidth() - (loupeRect.width() + 20)), (canvas.getHeight() - (loupeRect.height() + 20)));
		if (loupeRect.contains((int) (touchX), (int) (touchY)) && loupeOnTop)
			loupeRect.offsetTo((canvas.getWidth() -(loupeRect.width() + 20 )), 20);

		// The source square spans half the loupe width times loupeZoom in bitmap pixels. With a
		// 720 loupe and loupeZoom 3.7, w is 180*3.7 = 666 and the square is about 1333 wide.
		int w = (int) ((loupeRect.width() / 4) * loupeZoom);
		
		sourceRect = new Rect((int) loupeTouchX - w, (int) loupeTouchY - w, (int) loupeTouchX + w, (int) loupeTouchY + w);
		
		// Loupe pixels per bitmap pixel. That gives 720/1333, about 0.54, which is twice the 0.27
		// at which the view shows the photo, so the loupe magnifies by 2.
		float zoom = (loupeRect.width() - (0)) / (float) sourceRect.width();

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Clears the offscreen bitmap and draws an opaque disc; SRC_IN then keeps the photo only
		// inside that disc.
		loupeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		loupeCanvas.drawCircle(loupeSrcRect.centerX(), loupeSrcRect.centerY(), loupeSrcRect.width() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		loupeCanvas.drawBitmap(photo, sourceRect, loupeSrcRect, paint);
		
		Paint pathPaint = new Paint(strokePaint);
		// Scaled so the stroke matches the magnified photo: strokeWidth times loupeZoom times zoom
		// is twice its on-screen width.
		pathPaint.setStrokeWidth(strokeWidth * loupeZoom * zoom);
		
		pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		// loupePath keeps every point of the stroke in loupe scale, so the magnifier shows the
		// stroke's history around the finger and not only its newest point.
		float px = loupeTouchX * zoom;
		float py = loupeTouchY * zoom;
		
		if (loupePath.isEmpty()) {
			loupePath.moveTo(px, py);
		} else {
			loupePath.lineTo(px, py);
		}
		// The path is shifted so the current point lands at the loupe centre, drawn, then shifted
		// back, which leaves it in loupe-scale coordinates for the next frame.
		loupePath.offset(-px, -py);
		loupePath.offset(loupeRect.width() / 2, loupeRect.width() / 2);
		loupeCanvas.drawPath(loupePath, pathPaint);
		loupePath.offset(-loupeRect.width() / 2, -loupeRect.width() / 2);
		loupePath.offset(px, py);
		
		// The glass overlay is drawn last without a transfer mode, so it covers both the photo and
		// the stroke.
		loupeCanvas.drawBitmap(glassBitmap, null, loupeSrcRect, null);

		paint.setXfermode(null);
		paint.setColor(frameColor);
		
		// The frame disc uses the loupe's full half-width as its radius, and the loupe bitmap is
		// drawn over it.
		canvas.drawCircle(loupeRect.centerX(), loupeRect.centerY(), loupeRect.width() / 2, paint);

		canvas.drawBitmap(loupeBitmap, null, loupeRect, null);
	}
	
	// Maps the touch point from view coordinates to photo bitmap coordinates.
	private void getExactTouchPoint() {
		// Assumes the photo fills clippingRect at one scale on both axes. For a 4000 px wide photo
		// in a 1080 px rect with top 555, a touch at (540,960) becomes (540,405)*3.7, about
		// (2000,1500).
		loupeZoom = photo.getWidth() / (float) clippingRect.width();
		loupeTouchX = touchX - clippingRect.left;
		loupeTouchY = touchY - clippingRect.top;
		loupeTouchX = loupeTouchX * loupeZoom;
		loupeTouchY = loupeTouchY * loupeZoom;	
	}

	/**
	 * Rebuilds edgePath for shape modes from cropRect truncated to whole pixels. In FREE_FORM and
	 * SMART_CUT no branch matches, so the traced path is kept.
	 */
	private void buildEdgePath() {
		
	    if (cutMode != CutMode.FREE_FORM && cutMode != CutMode.SMART_CUT) {
	        edgePath.reset();
        }
		
		Rect r = new Rect((int) cropRect.left, (int) cropRect.top,(int) cropRect.right, (int) cropRect.bottom);
		if (cutMode == CutMode.HEART) {
			
			int w = r.width();
			int h = r.height();
			// The heart is laid out on a 130 by 120 grid scaled to the box. For a 480x480 box, xu
			// is about 3.69 and yu is 4, so the tip at (65,120) lands at (240,480), the bottom
			// centre.
			float xu = (1f * w / 130) * 1;
			float yu = (1f * h / 120) * 1;
			edgePath.moveTo(r.left + (65 * xu), r.top +  (20 * yu));
			
			edgePath.cubicTo(r.left + (65 * xu), r.top + (17 * yu), 
					r.left + (60 * xu), r.top + (5 * yu), 
					r.left + (45 * xu), r.top + (5 * yu));
			
			edgePath.cubicTo(r.left + (0 * xu), r.top + (5 * yu),
					r.left + (0 * xu), r.top + (42.5f * yu), 
					r.left + (0 * xu), r.top + (42.5f * yu));
			
			edgePath.cubicTo(r.left + (0 * xu), r.top + (80 * yu), 
					r.left + (20 * xu), r.top + (102 * yu), 
					r.left + (65 * xu), r.top + (120 * yu));
			
			edgePath.cubicTo(r.left + (110 * xu), r.top + (102 * yu), 
					r.left + (130 * xu), r.top + (80 * yu), 
					r.left + (130 * xu), r.top + (42.5f * yu));
			
			edgePath.cubicTo(r.left + (130 * xu), r.top + (42.5f * yu), 
					r.left + (130 * xu), r.top + (5 * yu), 
					r.left + (90 * xu), r.top + (5 * yu));
			
			edgePath.cubicTo(r.left + (75 * xu), r.top + (5 * yu), 
					r.left + (65 * xu), r.top + (17 * yu), 
					r.left + (65 * xu), r.top + (20 * yu));
			
			edgePath.close();
			
		} else if (cutMode == CutMode.STAR) {
            // The loop reads ShapeCache.cachedPaths after the load, so the cache is emptied first
            // to keep paths from other shapes out of this outline.
            ShapeCache.cachedPaths.clear();
            SvgShape shape = ShapeLoader.load(getContext(), R.raw.star1_full);
            RectF source = new RectF(0, 0, shape.getWidth(), shape.getHeight());
            RectF target = new RectF(r);
            Matrix matrix = new Matrix();
            // CENTER keeps the artwork's aspect ratio and centres it in the box.
            matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);

            for (Path path : ShapeCache.cachedPaths) {
                Path transformed = new Path();
                path.transform(matrix, transformed);
                edgePath.addPath(transformed);
            }
        } else if (cutMode == CutMode.CIRCLE) {

        	float w = r.width();
        	float h = r.height();
        	// The radius comes from the width alone.
        	edgePath.addCircle(r.left + w / 2, r.top + h / 2, w / 2f, Path.Direction.CW);

		} else if (cutMode == CutMode.SQUARE) {

            edgePath.addRect(new RectF(r), Path.Direction.CW);
        } else if (cutMode == CutMode.TRIANGLE) {

            float w = r.width();

            // Apex at the top middle, base along the bottom edge.
            float x1 = r.left + w / 2;
            float y1 = r.top;
            float x2 = r.right;
            float y2 = r.bottom;
            float x3 = r.left;
            float y3 = r.bottom;

            edgePath.moveTo(x1, y1);
            edgePath.lineTo(x2, y2);
            edgePath.lineTo(x3, y3);
            edgePath.lineTo(x1, y1);
            edgePath.close();
        } else if (cutMode == CutMode.ROUND_RECT) {

            float w = r.width();
            float h = r.height();
            // Corners are rounded by a tenth of each side; a 480 px box gives 48 px corners.
            float rx = w / 10f;
            float ry = h / 10f;

            edgePath.moveTo(r.left + rx, r.top);
            edgePath.lineTo(r.right - rx, r.top);
            edgePath.quadTo(r.right, r.top, r.right, r.top + ry);
            edgePath.lineTo(r.right, r.bottom - ry);
            edgePath.quadTo(r.right, r.bottom, r.right - rx, r.bottom);
            edgePath.lineTo(r.left + rx, r.bottom);
            edgePath.quadTo(r.left, r.bottom, r.left, r.bottom - ry);
            edgePath.lineTo(r.left, r.top + ry);
            edgePath.quadTo(r.left, r.top, r.left + rx, r.top);
            edgePath.moveTo(r.left + rx, r.top);
            edgePath.close();
        } else if (cutMode == CutMode.POLYGON) {

            float w = r.width();
            float h = r.height();
            // An octagon whose corners are cut a quarter of the way along each side; a 480 px box
            // cuts 120 px.
            float px = w / 4;
            float py = h / 4;

            edgePath.moveTo(r.left + px, r.top);
            edgePath.lineTo(r.right - px, r.top);
            edgePath.lineTo(r.right, r.top + py);
            edgePath.lineTo(r.right, r.bottom - py);
            edgePath.lineTo(r.right - px, r.bottom);
            edgePath.lineTo(r.left + px, r.bottom);
            edgePath.lineTo(r.left, r.bottom - py);
            edgePath.lineTo(r.left, r.top + py);
            edgePath.lineTo(r.left + px, r.top);
            edgePath.close();
        } else if (cutMode == CutMode.MOON) {
            ShapeCache.cachedPaths.clear();
            SvgShape shape = ShapeLoader.load(getContext(), R.raw.moon_full);
            RectF source = new RectF(0, 0, shape.getWidth(), shape.getHeight());
            RectF target = new RectF(r);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);

            for (Path path : ShapeCache.cachedPaths) {
                Path transformed = new Path();
                path.transform(matrix, transformed);
                edgePath.addPath(transformed);
            }

        }
	}

	/**
	 * Draws up to two green circles at the points in touchInfo, each with a radius of pressure
	 * times 40 px, and joins them with a line when there are two.
	 */
	private void drawTouchPoints(Canvas canvas) {

		if (touchInfo.isDown()) {
			touchPaint.setColor(Color.GREEN);
			touchPaint.setStrokeWidth(1f);
			touchPaint.setStyle(Paint.Style.STROKE);
			touchPaint.setAntiAlias(true);

			float[] x = touchInfo.getXs();
			float[] y = touchInfo.getYs();
			float[] p = touchInfo.getPressures();

			int count = Math.min(touchInfo.getNumTouchPoints(), 2);

			int diameter = 20;

			for (int i = 0; i < count; i++) {
				canvas.drawCircle(x[i], y[i], p[i] * diameter * 2, touchPaint);
			}

			// draw touch lines
			if (count == 2) {
				touchPaint.setStrokeWidth(2f);
				canvas.drawLine(x[0], y[0], x[1], y[1], touchPaint);
			}
		}
	}
	
	/**
	 * Empties cropRect, the outline and the points, so the next touch-down in a traced mode starts
	 * a new stroke.
	 */
	public void clearSelection() {
		cropRect.setEmpty();
		edgePath.reset();
		points.clear();
		invalidate();
	}
	
	public void setCutEnable(boolean cutEnable){
		this.cutEnabledFlag = cutEnable;
	}
	
	private float lastX;
	private float lastY;
	/**
	 * Every event is consumed and triggers a redraw. The first switch runs in all modes; after it,
	 * traced modes feed the stroke methods and shape modes drag the crop box. The rotation
	 * detector sees every event last.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    
	    final int action = event.getActionMasked();

        switch (action) {
            // On down the pointer is recorded, the rotation in progress is zeroed and cutListener
            // is told that a cut started.
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = event.getActionIndex();
                activePointerId = event.getPointerId(pointerIndex);
                rotationDelta = 0;
                if (cutListener != null) {
                    cutListener.onCutStarted();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The gesture's rotation is folded into baseRotation only when the lifted pointer
                // is the one recorded at down.
                if (activePointerId == event.getPointerId(0)) {
                    if (cutListener != null) {
                        cutListener.onCutStopped();
                    }
                    baseRotation += rotationDelta;
                    rotationDelta = 0;
                }
                break;
            }
        }
        
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		
		// Stroke events are passed on only while the finger is inside the photo area. Moves
		// outside are dropped and hide the loupe, so the outline joins the last point to the next
		// point inside with a straight line.
		if(isEditMode() && clippingRect!= null && clippingRect.contains((int) touchX, (int)touchY) ){
			
			if (isEditMode() && (cutMode == CutMode.FREE_FORM || cutMode == CutMode.SMART_CUT)) {
				
				if (PreferenceHelper.isCutMagnifyEnabled(getContext())) {
					showLoupe = true;
				}
				
				switch (event.getActionMasked()) {
				
				case MotionEvent.ACTION_DOWN:
					
					startStroke(touchX, touchY);
					invalidate();

					break;
				
				case MotionEvent.ACTION_MOVE:
					
					continueStroke(touchX, touchY);
					invalidate();

					break;
				
				case MotionEvent.ACTION_UP:
					
					endStroke(touchX, touchY);
					
					invalidate();

					break;
				}
	    	
	    	}
		
		} else if(isEditMode() && clippingRect!= null && !clippingRect.contains((int) touchX, (int)touchY) ){
			 showLoupe = false;
			 invalidate();
		}
		if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.SQUARE || cutMode == CutMode.STAR || cutMode == CutMode.TRIANGLE
		        || cutMode == CutMode.ROUND_RECT || cutMode == CutMode.POLYGON || cutMode == CutMode.MOON) {
		    switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                final int pointerIndex = event.getActionIndex();
                activePointerId = event.getPointerId(pointerIndex);

                // buildEdgePath rebuilds the shape from cropRect on the next draw in shape modes,
                // so this path content lasts only until then.
                edgePath.reset();
                edgePath.moveTo(touchX, touchY);
                startPoint.x = touchX;
                startPoint.y = touchY;
                rotateMatrix = new Matrix();
                // The box is drawn turned by the total angle about its centre. Inverting that
                // rotation maps the touch back into the unrotated box that hitTest checks.
                rotateMatrix.setRotate(baseRotation + rotationDelta, cropRect.left + cropRect.width() / 2, cropRect.top + cropRect.height() / 2);
                inverseMatrix = new Matrix();
                rotateMatrix.invert(inverseMatrix);

                float[] temp = new float[] { event.getX(), event.getY() };
                inverseMatrix.mapPoints(temp);

                int handle = hitTest(temp[0], temp[1]);
                // A value of 1 means nothing was hit: the drag state is left as it is and the
                // rotation in progress is zeroed.
                if (handle != 1) {
                    activeHandle = handle;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    touchMode = handle == 32 ? TouchMode.Move : TouchMode.Grow;
                } else {
                    rotationDelta = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == event.getPointerId(0) && touchMode != TouchMode.None) {
                    // Deltas are taken between successive events in view coordinates.
                    applyHandleDrag(activeHandle, event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = TouchMode.None;
                // startPoint follows the box centre, because commitSelection closes the outline
                // back to it.
                startPoint.x = cropRect.centerX();
                startPoint.y = cropRect.centerY();
                baseRotation += rotationDelta;
                rotationDelta = 0;
                if (cutListener != null) {
                    cutListener.onCutStopped();
                }
                break;
		    }
		}
		
		rotationDetector.onTouchEvent(event);
		invalidate();
		return true;
	}
	
	/**
	 * Closes edgePath back to startPoint, records its unrotated bounds in cropRect and reports a
	 * copy to the listener set by setOnActionListener. Shape-mode copies are turned by
	 * baseRotation alone, since ACTION_UP has already folded the gesture's rotation into it.
	 */
	public void commitSelection() {
		
		if (edgePath != null && !edgePath.isEmpty()) {
	
			edgePath.lineTo(startPoint.x, startPoint.y);
			edgePath.close();
			
			edgePath.computeBounds(cropRect, false);
			// Resetting loupePath makes the next stroke's magnifier start without the old trail.
			loupePath.reset();
			
			Path path = new Path();
			path.addPath(edgePath);
			
		    if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.SQUARE || cutMode == CutMode.STAR || cutMode == CutMode.TRIANGLE
		            || cutMode == CutMode.ROUND_RECT || cutMode == CutMode.POLYGON || cutMode == CutMode.MOON) {
		        Matrix matrix = new Matrix();
		        matrix.setRotate(baseRotation, cropRect.left + cropRect.width() / 2, cropRect.top + cropRect.height() / 2);
		        path.transform(matrix);
		    }
		    
			RectF boundingRect = new RectF();
			path.computeBounds(boundingRect, false);

	        if (cutEnabledFlag) {
	    		// The size check uses the unrotated cropRect, while boundingRect comes from the
	    		// rotated copy; a box 8 px wide shows the message instead.
	    		if(cropRect.width() > 10 && cropRect.height() > 10){
	    			listener.onSelectionComplete(boundingRect, path, points);
	    		}else{
	    			Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
	    		}
	        }
		}else{
			Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * A touch-down on a non-empty outline extends it rather than starting over, so a selection can
	 * be traced in several strokes. Only an empty path, as left by clearSelection or setCutMode,
	 * starts fresh and records startPoint.
	 */
	private void startStroke(float x, float y) {
		
		if (PreferenceHelper.isCutMagnifyEnabled(getContext())) {
			showLoupe = true;
		}
		if (!edgePath.isEmpty()) {
			continueStroke(x, y);
		} else{
			
			points.clear();
			points.add(new Point((int) x, (int)y));
			edgePath.reset();
			edgePath.moveTo(x, y);

			lastX = x;
			lastY = y;

			startPoint.x = lastX;
			startPoint.y = lastY;

			loupePath.reset();
		}	
	}

	public void setDrawColor(int drawColor) {
		this.drawColorValue = drawColor;
	}

	public int getDrawColor() {
		return drawColorValue;
	}

	/**
	 * A point is kept only if it moved at least 4 px on either axis from the last kept point. From
	 * (100,100), (102,103) is skipped and (100,105) is added to both the path and points.
	 */
	private void continueStroke(float x,  float y) {
		
		if (edgePath.isEmpty()) {
			startStroke(x, y);
		} else {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= 4 || dy >= 4) {
				edgePath.lineTo(x, y);
				lastX = x;
				lastY = y;
				points.add(new Point((int) x, (int)y));
			}
		}
	}

	/**
	 * Hides the loupe and adds the lift-off point to the path but not to points.
	 */
	private void endStroke(float x, float y) {
				
		showLoupe = false;
		
		lastPoint.x = lastX;
		lastPoint.y = lastY;
		edgePath.lineTo(x, y);

		// The outline closes itself when the last recorded point comes back within
		// EditorConfig.thresholdPx of the start on both axes. That distance equals the stroke width, for
		// example 30 dp at density 3, which is 90 px, in smart cut. The up coordinate itself is
		// not tested.
		if (lastPoint.x < startPoint.x + EditorConfig.thresholdPx
				&& lastPoint.x > startPoint.x - EditorConfig.thresholdPx
				&& lastPoint.y < startPoint.y + EditorConfig.thresholdPx
				&& lastPoint.y > startPoint.y - EditorConfig.thresholdPx) {
			commitSelection();
		}
	}

	/**
	 * Searches text stickers from the end of the list, then image stickers, matching onDraw where
	 * text is drawn above images, so the topmost sticker under the point wins. Returns null when
	 * no sticker contains the point.
	 */
	@Override
	public Object findStickerAt(TouchInfo info) {
		
		float x = info.getX();
		float y = info.getY();
		
		for(int i = stickers.size() - 1; i >= 0; i--) {
			Object object = stickers.get(i);
			
			if (object instanceof TextSticker2) {
				if (((TextSticker2) object).contains(x, y)) {
					return object;
				}
			} else if(object instanceof TextSticker) {
				if (((TextSticker) object).containsPoint(x, y)) {
					return object;
				}
			}
		}
		
		for(int i = stickers.size() - 1; i >= 0; i--) {
			Object object = stickers.get(i);
			
			if(object instanceof ImageSticker){
				if (((ImageSticker) object).containsPoint(x, y)) {
					return object;
				}
			}
		}
		
		return null;
	}

	/**
	 * Applies the transform in action to the sticker and redraws only when the sticker reports a
	 * change. Any object that is neither TextSticker nor ImageSticker is cast to TextSticker2.
	 */
	@Override
	public boolean setPositionAndScale(Object object, StickerCallback action, TouchInfo info) {
		boolean dirty = false;
		touchInfo.set(info);

		if(object instanceof TextSticker)
			dirty = ((TextSticker)object).setPos(action);
		else if(object instanceof ImageSticker)
			dirty = ((ImageSticker)object).setPos(action);
		else
			dirty = ((TextSticker2)object).applyTransformState(action);
		
		if(dirty) invalidate();
		
		return dirty;
	}
	
	@Override
	public void onItemPressed(Object object, TouchInfo info) {
		 listener.onItemChanged(object, info);
	}

	/**
	 * Fills callback with the sticker's centre, its average and separate scales and its angle.
	 * TextSticker2 reports getRotation where the other types report getAngle.
	 */
	@Override
	public void getPositionAndScale(Object object, StickerCallback callback) {
		if (object instanceof TextSticker2) {
			TextSticker2 t = (TextSticker2)object;
			callback.set(t.getCenterX(), t.getCenterY(),
					(flags & 2)==0, (t.getScaleX()+t.getScaleY())/2f, 
					(flags & 2)!=0, t.getScaleX(), t.getScaleY(),
					(flags & 1)!=0,
					t.getRotation());
		} else if (object instanceof TextSticker) {
			TextSticker t = (TextSticker)object;
			callback.set(t.getCenterX(), t.getCenterY(),
					(flags & 2)==0, (t.getScaleX()+t.getScaleY())/2f, 
					(flags & 2)!=0, t.getScaleX(), t.getScaleY(),
					(flags & 1)!=0,
					t.getAngle());
		} else {
			ImageSticker t = (ImageSticker)object;
			callback.set(t.getCenterX(), t.getCenterY(),
					(flags & 2)==0, (t.getScaleX()+t.getScaleY())/2f, 
					(flags & 2)!=0, t.getScaleX(), t.getScaleY(),
					(flags & 1)!=0,
					t.getAngle());
		}
	}

	@Override
	public void bringToFront(Object object, TouchInfo info) {
		touchInfo.set(info);
		// Moving the object to the end makes it the last drawn in its pass and the first found by
		// findStickerAt.
		if(object!=null){
			stickers.remove(object);
			stickers.add(object);
		}
		invalidate();
	}

	/**
	 * Returns the live list, so changes to it alter what is drawn and hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return stickers;
	}

	public Bitmap getBitmap() {
		return photo;
	}

	/**
	 * Computes clippingRect with the same fit as onDraw. Before layout the view size is zero and
	 * the rect is empty, but onDraw recomputes it on the next frame.
	 */
	public int setPhoto(Bitmap photo) {
		this.photo = photo;

		if(photo!=null){
		float photoAspect = ((photo.getWidth() * 1f) / (photo.getHeight() * 1f));

		float w = getWidth();
		float h = getWidth() * 1f / photoAspect;

		RectF rect = new RectF();
		rect.top = (getHeight() - h) / 2f;
		rect.bottom = (getHeight() - h) / 2f;
		
		if (h > getHeight() * 1f) {
			h = getHeight();
			w = getHeight() * 1f * photoAspect;

			rect.left = (getWidth() - w) / 2f;
			rect.right= (getWidth() - w) / 2f;

			rect.top = 0f;
			rect.bottom= 0f;
		}

		 clippingRect = new Rect((int) rect.left, (int) rect.top, (int) (w + rect.left), (int) (h + rect.top));
		}
		// Returns 0 for landscape photos and 1 for portrait or square ones, or for no photo.
		if (photo != null && photo.getWidth() > photo.getHeight()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Edit mode enables stroke input, the outline, the loupe and the handles.
	 */
	public void setMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Switching mode discards the current outline. Every mode except FREE_FORM, SMART_CUT
	 * included, gets a new box centred on the photo whenever clippingRect exists.
	 */
	public void setCutMode(CutMode mode) {
		
		cutMode = mode;
        edgePath.reset();
        if (cutMode == CutMode.FREE_FORM || cutMode == CutMode.SMART_CUT) {
            cropRect.setEmpty();
        }
        
		// SQUARE is not in this list, so its box can be stretched to any width and height.
		if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.STAR || cutMode == CutMode.TRIANGLE
                || cutMode == CutMode.ROUND_RECT || cutMode == CutMode.POLYGON || cutMode == CutMode.MOON) {
            keepAspect = true;
		} else {
            keepAspect = false;
        }

        if (cutMode != CutMode.FREE_FORM) {
            if (clippingRect != null) {
                // cropSize is the half-side: 80 dp is 240 px at density 3, giving a 480 px box.
                int cropSize = ImageUtils.dpToPx(getContext(), 80);
                cropRect = new RectF(clippingRect.centerX() - cropSize, clippingRect.centerY() - cropSize, clippingRect.centerX() + cropSize, clippingRect.centerY() + cropSize);
            }
        }

		// EditorConfig.thresholdPx is static and tracks the stroke width of the current mode, so the
		// auto-close distance changes with the mode.
		if (cutMode == CutMode.SMART_CUT) {
            strokeWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            EditorConfig.thresholdPx = (int) strokeWidth;
            drawColorValue = highlightColor;
            strokePaint.setColor(drawColorValue);
            strokePaint.setPathEffect(null);
            strokePaint.setStrokeWidth(strokeWidth);
		} else if (cutMode == CutMode.FREE_FORM) {
            strokeWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            EditorConfig.thresholdPx = (int) strokeWidth;
		    drawColorValue = PreferenceHelper.getColor(getContext());
		    strokePaint.setColor(drawColorValue);
		    strokePaint.setPathEffect(new DashPathEffect(new float[] { 20, 35 }, 0));
            strokePaint.setStrokeWidth(strokeWidth);
		} else if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.SQUARE || cutMode == CutMode.STAR || cutMode == CutMode.TRIANGLE
		        || cutMode == CutMode.ROUND_RECT || cutMode == CutMode.POLYGON || cutMode == CutMode.MOON) {
		    strokeWidth = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            EditorConfig.thresholdPx = (int) strokeWidth;
            drawColorValue = PreferenceHelper.getColor(getContext());
            strokePaint.setColor(drawColorValue);
            strokePaint.setPathEffect(new DashPathEffect(new float[] { 20, 35 }, 0));
            strokePaint.setStrokeWidth(strokeWidth);
		    
		    // Shape outlines start at the box centre, and startPoint is placed there too.
		    int x = (int) cropRect.left + (int) cropRect.width() / 2;
			int y = (int) cropRect.top + (int) cropRect.height() / 2;
			edgePath.reset();
			edgePath.moveTo(x, y); 
			startPoint.x = x;
			startPoint.y = y;
		} 
		invalidate();
	}
	
	public CutMode getCutMode() {
		return cutMode;
	}

	// Returns bit flags of the crop edges near the point (left 2, right 4, top 8, bottom 16),
	// 32 when the point is inside the crop rect, 1 when nothing is hit.
	public int hitTest(float x, float y) {
        RectF r = cropRect;
        float touchTolerance = 20f;

        // v and h are the bands around the box widened by the tolerance. For a box
        // (100,100)-(500,500), (110,300) returns 3, (495,495) returns 1|4|16 = 21, (300,300)
        // returns 32 and (700,300) returns 1.
        boolean v = y >= r.top - touchTolerance && y < r.bottom + touchTolerance;
        boolean h = x >= r.left - touchTolerance && x < r.right + touchTolerance;
        int result = 1;

        if (Math.abs(r.left - x) < touchTolerance && v) {
            // The left edge also sets bit 1, which result already holds, so only bit 2 adds
            // anything.
            result |= 2 | 1;
        }

        if (Math.abs(r.right - x) < touchTolerance && v) {
            result |= 4;
        }

        if (Math.abs(r.top - y) < touchTolerance && h) {
            result |= 8;
        }

        if (Math.abs(r.bottom - y) < touchTolerance && h) {
            result |= 16;
        }

        if (result == 1 && r.contains((int) x, (int) y)) {
            result = 32;
        }

        return result;
    }

    /**
     * Negates the deltas for the left and top edges so that dragging outward grows the box, and
     * zeroes any axis whose edges were not grabbed. The right edge (5) dragged +10 gives deltaX
     * 10, and the left edge (3) dragged -10 also gives 10; both widen the box by 20 about its
     * centre.
     */
    public void applyHandleDrag(int selection, float deltaX, float deltaY) {
        if (selection == 1) {
            return;
        }

        if (selection == 32) {
            moveCrop(deltaX, deltaY);
        } else {
            deltaX = (selection & 2) != 0 ? -deltaX : deltaX;
            deltaY = (selection & 8) != 0 ? -deltaY : deltaY;
            deltaX = (selection & (2 | 4)) != 0 ? deltaX : 0;
            deltaY = (selection & (8 | 16)) != 0 ? deltaY : 0;
            resizeCrop(deltaX, deltaY);
        }
    }

    void moveCrop(float deltaX, float deltaY) {
        cropRect.offset(deltaX, deltaY);
        invalidate();
    }

    /**
     * With keepAspect, the first non-zero delta sets the other axis. The box then grows or shrinks
     * on both sides of each axis, and is widened back around its centre if it falls under 25 px
     * wide or under the minimum height.
     */
    void resizeCrop(float deltaX, float deltaY) {
        if (keepAspect) {
            if (deltaX != 0) {
                deltaY = deltaX / aspectRatio;
            } else if (deltaY != 0) {
                deltaX = deltaY * aspectRatio;
            }
        }
        cropRect.inset(-deltaX, -deltaY);

        // Don't let the crop rect get too small.
        if (cropRect.width() < 25f) {
            cropRect.inset(-(25f - cropRect.width()) / 2f, 0);
        }
        float minCropHeight = 25f;
        if (keepAspect) {
            minCropHeight /= aspectRatio;
        }
        if (cropRect.height() < minCropHeight) {
            cropRect.inset(0, -(minCropHeight - cropRect.height()) / 2f);
        }

        invalidate();

    }
    /**
     * Renders only the fitted photo into a new view-sized ARGB_4444 bitmap, leaving out the
     * stroke, handles and stickers. imageRect and clippingRect are updated along the way. Without
     * a photo the bitmap stays transparent.
     */
    public Bitmap getViewSizeImage() {
		 
		destroyDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_4444);
        Canvas canvas = new Canvas(returnedBitmap);
        
        if(photo != null) {
    		float photoAspect = ((photo.getWidth() * 1f) / (photo.getHeight() * 1f));

    		float w = getWidth();
    		float h = getWidth() * 1f / photoAspect;

    		imageRect.top = (getHeight() - h) / 2f;
    		imageRect.bottom = (getHeight() - h) / 2f;
    		
    		if (h > getHeight() * 1f) {
    			h = getHeight();
    			w = getHeight() * 1f * photoAspect;

    			imageRect.left = (getWidth() - w) / 2f;
    			imageRect.right= (getWidth() - w) / 2f;

    			imageRect.top = 0f;
    			imageRect.bottom= 0f;
    		} else {
    			imageRect.left = 0f;
    			imageRect.right = 0f;
    		}
    		clippingRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (w + imageRect.left), (int) (h + imageRect.top));
    		
        	canvas.clipRect(clippingRect);
            
        	canvas.drawBitmap(photo, null, clippingRect , null);
        	
		}
        
        return returnedBitmap;
	}
    
	public Rect getClippingRect() {
		return clippingRect;
	}
	
	public Path getEdgePath() {
		return edgePath;
	}

	/**
	 * Like getViewSizeImage, but in ARGB_8888 and also clipped to the outline, which is turned by
	 * baseRotation in shape modes. Only the selected part of the photo is drawn, and the rest of
	 * the bitmap stays transparent.
	 */
	public Bitmap getViewSizeCroppedImage() {
		 
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        
        
        if(photo != null) {
    		float photoAspect = ((photo.getWidth() * 1f) / (photo.getHeight() * 1f));

    		float w = getWidth();
    		float h = getWidth() * 1f / photoAspect;

    		imageRect.top = (getHeight() - h) / 2f;
    		imageRect.bottom = (getHeight() - h) / 2f;
    		
    		if (h > getHeight() * 1f) {
    			h = getHeight();
    			w = getHeight() * 1f * photoAspect;

    			imageRect.left = (getWidth() - w) / 2f;
    			imageRect.right= (getWidth() - w) / 2f;

    			imageRect.top = 0f;
    			imageRect.bottom= 0f;
    		} else {
    			imageRect.left = 0f;
    			imageRect.right = 0f;
    		}
    		
    		Path path = new Path();
            path.addPath(edgePath);
            
            if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART || cutMode == CutMode.SQUARE || cutMode == CutMode.STAR || cutMode == CutMode.TRIANGLE
                    || cutMode == CutMode.ROUND_RECT || cutMode == CutMode.POLYGON || cutMode == CutMode.MOON) {
                Matrix matrix = new Matrix();
                matrix.setRotate(baseRotation, cropRect.left + cropRect.width() / 2, cropRect.top + cropRect.height() / 2);
                path.transform(matrix);
            }
            
            clippingRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (w + imageRect.left), (int) (h + imageRect.top));
    		
        	canvas.clipRect(clippingRect);
        	canvas.clipPath(path);
        	canvas.drawBitmap(photo, null, clippingRect , null);
		}
        return returnedBitmap;
	}

	/**
	 * The parameter type CutPhotoScreen must be a CutPhotoCallback for this assignment to compile.
	 */
	public void setOnCutTouchListener(CutPhotoScreen listener) {
        cutListener = listener;
    }

    @Override
    public void onRotationChanged(RotationGestureDetector detector) {
        rotationDelta = detector.getRotation();
        
        invalidate();
    }

    /**
     * Recycles and drops the photo, glass and loupe bitmaps. After this onDraw skips the photo
     * until setPhoto supplies a new one.
     */
    public void recycleBitmaps() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        if (glassBitmap != null) {
            glassBitmap.recycle();
            glassBitmap = null;
        }
        if (loupeBitmap != null) {
            loupeBitmap.recycle();
            loupeBitmap = null;
        }
    }
    
    @Override
    public void onItemReleased(Object object, TouchInfo info) {
    	
    }
}
