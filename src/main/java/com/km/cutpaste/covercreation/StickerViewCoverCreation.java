/*
 * A canvas that layers a background texture, image stickers, text stickers and freehand brush
 * strokes, and lets the user either move stickers or draw. Outside freehand mode, touches go to
 * StickerTouchHandler, which calls back findStickerAt, bringToFront, getPositionAndScale and
 * setPositionAndScale on this view. In freehand mode, down, move and up events build a Path that
 * becomes a PathStroke. Stickers share one list whose order is their stacking order. Undo and redo
 * move strokes between two lists. getFinalBitmap renders the view and crops it to dest, which
 * onDraw sets when it draws the texture.
 */
package com.km.cutpaste.covercreation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.ImageSticker.StickerCallback;
import com.km.cutpaste.stickerview.PathStroke;
import com.km.cutpaste.stickerview.StickerTouchHandler;
import com.km.cutpaste.stickerview.StickerTouchHandler.StickerCallbacks;
import com.km.cutpaste.stickerview.StickerTouchHandler.TouchInfo;
import com.km.cutpaste.stickerview.TextSticker;
import com.km.cutpaste.stickerview.TextSticker2;

import java.util.ArrayList;
import java.util.Iterator;

public class StickerViewCoverCreation extends View implements StickerCallbacks {

	private TapListener tapListener;
	private Bitmap bitmap;
	/**
	 * Holds ImageSticker, TextSticker and TextSticker2 objects. The last index is topmost, because
	 * bringToFront moves a touched sticker to the end.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private StickerTouchHandler touchHandler = new StickerTouchHandler(this);
	private TouchInfo touchInfo = new TouchInfo();
	/**
	 * When true, onDraw overlays the current touch points and the line between two fingers.
	 */
	private boolean showTouchInfo = false;
	/**
	 * Bit value 2 chooses which of the two scale flags passed to the callback is true. Bit value 1
	 * sets the flag passed just before the angle. The default 1 makes the first scale flag true
	 * and that last flag true.
	 */
	private int alignMode = 1;
	private Paint touchPaint = new Paint();
	private boolean saved;


	//FrameRelated
	private Bitmap texture;
	/**
	 * onDraw writes this from the texture's aspect ratio, but the texture is drawn into dest, so
	 * these values do not change what is drawn.
	 */
	public RectF bounds = new RectF();
	
	/**
	 * Full-view rectangle the texture was last drawn into. It stays null until onDraw draws a
	 * texture.
	 */
	private Rect dest;

	//Frame
	private Bitmap frame;
	  
	Context context;


	//Brush related
	private boolean freeHandDraw;
	private float lastX;
	private float lastY;
	public Paint brushPaint;
	public Path path;
	private int color = Color.WHITE;
	private int brushSize = 10;
	/**
	 * Finished strokes, drawn in order above all stickers. undoneStrokes is the redo stack, and
	 * each new stroke clears it.
	 */
	public ArrayList<PathStroke> strokes;
	private ArrayList<PathStroke> undoneStrokes;

	public StickerViewCoverCreation(Context context) {
		this(context, null);
		this.context = context;
	}

	public StickerViewCoverCreation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public StickerViewCoverCreation(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);
		this.context = context;

		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(color);

