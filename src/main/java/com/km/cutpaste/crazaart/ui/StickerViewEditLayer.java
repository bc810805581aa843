/*
 * Hosts the image editing surface. It draws the session's collage layers clipped to a frame, the
 * selected ImageElement above them, a freehand path and green touch markers. Touches go to a
 * GestureHandler, which calls back into this view. findItemAt hit-tests only the selected image,
 * fillTransform reports that image's current centre, scale and rotation, and applyTransform writes
 * the gesture result back, redraws and notifies the ViewUpdatedListener. setFrameRect also stores
 * the frame as the session canvas bounds that SelectedLayerView and SmallPreviewView read.
 */
package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable.Transform;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler;
import com.km.cutpaste.crazaart.collageedit.model.GestureHandler.TouchInfo;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;

import java.util.List;

public class StickerViewEditLayer extends View implements GestureHandler.GestureCallback{

	private static final String TAG = StickerViewEditLayer.class.getSimpleName();
	private TapListener tapListener;
	private GestureHandler touchHandler;
	private boolean showHandles;
	/**
	 *	mode used in this class
	 */
	private int touchMode;
	
	
	/** Stores information about current touch points during touch events */
	private TouchInfo touchInfo;
	/** Paint used for drawing touch handles to screen */
	private Paint handlePaint;

	private ImageElement selectedImage;

	public StickerViewEditLayer(Context context) {
		this(context, null);
	}
	
	public StickerViewEditLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnTapListener(TapListener tapListener) {
		this.tapListener = tapListener;
	}

	/**
	 * Every finger-down reports here; only a screen that asked for taps hears of them (the image
	 * editor does not).
	 */
	@Override
	public void onItemSelected(Object obj, TouchInfo touchInfo) {
		if (tapListener != null) {
			tapListener.onTap(obj, touchInfo);
		}
	}

	public RectF getFrameRect() {
		return frameRect;
	}

	public void setFrameRect(RectF frameRect) {
		this.frameRect = frameRect;
		// Also publishes the frame as the session canvas bounds, so the preview views translate
		// and clip to the same area.
		CollageSession.getInstance().setCanvasBounds(frameRect);
	}

	private RectF frameRect;

	public void setSelectedImageObject(ImageElement imageObject) {
		selectedImage = imageObject;
	}

	public List<Object> getImageList() {
		return CollageSession.getInstance().getObjects();
	}
	
	private int drawColor;
	
	private int strokeWidth;
	
	public Paint strokePaint;
	
	public Path path;
	
	public interface TapListener {
		void onTap(Object obj, TouchInfo touchInfo);
	}

	public void setDrawColor(int drawColor) {
		this.drawColor = drawColor;
		strokePaint.setColor(this.drawColor);
		// redraw on applying customized color
		invalidate();
	}

	// draws a color-filtered ARGB_8888 copy of the bitmap and sets it on the selected image
	public void applyColorFilter(Bitmap bitmap, ColorMatrixColorFilter colorFilter) {
		// The bitmap is first copied to a mutable ARGB_8888 copy, then drawn through the filter
		// into a fresh bitmap that replaces the selected image's bitmap. A selected image must
		// already be set, because the result is stored on it.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		Bitmap bmpMonochrome = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpMonochrome);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		selectedImage.setBitmap(bmpMonochrome);
		invalidate();
	}


