/*
 * Holds a rectangle and the Paint that goes with it as a plain mutable pair, with a getter and
 * setter for each.
 */
package com.km.cutpaste.motions.paint;

import android.graphics.Paint;
import android.graphics.RectF;

public class MotionFrame {
	public RectF getBounds() {
		return bounds;
	}
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
	public Paint getPaint() {
		return paint;
	}
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	private RectF bounds;
	private Paint paint;
}
