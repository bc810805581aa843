/*
 * Holds one collage photo: its bitmap, its on-screen bounds, centre, scale and rotation, and its
 * border and alpha settings, and paints itself onto a canvas. A caller first places it with
 * placeInRect or placeInRectKeepRatio, which also read the bitmap size into width and height.
 * Later gestures arrive through applyState, whose bounds math depends on those cached sizes. Both
 * placement paths and applyState refuse a layout whose bounds lie wholly outside the screen
 * rectangle, and then leave the old state unchanged. The fresh flag marks an element that has not
 * been placed yet; the first placement clears it.
 */
package com.km.cutpaste.crazaart.collageedit.model;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.cutpaste.crazaart.filter.FilterItem;

public class ImageElement {

	private Bitmap bitmap;
	private String name;
	/**
	 * Top-left corner that applyLayout uses while the element is still fresh. It is read as x at
	 * index 0 and y at index 1, so it must hold at least two values by then.
	 */
	int[] startPos;

	private int width, height;
	private int screenWidth, screenHeight;
	private float centerX, centerY;
	private float scaleX = 1, scaleY = 1;
	/**
	 * In radians; draw converts it to degrees.
	 */
	private float rotation;
	/**
	 * The left, right, top and bottom edges are axis-aligned bounds in screen pixels, before
	 * rotation. draw stretches the bitmap into them and containsPoint tests against them.
	 */
	private float left;
	private float right;
	private float top;
	private float bottom;
	private int layer;

	private boolean fresh;
	private boolean locked;
	private boolean hidden;
	private boolean background;
	private boolean keepRatio;
	private boolean fixedSize;
	private boolean mirrored;
	private boolean borderEnabled;

	/**
	 * Bit 2 selects separate X and Y scales in applyState. The value 1 leaves that bit clear and
	 * nothing in this class changes it, so applyState uses the uniform scale.
	 */
	private int flags = 1;