	public StickerViewEditLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchHandler = new GestureHandler(this);
		touchInfo = new TouchInfo();
		showHandles = true;
		// Bit 1 set and bit 2 clear. In fillTransform this passes true, false and true for the
		// three flags, so gestures can change the averaged scale and the rotation but not the
		// separate x and y scales.
		touchMode = 1;
		handlePaint = new Paint();
		drawColor = Color.WHITE;
		strokeWidth = 10;
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);

		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The count is taken before the optional save, so restoreToCount undoes the clip whether
		// or not a frame was set.
		int saveCount = canvas.getSaveCount();
		if(frameRect != null) {
			canvas.save();
			canvas.clipRect(frameRect);
		}
		
		int size = CollageSession.getInstance().getObjects().size();
		for(int i = 0; i < size ; i++){
        	try {
	        	// Only CollageDrawable objects from the session are drawn here; other session
	        	// objects are skipped.
	        	if(CollageSession.getInstance().getObjects().get(i) instanceof CollageDrawable) 
	        		((CollageDrawable) CollageSession.getInstance().getObjects().get(i)).draw(canvas);
        	} catch(Exception e) {
        		Log.v(TAG, "Error on drawing",e);
				Crashlytics.logException(e);
        	}
      
        }
		// The selected image is drawn after the layers, so it always appears on top of them.
		if(selectedImage != null && selectedImage instanceof ImageElement){
			selectedImage.draw(canvas);
		}
		
		// The public path starts empty and is stroked with strokePaint over the image.
		canvas.drawPath(path, strokePaint);

		if (showHandles) {
			drawHandles(canvas);
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Draw points which indicate current points person is touching
	 * 
	 * @param canvas Canvas to draw onto
	 */
	private void drawHandles(Canvas canvas) {
		if (touchInfo.isDown()) {
			handlePaint.setColor(Color.GREEN);
			handlePaint.setStrokeWidth(1);
			handlePaint.setStyle(Paint.Style.STROKE);
			handlePaint.setAntiAlias(true);
			float[] xs = touchInfo.getXs();
			float[] ys = touchInfo.getYs();
			float[] radii = touchInfo.getPressures();

			// Draw circles at up to two touch points and a line connecting them
			int point_count = Math.min(touchInfo.getNumTouchPoints(), 2);
			for (int i = 0; i < point_count; i++) {
				// The circle radius is pressure times 40, so a touch at pressure 0.5 draws a 20 px
				// circle.
				canvas.drawCircle(xs[i], ys[i], radii[i] * 20.0f * 2.0f, handlePaint);
			}
			if (point_count == 2) {
				handlePaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], handlePaint);
			}
		}
	}

	// Touch Handling


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture handler, which calls back into findItemAt, onItemMoved,
		// applyTransform, onItemSelected and onItemReleased.
		boolean result = touchHandler.onTouchEvent(event);
		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// GestureCallback events

	@Override
	public void onItemMoved(Object obj, TouchInfo touchInfo) {
		// Update touch points and redraw
		this.touchInfo.set(touchInfo);
		invalidate();
	}
	
	@Override
	public Object findItemAt(TouchInfo touchInfo) {
		float x = touchInfo.getX();
		float y = touchInfo.getY();
		Object hitTarget = null;
		// Only the selected image can be grabbed, and only while it is visible and contains the
		// touch point; otherwise null is returned and the gesture moves nothing.
		if(selectedImage != null && selectedImage instanceof ImageElement) {
			if(selectedImage.containsPoint(x, y) && !selectedImage.isHidden()) {
				hitTarget = selectedImage;
			}
		} 
		return hitTarget;
	}

	@Override
	public void onItemReleased(Object obj, TouchInfo touchInfo) {
		// Nothing to do here
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Transformable events

	@Override
	public boolean applyTransform(Object obj, Transform transform, TouchInfo touchInfo) {
		// Save updated touch information
		this.touchInfo.set(touchInfo);
		boolean result = false;
		if (obj instanceof ImageElement) {
			// The state is applied to selectedImage rather than obj; these are the same object,
			// because findItemAt only ever returns selectedImage.
			result = selectedImage.applyState(transform);
		}
		// A redraw and listener notification happen only when applyState reports that it accepted
		// the transform.
		if (result) {
			// Redraw and notify the listener
			invalidate();

			if(viewUpdatedListener != null){
				viewUpdatedListener.onViewUpdated();
			}

		}
		return result;
	}

	@Override
	public void fillTransform(Object obj, Transform transform) {
		if (obj instanceof ImageElement) {
			ImageElement image = selectedImage;
			// The second argument is the mean of the two scales; for example, scaleX 2 and scaleY
			// 1 give 1.5.
			transform.set(image.getCenterX(), image.getCenterY(), (touchMode & 2) == 0,
					(image.getScaleX() + image.getScaleY()) / 2.0f, (touchMode & 2) != 0, image.getScaleX(), image.getScaleY(),
					(touchMode & 1) != 0, image.getRotation());
		}
	}
	
	public List<Object> getImages() {
		return CollageSession.getInstance().getObjects();
	}

	private ViewUpdatedListener viewUpdatedListener;

	public void setViewUpdatedListener(ViewUpdatedListener viewUpdatedListener) {
		this.viewUpdatedListener = viewUpdatedListener;
	}

	// used to notify view is updated to the component attached
	public interface ViewUpdatedListener{
		public void onViewUpdated();
	}

}
