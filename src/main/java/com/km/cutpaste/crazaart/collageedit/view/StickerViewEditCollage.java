/*
 * Custom view that draws and edits the objects in the shared CollageSession list, and that list is
 * what gets shown. onDraw paints a tiled transparency pattern, then every CollageDrawable, then
 * the remaining images, text stickers and drawing layers in list order, clipped to frameRect when
 * one is set. Touches go to a GestureHandler, which calls back findItemAt to pick the topmost hit,
 * fillTransform to read that item's current transform and applyTransform to write the new one.
 * getFinalBitmap renders the same scene offscreen and crops it to frameRect.
 */
package com.km.cutpaste.crazaart.collageedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler.TouchInfo;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.drawing.DrawingLayer;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.utim.R;

import java.util.List;

public class StickerViewEditCollage extends View implements
		GestureHandler.GestureCallback {
	private static final String logTag = StickerViewEditCollage.class
			.getSimpleName();
	/**
	 * Set to the canvas size on every onDraw and readable without an instance.
	 */
	public static float sceneWidth;
	public static float sceneHeight;

	public List<Object> getImages() {
		return CollageSession.getInstance().getObjects();
	}

	/**
	 * Handles all manipulation of the objects, including scaling, moving,
	 * rotating and locking, as well as multi-touch
	 */
	private GestureHandler touchHandler = new GestureHandler(this);
	/**
	 * Holds the current touch information, used to render the multi-touch
	 * indicator
	 */
	private TouchInfo touchState = new TouchInfo();
	private BitmapDrawable background;
	private RectF frameRect;

	private boolean showOverlay = true;
	/**
	 * Bit 1 enables rotation, and a clear bit 2 selects one uniform scale in fillTransform. The
	 * field is never changed here, so gestures always rotate and scale uniformly.
	 */
	private int editMode = 1;
	private Paint guidePaint = new Paint();

	/**
	 * Chains through the two- and three-argument constructors. Each later initBackground call
	 * returns at once because the drawable already exists.
	 */
	public StickerViewEditCollage(Context arg0) {
		this(arg0, null);
		context = arg0;
		initBackground();
	}

	public StickerViewEditCollage(Context arg0, AttributeSet arg1) {
		this(arg0, arg1, 0);
		context = arg0;
		initBackground();
	}

	Context context;

	public StickerViewEditCollage(Context arg0, AttributeSet attrs, int defStyle) {
		super(arg0, attrs, defStyle);
		context = arg0;

		initBackground();
	}

	private void initBackground() {
		if (background == null) {
			Bitmap backgroundBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.transparent);
			background = new BitmapDrawable(getContext().getResources(),
					backgroundBitmap);
			background.setTileModeXY(Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
		}
	}
	
	/**
	 * Appending puts the item on top: it is drawn last in its pass and found first by findItemAt.
	 */
	public void addItem(Object image) {
		CollageSession.getInstance().getObjects().add(image);
	}

	PointF downPoint;

	/**
	 * Acts only on the last object in the list, which must exist: on an empty list the index is -1
	 * and get throws. When bounds are given, that object must be an ImageElement or a
	 * TextSticker2, because any other type fails the cast.
	 */
	public void applyFrame(Context context, RectF bounds) {
		Resources res = context.getResources();
		int count = CollageSession.getInstance().getObjects().size();

		// With no bounds, only a CollageDrawable is refreshed to the current screen size, and any
		// other type is left as it is.
		if (bounds == null) {
			if (CollageSession.getInstance().getObjects().get(count - 1) instanceof CollageDrawable) {
				((CollageDrawable) CollageSession.getInstance().getObjects().get(count - 1)).updateScreenSize(res);
			}

			return;
		}

		if (CollageSession.getInstance().getObjects().get(count - 1) instanceof ImageElement) {
			// A fixed-size image keeps its natural size, centred in bounds; other images are
			// stretched to fill bounds.
			if (((ImageElement) CollageSession.getInstance().getObjects().get(count - 1))
					.isFixedSize() == true) {
				((ImageElement) CollageSession.getInstance().getObjects().get(count - 1))
						.placeInRectKeepRatio(res, bounds, true);
			} else {
				((ImageElement) CollageSession.getInstance().getObjects().get(count - 1)).placeInRect(res, bounds);
			}
		} else
			((TextSticker2) CollageSession.getInstance().getObjects().get(count - 1)).placeInRect(res,
					bounds);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The clip is saved here and restored at the end of onDraw under the same condition, so
		// the two stay paired.
		if (frameRect != null) {
			canvas.save();
			canvas.clipRect(frameRect);
		}

		background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		background.draw(canvas);
		
		// Recorded on every frame and handed to the session as its scene size.
		sceneWidth =  canvas.getWidth();
		sceneHeight = canvas.getHeight();

		CollageSession.getInstance().setSceneWidth(sceneWidth);
		CollageSession.getInstance().setSceneHeight(sceneHeight);

		// Let's first draw all images in the stack that should be at the
		// background
		int count = CollageSession.getInstance().getObjects().size();
		for (int i = 0; i < count; i++) {
			// Each item is drawn inside its own try, so a failing item is logged and reported
			// without stopping the rest of the frame. CollageDrawables come first wherever they
			// sit in the list, so the other items always cover them.
			try {
				if (CollageSession.getInstance().getObjects().get(i) instanceof CollageDrawable) {
					((CollageDrawable) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v(logTag, "Error drawing");
				Crashlytics.logException(e);
			}
		}
		// then, from bottom to top, draw the remaining ones
		for (int i = 0; i < count; i++) {
			try {
				if (CollageSession.getInstance().getObjects().get(i) instanceof ImageElement) {
					((ImageElement) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
				} else if (CollageSession.getInstance().getObjects().get(i) instanceof TextSticker2) {
					((TextSticker2) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
				} else if (CollageSession.getInstance().getObjects().get(i) instanceof DrawingLayer) {
					((DrawingLayer) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
				} else if (CollageSession.getInstance().getObjects().get(i) instanceof TextSticker2) {
					((TextSticker2) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v(logTag, "Error drawing");
				Crashlytics.logException(e);
			}
		}

		if (showOverlay) {
			drawGuides(canvas);
		}

		if (frameRect != null) {
			canvas.restore();
		}


	}

	private void drawGuides(Canvas canvas) {
		if (touchState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float[] xs = touchState.getXs();
			float[] ys = touchState.getYs();
			float[] ss = touchState.getPressures();
			// At most two touch points get a circle, each with a radius of 40 times its pressure,
			// so a pressure of 0.5 draws a 20-pixel circle. With two points, a line joins them.
			int count = Math.min(touchState.getNumTouchPoints(), 2);
			for (int i = 0; i < count; i++) {
				canvas.drawCircle(xs[i], ys[i],
						ss[i] * 20 * 2, guidePaint);
			}
			if (count == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// recordTouch only observes the event; the gesture handler's result decides whether the
		// view consumes it.
		recordTouch(event);

		return touchHandler.onTouchEvent(event);
	}

	private void recordTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint = new PointF(event.getX(), event.getY());

			break;

		case MotionEvent.ACTION_UP:
			
			// A release more than 50 pixels from the press on either axis counts as a drag and
			// locks the session. downPoint must have been set by an earlier ACTION_DOWN. Actions
			// for a second pointer fall to the default branch.
			if (Math.abs(downPoint.x - event.getX()) > 50
					|| Math.abs(downPoint.y - event.getY()) > 50)
				CollageSession.getInstance().setLocked(true);

			break;

		default:

			break;
		}
	}

	@Override
	public Object findItemAt(TouchInfo info) {
		float x = info.getX();
		float y = info.getY();
		// Walks from the end of the list, so the topmost item under the point wins. Hidden images
		// are skipped, which lets a lower item be picked instead; null means nothing was hit.
		for (int index = CollageSession.getInstance().getObjects().size() - 1; index >= 0; --index) {
			Object image = CollageSession.getInstance().getObjects().get(index);

			if (image instanceof TextSticker2) {
				if (((TextSticker2) image).contains(x, y))
					return image;
			} else if (image instanceof ImageElement) {
				ImageElement imImage = (ImageElement) image;
				if (imImage.containsPoint(x, y) && imImage.isHidden() == false) {
					return image;
				}
			} else if (image instanceof CollageDrawable) {
				CollageDrawable d = (CollageDrawable) image;
				if (d.containsPoint(x, y)) {
					return image;
				}
			}
		}

		return null;
	}

	@Override
	public void onItemMoved(Object item, TouchInfo info) {
		touchState.set(info);
		invalidate();
	}

	@Override
	public void onItemSelected(Object item, TouchInfo info) {
	}

	@Override
	public void onItemReleased(Object item, TouchInfo info) {
	}

	@Override
	public void fillTransform(Object item, CollageDrawable.Transform out) {
		if (item instanceof TextSticker2) {
			TextSticker2 img = (TextSticker2) item;
			// The uniform scale offered is the average of the two axes, so scales 0.5 and 1.5 give
			// 1.0. The flags taken from editMode pick uniform scaling with rotation.
			out.set(img.getCenterX(), img.getCenterY(),
					(editMode & 2) == 0,
					(img.getScaleX() + img.getScaleY()) / 2,
					(editMode & 2) != 0,
					img.getScaleX(), img.getScaleY(),
					(editMode & 1) != 0,
					img.getRotation());
		}else
		if (item instanceof ImageElement) {
			ImageElement img = (ImageElement) item;
			out.set(img.getCenterX(), img.getCenterY(),
					(editMode & 2) == 0,
					(img.getScaleX() + img.getScaleY()) / 2,
					(editMode & 2) != 0,
					img.getScaleX(), img.getScaleY(),
					(editMode & 1) != 0,
					img.getRotation());
		} else {
			// Anything that is neither a text sticker nor an image is treated as a
			// CollageDrawable.
			CollageDrawable img = (CollageDrawable) item;
			out.set(img.getCenterX(), img.getCenterY(),
					(editMode & 2) == 0,
					(img.getScaleX() + img.getScaleY()) / 2,
					(editMode & 2) != 0,
					img.getScaleX(), img.getScaleY(),
					(editMode & 1) != 0,
					img.getRotation());
		}
	}

	@Override
	public boolean applyTransform(Object item, CollageDrawable.Transform trans,
			TouchInfo info) {
		touchState.set(info);
		boolean result = true;
		if (item instanceof ImageElement) {
			ImageElement img = (ImageElement) item;
			result = img.applyState(trans);
		} else if (item instanceof CollageDrawable) {
			CollageDrawable img = (CollageDrawable) item;
			result = img.applyState(trans);
		} else {
			TextSticker2 img = (TextSticker2) item;
			result = img.applyCallbackState(trans);
		}
		
		// A false result means the item refused the layout, for example an ImageElement pushed
		// wholly off screen. The view is then not redrawn, and the result goes back to the gesture
		// handler.
		if (result)
			invalidate();
		

		return result;
	}

	public RectF getFrameRect() {
		return frameRect;
	}

	/**
	 * The same rect also sets the clip in onDraw and the crop in getFinalBitmap.
	 */
	public void setFrameRect(RectF frameRect) {
		this.frameRect = frameRect;

		CollageSession.getInstance().setCanvasBounds(frameRect);
	}

	/**
	 * Renders the whole view offscreen, then crops to frameRect. If cropping throws, as with no
	 * frameRect or a rect reaching beyond the view, a full-size copy is returned instead. The
	 * finally block recycles the full-size render on both paths, so callers only ever hold the
	 * cropped or copied bitmap.
	 */
	public Bitmap getFinalBitmap() {
		Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		this.draw(canvas);

		try {
			Bitmap finalBitmap = null;
			Bitmap img = Bitmap.createBitmap(result, (int) frameRect.left,
					(int) frameRect.top, (int) frameRect.width(),
					(int) frameRect.height());

			finalBitmap = img;
			return finalBitmap;
		} catch (Exception e) {
			return result.copy(Config.ARGB_8888, true);
		} finally {
			if (result != null)
				result.recycle();
		}
	}

	public List<Object> getImageList() {
		return CollageSession.getInstance().getObjects();
	}
}
