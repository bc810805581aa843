/*
 * Holds a line of text with a position, scale and rotation, and draws it rotated about the centre
 * of its bounds. Gesture transforms arrive through applyState, which scales the paint's text size
 * and sizes the bounds from the measured text; draw then reads those bounds.
 */
package com.km.cutpaste.crazaart.collageedit.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextElement {

	public String text;
	private Paint paint = new Paint();

	private int width, height;
	private int screenWidth, screenHeight;
	private float posX, posY;
	private float scaleX, scaleY;
	private float rotation;
	private float left, right, top, bottom;
	private float textSize;
	/**
	 * Last transform passed to applyState.
	 */
	CollageDrawable.Transform tag;
	/**
	 * Bit 2 selects separate X and Y scales. It is never set in this class, so applyState uses the
	 * uniform scale.
	 */
	private int mode;

	public int textColor;

	public TextElement() {

	}

	public boolean applyState(CollageDrawable.Transform tag) {
		this.tag = tag;

		return applyLayout(tag.getX(), tag.getY(), (mode & 2) != 0 ? tag.getScaleX() : tag.getScale(),
				(mode & 2) != 0 ? tag.getScaleY() : tag.getScale(),
				tag.getRotation());

	}

	/**
	 * Width and height are never assigned in this class and stay 0. So w and h are 0, and the
	 * left, top and bottom edges all sit at the given position.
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

		this.posX = posX;
		this.posY = posY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = angle;
		this.left = newLeft;
		this.top = newTop;
		this.bottom = newBottom;

		// The text size follows scaleX, or scaleY if scaleX is 0, or 1 if both are 0. A size of 20
		// with scaleX 1.5 becomes 30.
		getPaint().setTextSize(textSize * (scaleX == 0 ? scaleY == 0 ? 1 : scaleY : scaleX));

		// the right edge follows the measured text width
		this.right = this.left + getPaint().measureText(text);

		return true;
	}

	public boolean containsPoint(float x, float y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		float centerX = (right + left) / 2;
		float centerY = (bottom + top) / 2;

		getPaint().setColor(textColor);

		// Measured again on every frame so the hit area follows the current paint size. The text
		// is drawn with its baseline on bottom.
		right = left + getPaint().measureText(text);

		canvas.translate(centerX, centerY);
		canvas.rotate(rotation * 180.0f / (float) Math.PI);
		canvas.translate(-centerX, -centerY);
		canvas.drawText(text, left, bottom, getPaint());

		canvas.restore();
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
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

	public Paint getPaint() {
		return paint;
	}

	public void setScreenSize(int screenWidth2, int screenHeight2) {
		screenWidth = screenWidth2;
		screenHeight = screenHeight2;
	}
}