		path = new Path();
		strokes = new ArrayList<PathStroke>();
		undoneStrokes = new ArrayList<PathStroke>();
	}

	public void addSticker(Object d)
	{
		saved = false;
		images.add(d);
	}

	public void applyToTopSticker(Context context,int[] values)
	{

		final Resources res = context.getResources();
		int count = images.size();

		// Only the topmost sticker is loaded, and only if it is an ImageSticker. With an empty
		// list, count - 1 is -1 and get throws IndexOutOfBoundsException.
		if(images.get(count - 1) instanceof ImageSticker)
		{
			((ImageSticker) images.get(count - 1)).load(res , values);
		}
	}

	public void applyToSticker(Context context, boolean topDown , int[] values)
	{

		final Resources res = context.getResources();
		int count = images.size();

		if(!topDown)
		{
			// Scans from the bottom and loads the first selected TextSticker, or the item at the
			// last index if it is a TextSticker. Example: with [TextA, ImageB, TextC] and nothing
			// selected, i reaches 2 == size - 1 and TextC is loaded.
			for (int i = 0; i < images.size(); i++) {

				if (images.get(i) instanceof TextSticker) {

					if(((TextSticker) images.get(i)).isSelected() || images.size() == (i + 1))
					{
						((TextSticker) images.get(i)).load(res, values);
						break;
					}
				} 
			}
		}
		else
		{
			//apply values to top sticker
			if(images.get(count - 1) instanceof TextSticker )
			{
				((TextSticker) images.get(count - 1)).load(res , values);
			}
		}
	}


	public void setOnTapListener(TapListener listener) {
		this.tapListener = listener;
	}

	public Rect getDest() {
		return dest;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The texture is drawn only while bitmap is null.
		if (bitmap == null && texture != null) {
			dest = null;
			int areaHeight = getHeight();
			int areaWidth = getWidth();
			// Example: a 1000x500 texture gives a ratio of 2, so a 400x600 view gives height 200
			// and top = bottom = 200. A 1000x2000 texture gives height 800 > 600, so bounds
			// becomes 0,0,400,0.
			float aspectRatio = (1f * texture.getWidth() / texture.getHeight());
			float height = (float) (areaWidth * 1.0f) / aspectRatio;
			bounds.top = (areaHeight - height) / 2;
			bounds.bottom = (areaHeight - height) / 2;
			if(height > (float) (areaHeight * 1.0f) )
			{
				bounds.left = 0;
				bounds.right = areaWidth;
				bounds.top = 0;
				bounds.bottom = 0;
			}
			// The texture is stretched over the whole view, whatever the aspect ratio computed
			// above.
			dest = new Rect(0, 0, getWidth() , getHeight());
			canvas.drawBitmap(texture, null, dest, null);
		}
		int count = images.size();

		// Image stickers are drawn in this first pass and text stickers in the next, so text
		// always sits above images whatever the list order. Each draw is wrapped, so a failing
		// sticker is logged and the rest still draw.
		for (int i = 0; i < count; i++) {

			try{
				if (images.get(i) instanceof ImageSticker) {
					((ImageSticker) images.get(i)).draw(canvas);
				} 
			}
			catch(Exception e)
			{
				Log.v("KM","Error drawing 1");
				Crashlytics.logException(e);
			}
		}
		for (int i = 0; i < count; i++) {
			try{
				if (images.get(i) instanceof TextSticker) {
					((TextSticker) images.get(i)).draw(canvas);
				} else if(images.get(i) instanceof TextSticker2) {
					((TextSticker2) images.get(i)).draw(canvas);
				}
			}
			catch(Exception e)
			{
				Log.v("KM","Error drawing 2");
				Crashlytics.logException(e);
			}
		}
		// Finished strokes, then the in-progress path, go on top of every sticker.
		for(PathStroke pathStroke: strokes)
		{
			canvas.drawPath(pathStroke.getPath(), pathStroke.getPaint());
		}
		canvas.drawPath(path, brushPaint);
		if (showTouchInfo) {
			drawTouchPoints(canvas);
		}
	}


	private void drawTouchPoints(Canvas canvas) {
		if (touchInfo.isDown()) {
			touchPaint.setColor(Color.GREEN);
			touchPaint.setStrokeWidth(1f);
			touchPaint.setStyle(Paint.Style.STROKE);
			touchPaint.setAntiAlias(true);

			float[] x = touchInfo.getXs();
			float[] y = touchInfo.getYs();
			float[] s = touchInfo.getPressures();

			// At most two points are shown. Each circle's radius is pressure times 40, so a
			// pressure of 0.5 gives 20 px.
			int count = Math.min(touchInfo.getNumTouchPoints(), 2);
			for (int i = 0; i < count; i++) {
				canvas.drawCircle(x[i], y[i], s[i] * 20f * 2, touchPaint);
			}

			if (count == 2) {
				touchPaint.setStrokeWidth(2f);
				canvas.drawLine(x[0], y[0], x[1], y[1], touchPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While drawing, the touch handler sees no events, so stickers cannot move. Returning true
		// keeps the rest of the gesture coming to this view.
		if(freeHandDraw)
		{
			// getAction carries pointer-index bits, so secondary-pointer events match no case and
			// are ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(event);
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(event);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke(event);
				break;
			}
			invalidate();
			return true;
		}
		else
		{
			return touchHandler.onTouchEvent(event);
		}
	}
	private void finishStroke(MotionEvent event) {
		path.lineTo(lastX, lastY);
		// The stroke gets a copy of brushPaint, so later size or color changes leave finished
		// strokes unchanged. A fresh Path is made because startStroke resets the current one in
		// place.
		strokes.add(new PathStroke(path, brushSize, color, new Paint(brushPaint)));
		undoneStrokes.clear();
		saved = false;
		path = new Path();
	}

	private void continueStroke(MotionEvent event) {
		// Each move ends the curve at the midpoint between the last and current points, using the
		// last point as control. Example: last (0,0) and event (10,4) end at (5,2).
		path.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
		lastX = event.getX();
		lastY = event.getY();

	}

	private void startStroke(MotionEvent event) {
		path.reset();
		path.moveTo(event.getX(), event.getY());
		lastX = event.getX();
		lastY = event.getY();

	}

	@Override
	public Object findStickerAt(TouchInfo info) {
		float x = info.getX();
		float y = info.getY();

		Object result = null;
		int count = images.size();
		int end = count;

		//TextSticker2 hittest first
		for (int i = end - 1; i >= 0; i--) {
			Object d = images.get(i);

			if (d instanceof TextSticker2) {
				TextSticker2 q = ((TextSticker2) d);
				if (q.contains(x, y)) {
					result = d;
					break;
				}
			}
			else if(d instanceof TextSticker)
			{
				TextSticker q = ((TextSticker) d);
				if (q.containsPoint(x,y)) {
					result = d;
					break;
				}
			}
		}

		if (result == null) {
			//ImageSticker hittest next
			for (int i = end - 1; i >= 0; i--) {
				Object d = images.get(i);

				if (d instanceof ImageSticker) {
					ImageSticker q = ((ImageSticker) d);
					if (q.containsPoint(x, y)) {
						result = d;
						break;
					}
				}
			}
		}
		return result;
	}


	@Override
	public void bringToFront(Object d, TouchInfo info) {
		touchInfo.set(info);
		if (d != null) {
			// Moving the sticker to the end makes it topmost. With null, the order stays but the
			// touch info is still stored and the view redraws.
			images.remove(d);
			images.add(d);
		}
		invalidate();
	}
	
	@Override
	public void getPositionAndScale(Object d, StickerCallback callback) {

		// Every type reports its center, mean scale, per-axis scales and angle. Any object that is
		// neither text type is cast to ImageSticker.
		if(d instanceof TextSticker2)
		{		
			TextSticker2 d2 = (TextSticker2) d;
			callback.set(d2.getCenterX(),
					d2.getCenterY(),
					((alignMode & 2) == 0),
					(d2.getScaleX() + d2.getScaleY()) / 2,
					((alignMode & 2) != 0),
					d2.getScaleX(),
					d2.getScaleY(),
					((alignMode & 1) != 0),
					d2.getRotation());
		}
		else if(d instanceof TextSticker)
		{		
			TextSticker d2 = (TextSticker) d;
			callback.set(d2.getCenterX(),
					d2.getCenterY(),
					((alignMode & 2) == 0),
					(d2.getScaleX() + d2.getScaleY()) / 2,
					((alignMode & 2) != 0),
					d2.getScaleX(),
					d2.getScaleY(),
					((alignMode & 1) != 0),
					d2.getAngle());
		}
		else
		{
			ImageSticker d2 = (ImageSticker) d;
			callback.set(d2.getCenterX(),
					d2.getCenterY(),
					((alignMode & 2) == 0),
					(d2.getScaleX() + d2.getScaleY()) / 2,
					((alignMode & 2) != 0),
					d2.getScaleX(),
					d2.getScaleY(),
					((alignMode & 1) != 0),
					d2.getAngle());
		}
	}

	@Override
	public boolean setPositionAndScale(Object d, StickerCallback callback, TouchInfo info) {
		touchInfo.set(info);
		boolean result = false;

		// Any object that is neither TextSticker nor ImageSticker is treated as a TextSticker2.
		// The view redraws only when the sticker reports a change.
		if(d instanceof TextSticker)
		{
			result  = ((TextSticker) d).setPos(callback);
		}
		else if(d instanceof ImageSticker)
		{
			result = ((ImageSticker) d).setPos(callback);
		}
		else
		{
			result = ((TextSticker2) d).applyTransformState(callback);
		}
		if (result) invalidate();
		return result;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}


	public void setFrame(Bitmap fb)
	{
		frame = fb;
	}
	public Bitmap getFrame()
	{
		return frame; 
	}

	public ArrayList<Object> getImages()
	{
		return images;
	}

	public boolean hasStickers()
	{
		Iterator<Object> ite = images.iterator();

		while(ite.hasNext())
		{
			Object obj = ite.next();

			// TextSticker2 objects do not count here.
			if( obj instanceof ImageSticker || 
					obj instanceof TextSticker)
				return true;
		}

		return false;

	}

	public void setTexture(Bitmap bitmap) {
		saved = false;
		texture = bitmap;
	}
	public Bitmap getTexture() {
		return texture;
	}

	@Override
	public void onItemPressed(Object sticker, TouchInfo touchInfo) {
		// Called without a null check, so setOnTapListener must run before the first press.
		tapListener.onTap(sticker, touchInfo);

	}

	@Override
	public void onItemReleased(Object sticker, TouchInfo touchInfo) {}

	public static interface TapListener {
		public void onTap(Object sticker, TouchInfo touchInfo);
	}

	public void removeSticker(Object obj) {
		images.remove(obj);
		invalidate();
	}


	public void setFreeHandDrawMode(boolean isFreeHand)
	{
		freeHandDraw = isFreeHand;
	}


	public void setBrushSize(int size)
	{
		brushSize = size;
		brushPaint.setStrokeWidth(brushSize);
		invalidate();
	}

	public void setDrawColor(int color)
	{
		this.color = color;
		brushPaint.setColor(color);
		invalidate();
	}
	
	public void undo()
	{
		if(strokes.size() > 0)
		{
			// The newest stroke moves onto the redo stack.
			undoneStrokes.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}
	public void redo()
	{
		if(undoneStrokes.size() > 0)
		{
			strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
			invalidate();
		}
	}

	public Bitmap getFinalBitmap()
	{
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(b);
		draw(canvas);

		// Needs onDraw to have drawn the texture so that dest is set. Because dest covers the full
		// view, the crop keeps the whole render.
		Bitmap c = Bitmap.createBitmap(b , dest.left , dest.top , dest.width() , dest.height());

		return c;
	}

	public boolean getSaved()
	{
		return saved;
	}

	public void setSaved(boolean value)
	{
		saved = value;
	}


}