	private int strokeWidth = 12;
	private int alpha = 255;
	private int color = Color.WHITE;
	private Paint paint = new Paint();
	private int shapeType = 0;
	/** The template's filter for this image (Original unless the template names one). */
	private FilterItem.Effect effect = FilterItem.Effect.Original;
	/** The picture before any edit, kept across the image editor's working copies. */
	private Bitmap original;
	/** True when the bitmap is a cut-out (transparent around the subject), not a full photo. */
	private boolean cutout;

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean b) {
		fresh  = b;
	}

	/**
	 * Reads the screen size at once; width and height stay 0 until a placement method reads the
	 * bitmap size.
	 */
	public ImageElement(Bitmap bitmap, Resources resources) {
		this.bitmap = bitmap;
		fresh = true;
		updateScreenSize(resources);
	}

	/**
	 * The pixels are copied into a new mutable bitmap, but startPos is the same array as in the
	 * source. Background, hidden, locked and flags are not copied and keep their defaults.
	 */
	public ImageElement(ImageElement t) {
		this.bitmap = t.bitmap.copy(t.bitmap.getConfig() , true);
		this.fresh = t.isFresh();
		this.name = t.getName() != null ? t.getName() : null;
		this.startPos = t.startPos;
		this.width = t.getWidth();
		this.height = t.getHeight();
		this.screenWidth = t.screenWidth;
		this.screenHeight = t.screenHeight;
		this.centerX = t.getCenterX();
		this.centerY = t.getCenterY();
		this.scaleX = t.scaleX;
		this.scaleY = t.scaleY;
		this.rotation = t.getRotation();
		this.left = t.getLeft();

		this.top = t.getTop();
		this.right = t.getRight();
		this.bottom = t.getBottom();
		this.layer = t.getLayer();
		this.strokeWidth = t.strokeWidth;
		this.color = t.color;
		this.alpha = t.alpha;
		this.borderEnabled = t.borderEnabled;
		this.shapeType = t.shapeType;
		this.mirrored = t.mirrored;
		this.keepRatio = t.isKeepRatio();
		this.fixedSize = t.isFixedSize();
	}

	public boolean isBackground() {
		return background;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Orders the display sides by the current orientation. A 1080 by 1920 display gives
	 * screenWidth 1080 and screenHeight 1920 in portrait, and 1920 by 1080 in landscape. The
	 * on-screen checks in placeBounds and applyLayout use these two values.
	 */
	private void updateScreenSize(Resources resources) {
		DisplayMetrics m = resources.getDisplayMetrics();
		screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
				.max(m.widthPixels, m.heightPixels)
				: Math.min(m.widthPixels, m.heightPixels);
		screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
				.min(m.widthPixels, m.heightPixels)
				: Math.max(m.widthPixels, m.heightPixels);
	}

	/**
	 * Stretches the bitmap to fill size. With a 400 by 400 bitmap and a 200 by 100 rect, scaleX
	 * becomes 0.5 and scaleY 0.25, and the bounds are the rect's own edges.
	 */
	public void placeInRect(Resources res, RectF size) {
		float newRight = size.right;
		float newBottom = size.bottom;
		float newLeft = size.left;
		float newTop = size.top;
		float newX = size.centerX();
		float newY = size.centerY();

		updateScreenSize(res);

		width = bitmap.getWidth();
		height = bitmap.getHeight();

		scaleX = size.width() / width;
		scaleY = size.height() / height;

		float newScaleX = scaleX;
		float newScaleY = scaleY;

		// An element that was placed before and whose old bounds lay wholly off one side has its
		// centre pulled to that screen edge. The bounds passed on still come from the rect.
		if (fresh) {
			fresh = false;
		} else {
			if (right < 0)
				newX = 0;
			else if (left > screenWidth - 0)
				newX = screenWidth - 0;
			if (bottom < 0)
				newY = 0;
			else if (top > screenHeight - 0)
				newY = screenHeight - 0;
		}

		// The result of placeBounds is not checked, so a rect lying wholly off screen leaves the
		// previous layout in place.
		placeBounds(newX, newY, newScaleX, newScaleY, 0, newLeft, newRight, newTop,
				newBottom);
	}

	/**
	 * Keeps the bitmap at its natural size, centred in size, because the computed scales are
	 * overwritten with 1. A 300 by 200 bitmap centred at (500, 400) ends with bounds 350 to 650
	 * across and 300 to 500 down.
	 */
	public void placeInRectKeepRatio(Resources res, RectF size, boolean keepRatio) {
		float newRight = size.right;
		float newBottom = size.bottom;
		float newLeft = size.left;
		float newTop = size.top;
		float newX = size.centerX();
		float newY = size.centerY();

		updateScreenSize(res);

		width = bitmap.getWidth();
		height = bitmap.getHeight();

		scaleX = size.width() / width;
		scaleY = size.height() / height;

		scaleX = 1;
		scaleY = 1;

		float newScaleX = scaleX;
		float newScaleY = scaleY;

		if (fresh) {
			fresh = false;
		} else {
			if (right < 0)
				newX = 0;
			else if (left > screenWidth - 0)
				newX = screenWidth - 0;
			if (bottom < 0)
				newY = 0;
			else if (top > screenHeight - 0)
				newY = screenHeight - 0;
		}

		// Clearing fresh before applyLayout keeps it from moving the element to startPos.
		fresh = false;

		applyLayout(newX, newY, newScaleX, newScaleY, 0);
	}

	/**
	 * Uses explicit bounds, and derives them from the centre and half-size only when all four are
	 * 0. The half-size uses integer division on the bitmap size, so a 301-pixel width counts as
	 * 150 before scaling.
	 */
	private boolean placeBounds(float posX, float posY , float scaleX , float scaleY, float rot , float newLeft ,
	float newRight , float newTop , float newBottom) {
		float w = bitmap.getWidth() / 2 * scaleX;
		float h = bitmap.getHeight() / 2 * scaleY;

		// without explicit bounds, derive them from the center and scale
		if (newLeft == 0 &&  newRight == 0 && newTop == 0 && newBottom == 0) {
			newLeft = posX - w;
			newTop = posY- h;
			newRight = posX + w;
			newBottom = posY + h;
		}

		// Rejects only bounds that lie wholly beyond one screen edge; partly visible bounds are
		// kept.
		if (newLeft > screenWidth - 0 || newRight < 0
				|| newTop > screenHeight - 0 || newBottom < 0) {
			return false;
		}

		this.centerX = posX;
		this.centerY = posY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rot;
		this.left = newLeft;
		this.top = newTop;
		this.right = newRight;
		this.bottom = newBottom;

		return true;
	}

	/**
	 * Feeds a gesture transform into applyLayout. The result is false when the moved element would
	 * lie wholly off screen, and then nothing changes.
	 */
	public boolean applyState(CollageDrawable.Transform tag) {
		return applyLayout(tag.getX(), tag.getY(), (flags & 2) != 0 ? tag.getScaleX() : tag.getScale(),
				(flags & 2) != 0 ? tag.getScaleY() : tag.getScale(),
				tag.getRotation());

	}

	/**
	 * Rebuilds the bounds from centre and half-size: with width 200, scale 1.5 and centre x 300, w
	 * is 150 and the bounds run from 150 to 450. The width and height here are the values cached
	 * by the placement methods or the copy constructor, not read from the bitmap.
	 */
	private boolean applyLayout(float posX, float posY, float scaleX,
			float scaleY, float angle) {
		float w = width / 2 * scaleX;
		float h = height / 2 * scaleY;
		float newLeft = posX - w;
		float newTop = posY - h;
		float newRight = posX + w;
		float newBottom = posY + h;

		if (newLeft > screenWidth - 0 || newRight < 0
				|| newTop > screenHeight - 0 || newBottom < 0) {
			return false;
		}

		this.centerX = posX;
		this.centerY = posY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = angle;
		this.left = newLeft;
		this.top = newTop;
		this.right = newRight;
		this.bottom = newBottom;

		// a fresh image is placed at its start position in its original size
		if (fresh) {
			right = bitmap.getWidth();
			bottom = bitmap.getHeight();

			left = startPos[0];
			top = startPos[1];

			right = right + left;
			bottom = bottom + top;

			// recalculate the real center and scale of the object
			centerX = left + (right - left) / 2;
			centerY = top + (bottom - top) / 2;
			scaleX = 1;
			scaleY = 1;

		}
		fresh = false;

		return true;

	}

	/**
	 * Tests the unrotated bounds, edges included, so a rotated element is hit through its
	 * axis-aligned box.
	 */
	public boolean containsPoint(float x, float y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/**
	 * Rotates the canvas about the centre of the bounds, converting radians to degrees (about
	 * 1.5708 becomes 90). It then stretches the whole bitmap into the bounds, truncated to whole
	 * pixels. The border is stroked before the bitmap, so the bitmap covers the inner half of the
	 * stroke.
	 */
	public void draw(Canvas canvas) {
		paint.setAlpha(alpha);

		canvas.save();
		float cX =  (right + left) / 2;
		float cY =  (bottom + top) / 2;


		// save and restore stay paired on this early return as well.
		if (bitmap == null) {
			canvas.restore();

			return;
		}

		Rect rect = new Rect((int)left , (int)top , (int)right, (int)bottom);

		canvas.translate(cX , cY);
		canvas.rotate(rotation * 180.0f / (float) Math.PI);
		canvas.translate(-cX , -cY);

		if (hasBorder() == true) {
			Paint rectPaint = new Paint();
			rectPaint.setColor(color);
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(strokeWidth);
			rectPaint.setAlpha(alpha);

			Path path = new Path();

			// Shape type 0 strokes a rectangle along the bounds in the element's colour, stroke
			// width and alpha.
			if (shapeType == 0)
				canvas.drawRect(new RectF((int) left, (int) top, (int) right,
						(int) bottom), rectPaint);

			if (shapeType != 0) {
				canvas.drawPath(path, rectPaint);
			}
		}

		canvas.drawBitmap(bitmap, null, rect, paint);

		canvas.restore();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Does not update width and height; only the placement methods refresh those.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getRotation() {
		return rotation;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

	public int getLayer() {
		return layer;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isKeepRatio() {
		return keepRatio;
	}

	public void setKeepRatio(boolean keepRatio) {
		this.keepRatio = keepRatio;
	}

	public boolean isFixedSize() {
		return fixedSize;
	}

	public void setFixedSize(boolean fixedSize) {
		this.fixedSize = fixedSize;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getAlpha() {
		return alpha;
	}

	public boolean hasBorder() {
		return borderEnabled;
	}

	public String getName() {
			return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Turns the image about its centre; radians, as getRotation. */
	public void setAngle(float angle) {
		this.rotation = angle;
	}

	/** Position in the template's stacking order. */
	public void setLayerOrder(int layerOrder) {
		this.layer = layerOrder;
	}

	public void setEffect(FilterItem.Effect effect) {
		this.effect = effect;
	}

	public Bitmap getOriginal() {
		return original;
	}

	public void setOriginal(Bitmap original) {
		this.original = original;
	}

	public void setIsCutout(boolean cutout) {
		this.cutout = cutout;
	}

	/**
	 * Overrides the display-based sizes. A later placeInRect or placeInRectKeepRatio call replaces
	 * them again through updateScreenSize.
	 */
	public void setScreenSize(int screenWidth2, int screenHeight2) {
		screenWidth = screenWidth2;
		screenHeight = screenHeight2;
	}
}
