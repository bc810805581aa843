/*
 * Keeps the on-screen placement of a text sticker whose text is drawn by a TextArtView: an
 * unrotated box (left, top, right, bottom), a center, per-axis scale and a rotation in radians,
 * all in screen pixels. Placement comes in through initPlacement, placeInRect or the apply*State
 * methods, and each of these passes it to setBounds or setRectBounds. Both of those refuse a box
 * lying wholly outside a 100-pixel inset of the screen, and otherwise overwrite every placement
 * field. The fresh flag marks a sticker that has not been placed yet and changes how its first
 * placement is computed. draw and contains read the stored box, so they assume a placement has
 * already succeeded.
 */
package com.km.cutpaste.stickerview;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.km.cutpaste.textart.TextArtView;

public class TextSticker2 implements Cloneable {

	private TextPaint textPaint;
	private Path path;
	private String text;
	private int width;
	private int height;
	/**
	 * True until the first accepted placement. While it is true, setBounds replaces its computed
	 * box with one built from offset, width and height, and placeInRect skips edge clamping.
	 */
	private boolean fresh;
	/**
	 * Only bit 0x2 is read. When it is set, the apply*State methods take separate X and Y scales.
	 * At its initial value of 1 the bit is clear, so both axes use getScale().
	 */
	private int flags = 1;
	private boolean locked = false;
	private float centerX;
	private float centerY;
	private float scaleX;
	private float scaleY;
	/**
	 * Stored in radians; draw converts it to degrees, so PI/2 becomes 90.
	 */
	private float rotation;
	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * The top-left corner for a fresh sticker's first box. It must already be set (initPlacement
	 * does this) whenever setBounds runs while fresh, because setBounds reads offset[0] and
	 * offset[1].
	 */
	int[] offset;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Pixels added on every side of the box, both for hit testing in contains and for the frame in
	 * draw.
	 */
	private int padding;
	private int shadowColor;
	private float shadowDx, shadowDy, shadowRadius;
	private int alpha = 255;
	private int outlineColor = 0xFF000000;
	private int outlineWidth = 3;

	private float edgeWidth = 1.5f;
	private float embossRadius = 3;
	private float embossDepth = 3;

	private boolean shadowEnabled;
	private int frameGap;
	private TextArtView textView;
	private float textSize;
	private int state;
	private int curvingAngle;
	private Matrix matrix;

	public TextSticker2(final int width, final int height, TextArtView textView, Resources resources) {
		this.padding = 10;
		this.shadowColor = Color.BLACK;
		this.frameGap = 5;
		this.textSize = 50;
		this.state = 0;
		this.path = new Path();
		this.shadowDx = 0;
		this.shadowDy = 0;
		this.shadowRadius = 0;
		this.textView = textView;
		this.matrix = new Matrix();
		this.fresh = true;
		this.width = width;
		this.height = height;
		this.textPaint = new TextPaint();
		updateScreenSize(resources);
	}

	/**
	 * Takes the longer display side as the width in landscape and the shorter side in portrait,
	 * whatever order widthPixels and heightPixels report. For example, 1080x2340 in portrait gives
	 * a width of 1080 and a height of 2340.
	 */
	private void updateScreenSize(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		} else {
			this.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		}
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
		} else {
			this.screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		}
	}

	public void initPlacement(Resources resources, int[] offset) {

		updateScreenSize(resources);
		float centerX;
		float centerY;
		float scaleX;
		float scaleY;
		this.offset = offset;
		if (this.fresh) {
			// Picks a random center at least 100 pixels in from each edge. For a fresh sticker
			// this center only decides whether setBounds accepts the placement; the stored box
			// then comes from offset.
			float x = (float) (Math.random() * (this.screenWidth - 200.0f)) + 100.0f;
			float y = 100.0f + (float) (Math.random() * (this.screenHeight - 200.0f));
			Math.max(this.screenWidth, this.screenHeight);
			Math.max(width, height);
			Math.random();
			centerX = x;
			centerY = y;
			scaleX = 1;
			scaleY = 1;
		} else {
			centerX = this.centerX;
			centerY = this.centerY;
			scaleX = this.scaleX;
			scaleY = this.scaleY;
			// Pulls the center back to a 100-pixel inset if the previous box lies wholly past that
			// inset, so that setBounds does not reject a sticker left off-screen after a rotation
			// or resize.
			if (this.right < 100f) {
				centerX = 100f;
			} else if (this.left > this.screenWidth - 100f) {
				centerX = this.screenWidth - 100f;
			}
			if (this.bottom < 100f) {
				centerY = 100f;
			} else if (this.top > this.screenHeight - 100f) {
				centerY = this.screenHeight - 100f;
			}
		}
		// Rotation is reset to 0. If setBounds refuses the box, no field changes and a fresh
		// sticker stays fresh.
		setBounds(centerX, centerY, scaleX, scaleY, 0);
	}


	/**
	 * Hit-tests against the stored box grown by padding. If the text, laid out at 90% of the
	 * screen width and scaled, is taller than that box, the box is stretched downward first.
	 */
	public boolean contains(float x, float y) {

		StaticLayout layout = new StaticLayout(this.textView.getText(), this.textView.getPaint(),
				(int) (screenWidth * 0.9f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		int height = layout.getHeight();

		RectF tr = new RectF(0, 0, (int) (layout.getWidth() * scaleX), (int) (layout.getHeight() * scaleY));
		RectF b = new RectF((int) left - padding, (int) top - padding, (int) right + padding, (int) bottom + padding);
		// The right-hand side uses the old height. For example, a box with top 100 and bottom 150
		// pads to 90..160 (height 70). A 200-pixel-tall layout then gives a bottom of 90 + 200 +
		// 35 = 325.
		if (tr.height() > b.height()) {
			b.bottom = b.top + tr.height() + ((float) b.height()) / 2;
		}

		return b.contains(x, y);
	}


	public void draw(Canvas canvas) {
		float cx = (right + left) / 2;
		float cy = (bottom + top) / 2;

		canvas.save();
		{
			// Rotates about the stored center, then moves to the box's top-left corner and scales,
			// so the TextArtView draws in its own unscaled coordinates.
			canvas.rotate(rotation * 180 / (float) Math.PI, centerX, centerY);
			canvas.translate(left, top);

			canvas.scale(scaleX, scaleY);
			textView.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		{

			// The second pass rotates about the middle of the box rather than about centerX and
			// centerY. matrix is rebuilt to hold the same rotation.
			canvas.translate(cx, cy);
			canvas.rotate(rotation * 180 / (float) Math.PI);
			canvas.translate(-cx, -cy);
			this.matrix.reset();
			this.matrix.preTranslate(cx, cy);
			this.matrix.preRotate(rotation * 180 / (float) Math.PI);
			this.matrix.preTranslate(-cx, -cy);

			Rect rect = new Rect();
			this.textView.getPaint().getTextBounds(this.textView.getText().toString(), 0, this.textView.getText().toString().length(), rect);

			// The embossed stroke frame is drawn only when shadowEnabled is set. It uses
			// outlineColor and outlineWidth and sits around the padded box.
			if (this.isShadowEnabled()) {

				Paint paint = new Paint();
				paint.setColor(this.outlineColor);

				EmbossMaskFilter mMaskFilter = new EmbossMaskFilter(new float[]{0, 1, .5f},
						0.8f/*light*/, embossDepth, embossRadius);
				paint.setMaskFilter(mMaskFilter);

				paint.setStrokeWidth(outlineWidth);
				paint.setStyle(Paint.Style.STROKE);

				Rect frameToDraw = new Rect(
						(int) left - padding, (int) top - padding,
						(int) right + padding, (int) bottom + padding);

				canvas.drawRect(frameToDraw, paint);

			}

		}
		canvas.restore();
	}

	public float getCenterX() {
		return this.centerX;
	}

	public float getCenterY() {
		return this.centerY;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public float getRotation() {
		return this.rotation;
	}

	public void setScaleX(float scaleX) {

		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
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

	public void setLeft(float left) {
		this.left = left;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}


	public boolean isShadowEnabled() {
		return shadowEnabled;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	/**
	 * The arc the text is bent along, -360 to 360 degrees (0 = straight), as set on the TextArtView
	 * that draws it; kept here so the editor can reopen the sticker with it.
	 */
	public int getCurvingAngle() {
		return curvingAngle;
	}

	public void setCurvingAngle(int curvingAngle) {
		this.curvingAngle = curvingAngle;
	}

	/**
	 * Object.clone copies fields one by one, so the copy shares textPaint, path, matrix, offset
	 * and textView with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


	public Paint getTextPaint() {
		return textPaint;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * Only textPaint takes the alpha. setRectBounds measures with textPaint, but draw renders
	 * through the TextArtView.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		getTextPaint().setAlpha(alpha);
	}

	public float getShadowDx() {
		return shadowDx;
	}

	public void setShadowDx(float shadowDx) {
		this.shadowDx = shadowDx;
	}

	public float getShadowDy() {
		return shadowDy;
	}

	public void setShadowDy(float shadowDy) {
		this.shadowDy = shadowDy;
	}

	public float getShadowRadius() {
		return shadowRadius;
	}

	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
	}

	public void setState(int i) {
		this.state = i;
	}

	public int getState() {
		return this.state;
	}

	public TextArtView getTextArtView() {
		return textView;
	}

	/**
	 * Maps the callback's position, scale and angle onto setBounds and returns whether the
	 * placement was accepted. On false, the sticker keeps its previous placement.
	 */
	public boolean applyTransformState(ImageSticker.StickerCallback t) {

		float scale = 1.0F;
		if ((this.flags & 0x2) != 0) {
			scale = (float) t.getScaleX();
		} else {
			scale = (float) t.getScale();
		}

		float scaleValue = 1.0F;
		if ((this.flags & 0x2) != 0) {
			scaleValue = (float) t.getScaleY();
		} else {
			scaleValue = (float) t.getScale();
		}
		return setBounds((float) t.getX(), (float) t.getY(), scale, scaleValue, (float) t.getAngle());

	}

	/**
	 * Passes scale 1, so setRectBounds uses a text size of textSize x 1.
	 */
	public void placeInRect(Resources resources, RectF rect) {

		updateScreenSize(resources);
		float centerX = rect.centerX();
		float centerY = rect.centerY();

		this.width = (int) rect.width();
		this.height = (int) rect.height();
		// A fresh sticker is placed exactly at the rectangle's center. Later calls clamp the
		// center using the previous box, as initPlacement does.
		if (this.fresh) {
			this.fresh = false;
		} else {
			if (this.right < 100f) {
				centerX = 100f;
			} else if (this.left > this.screenWidth - 100f) {
				centerX = this.screenWidth - 100f;
			}
			if (this.bottom < 100f) {
				centerY = 100f;
			} else if (this.top > this.screenHeight - 100f) {
				centerY = this.screenHeight - 100f;
			}
		}
		setRectBounds(centerX, centerY, 1, 1, 0,
				rect.left, rect.right, rect.top, rect.bottom);
	}

	private boolean setBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
		// The integer division drops odd pixels before scaling: a width of 201 at scale 2 gives a
		// half-width of 200.
		float halfWidth = (this.width / 2) * scaleX;
		float halfHeight = (this.height / 2) * scaleY;
		float left = centerX - halfWidth;
		float top = centerY - halfHeight;
		float right = centerX + halfWidth;
		float bottom = centerY + halfHeight;


		// Rejects only a box wholly beyond the inset. With screenWidth 1080, a box whose left edge
		// is 990 fails, but one spanning 950..1200 passes.
		if (left > this.screenWidth - 100f || right < 100f) {
			return false;
		} else if (top > this.screenHeight - 100f || bottom < 100f) {
			return false;
		} else {
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.rotation = rotation;

			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;

			// On the first accepted call, the box is moved to offset with an unscaled width and
			// height, and center and scale are recomputed to match it.
			if (this.fresh) {
				this.right = this.width;
				this.bottom = this.height;
				this.left = this.offset[0];
				this.top = this.offset[1];
				this.right = this.left + this.right;
				this.bottom = this.top + this.bottom;
				this.centerX = this.left + (this.right - this.left) / 2.0f;
				this.centerY = this.top + (this.bottom - this.top) / 2.0f;
				this.scaleX = 1;
				this.scaleY = 1;
			}

			this.fresh = false;
			return true;
		}
	}

	private boolean setRectBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation,
								  float left, float right, float top, float bottom) {

		float halfWidth = (this.width / 2) * scaleX;
		float halfHeight = (this.height / 2) * scaleY;
		// An all-zero rectangle means none was given, so the box is derived from the center, scale
		// and width/height as in setBounds.
		if (left == 0 && right == 0 && top == 0 && bottom == 0) {
			left = centerX - halfWidth;
			top = centerY - halfHeight;
			right = centerX + halfWidth;
			bottom = centerY + halfHeight;
		}

		if (left > this.screenWidth - 100f || right < 100f) {
			return false;
		} else if (top > this.screenHeight - 100f || bottom < 100f) {
			return false;
		} else {
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.rotation = rotation;

			this.left = left;
			this.top = top;

			// The text size follows scaleX, falls back to scaleY if scaleX is 0, and falls back to
			// 1 if both are 0. For example, scale 1.5 with textSize 50 gives 75.
			getTextPaint().setTextSize(textSize * (scaleX == 0 ? (scaleY == 0 ? 1.0f : scaleY) : scaleX));
			// The width comes from the measured text, not from the rectangle. The rectangle's
			// right edge only matters for the margin test.
			this.right = this.left + getTextPaint().measureText(text);
			this.bottom = bottom;

			return true;
		}
	}

	/**
	 * Same mapping as applyTransformState. Casting the masked flags to float before comparing with
	 * 0 gives the same result as the int test.
	 */
	public boolean applyBlendState(ImageSticker.StickerCallback blendParmas) {
		float scale = (float) (flags & 0x2) != 0 ? (float) blendParmas.getScaleX() : (float) blendParmas.getScale();
		float scaleValue = (float) (flags & 0x2) != 0 ? (float) blendParmas.getScaleY() : (float) blendParmas.getScale();
		return setBounds((float) blendParmas.getX(), (float) blendParmas.getY(), scale, scaleValue,
				(float) blendParmas.getAngle());
	}

	public boolean applySmartBlendState(ImageSticker.StickerCallback smartBlendParams) {

		float scale = (float) (flags & 0x2) != 0 ? (float) smartBlendParams.getScaleX() : (float) smartBlendParams.getScale();
		float scaleValue = (float) (flags & 0x2) != 0 ? (float) smartBlendParams.getScaleY() : (float) smartBlendParams.getScale();
		return setBounds((float) smartBlendParams.getX(), (float) smartBlendParams.getY(), scale, scaleValue,
				(float) smartBlendParams.getAngle());
	}

	public boolean applyTextArtState(ImageSticker.StickerCallback textRenderer) {
		float scale = (float) (flags & 0x2) != 0 ? (float) textRenderer.getScaleX() : (float) textRenderer.getScale();
		float scaleValue = (float) (flags & 0x2) != 0 ? (float) textRenderer.getScaleY() : (float) textRenderer.getScale();
		return setBounds((float) textRenderer.getX(), (float) textRenderer.getY(), scale, scaleValue, (float) textRenderer.getAngle());
	}

	public boolean applyCallbackState(ImageSticker.StickerCallback callback) {
		float scale = (float) (flags & 0x2) != 0 ? (float) callback.getScaleX() : (float) callback.getScale();
		float scaleValue = (float) (flags & 0x2) != 0 ? (float) callback.getScaleY() : (float) callback.getScale();
		return setBounds((float) callback.getX(), (float) callback.getY(), scale, scaleValue, (float) callback.getAngle());
	}
}
