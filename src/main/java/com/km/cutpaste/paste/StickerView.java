/*
 * Keeps a z-ordered list of stickers over a background bitmap that is fitted into the view, and
 * draws the stickers in list order so later entries sit on top. Drawing and hit testing recognise
 * four sticker types: ImageSticker, TextSticker, TextSticker2 and GifSticker. A
 * StickerTouchHandler turns raw touches into callbacks here: find the topmost sticker under a
 * point, read or apply its centre, scale and angle, and move it to the front. Releases that miss
 * every sticker are checked against the text stickers' icons and reported to an ActionListener.
 * Export renders either one still bitmap or a GIF file frame by frame. Both exports map later
 * stickers back into the frame of initialRect once a background TextSticker is met, so
 * setInitialRect must be called before exporting when such a sticker exists.
 */
package com.km.cutpaste.paste;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.gesture.OnFloatChangeListener;
import com.km.cutpaste.stickerview.GifSticker;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;
import com.km.cutpaste.stickerview.TextSticker;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.utimity.CameraDirectory;
import com.km.cutpaste.utimity.GifEncoder;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the touch-handler callbacks: the handler keeps the gesture state, and this view owns
 * the sticker list, the hit tests and the redraws.
 */
public class StickerView extends View implements StickerTouchHandler.StickerCallbacks {
	private static final String TAG = "StickerView";
	/**
	 * Background image; every drawing pass fits it into the view, and a null value skips the
	 * background.
	 */
	private Bitmap bitmap;
	/**
	 * Index order is z-order: index 0 is drawn first, and the last entry is drawn on top and
	 * hit-tested first. Entries of any type other than the four sticker types are skipped when
	 * drawing.
	 */
	private ArrayList<Object> stickers = new ArrayList<Object>();
	private Context context;
	private StickerTouchHandler gestureController = new StickerTouchHandler(this);
	/**
	 * Rebuilt by each drawing pass from the fitted background. It stays null until a pass runs
	 * with a non-null bitmap, and while it is null no clip is applied.
	 */
	public Rect imageBounds;
	/**
	 * Copy of the latest touch, kept so drawTouchGuide can paint it after the handler moves on.
	 */
	private StickerTouchHandler.TouchInfo touchInfo = new StickerTouchHandler.TouchInfo();
	private boolean showTouchGuide = false;
	/**
	 * Untransformed rectangle of the background text sticker. Both export passes read it whenever
	 * they meet a TextSticker with isBackground() set, and a null value throws there.
	 */
	private RectF initialRect;
	private ActionListener listener;
	/**
	 * Bits 1 and 2 are read in getPositionAndScale.
	 */
	private int transformFlags = 1;
	private Paint paint = new Paint();
	public RectF imageRectF = new RectF();
	private float borderWidth = 8;
	/**
	 * Cleared by addSticker and otherwise changed only through setSaved.
	 */
	private boolean saved;
	private boolean gifAdded;
	private OnFloatChangeListener gifProgressListener;
	/**
	 * Kept as a float, so the GIF loop runs up to the next whole number: 12 gives 12 frames, 12.5
	 * gives 13, and 0 gives none.
	 */
	private float maxFrameCount = 0;
	/**
	 * While true, onDraw stops rescheduling itself, so GIF animation on screen pauses during
	 * export.
	 */
	private boolean saving;

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Only this constructor sets a black background. The chain ends in the three-argument
	 * constructor, so initView runs three times for this form and twice for the two-argument form;
	 * it only assigns the context and sets the layer type, so the repeats change nothing further.
	 */
	public StickerView(Context context) {
		this(context, null);
		this.setBackgroundColor(Color.BLACK);
		initView(context);
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView(context);
	}

	@SuppressLint("NewApi")
	void initView(Context context) {
		this.context = context;

		// setLayerType does not exist below Honeycomb, hence the version check and the NewApi
		// suppression. The software layer makes the whole view draw on the CPU.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Appending makes the new sticker topmost. Nothing is invalidated here, so the caller must
	 * trigger the redraw.
	 */
	public void addSticker(Object object) {
		saved = false;
		stickers.add(object);
	}

	/**
	 * Without toAll, the first TextSticker whose isSelected() is true, or that is the last entry,
	 * is placed with its top-left corner at topLeft. With toAll only the last entry is placed, and
	 * the list must not be empty.
	 */
	public void placeSticker(Context context, boolean toAll, int[] topLeft) {
		Resources resources = context.getResources();
		int count = stickers.size();
		if (!toAll) {
			// Non-TextSticker entries are skipped even when they come last. If the last entry is
			// another type and no TextSticker is selected, nothing is placed.
			for (int i = 0; i < stickers.size(); i++) {
				if (stickers.get(i) instanceof TextSticker) {
					if (((TextSticker) stickers.get(i)).isSelected() || stickers.size() == i + 1) {
						((TextSticker) stickers.get(i)).load(resources, topLeft);
						return;
					}
				}
			}
		} else {
			if (stickers.get(count - 1) instanceof TextSticker) {
				((TextSticker) stickers.get(count - 1)).load(resources, topLeft);
			}

			if (stickers.get(count - 1) instanceof GifSticker) {
				((GifSticker) stickers.get(count - 1)).load(resources, topLeft);
			}
		}
	}

	public void setOnActionListener(ActionListener onActionListener) {
		this.listener = onActionListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null) {

			// Example: a 1000x500 bitmap in a 1080x1920 view gives aspectRatio 2, so viewH is 540
			// and top is (1920-540)/2 = 690. A 500x1000 bitmap gives viewH 2160, which exceeds
			// 1920, so it is fitted to the height instead, with viewW 960 and left (1080-960)/2 =
			// 60.
			float aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
			float viewH = getWidth() * 1.0f / aspectRatio;
			float viewW = getWidth();
			imageRectF.top = (getHeight() - viewH) / 2;
			imageRectF.bottom = (getHeight() - viewH) / 2;

			if (viewH > getHeight() * 1.0f) {
				viewH = getHeight();
				viewW = getHeight() * 1.0f * aspectRatio;
				imageRectF.left = (getWidth() - viewW) / 2;
				imageRectF.right = (getWidth() - viewW) / 2;
				imageRectF.top = 0;
				imageRectF.bottom = 0;
			}

			// Right and bottom are left and top plus the fitted size. The int casts drop
			// fractions, so 59.5 becomes 59.
			imageBounds = new Rect((int) imageRectF.left, (int) imageRectF.top, (int) (imageRectF.left + viewW), (int) (imageRectF.top + viewH));
			canvas.drawBitmap(bitmap, null, imageBounds, null);

			paint.setColor(Color.BLUE);
		}

		int count = stickers.size();

		// save and restore bracket the clip, so the touch guide drawn after restore is not cut to
		// the image.
		canvas.save();

		// When there are no bounds yet, or the bounds are 10 pixels wide or less, the stickers are
		// drawn unclipped.
		if (imageBounds != null && imageBounds.width() > 10) {
			canvas.clipRect(imageBounds);
		}

		for (int i = 0; i < count; i++) {
			try {
				// TextSticker2 is tested before TextSticker, so an entry matching both types takes
				// the TextSticker2 path.
				if (stickers.get(i) instanceof ImageSticker) {
					((ImageSticker) stickers.get(i)).draw(canvas);
				} else if (stickers.get(i) instanceof TextSticker2) {
					((TextSticker2) stickers.get(i)).draw(canvas);
				} else if (stickers.get(i) instanceof TextSticker) {
					((TextSticker) stickers.get(i)).draw(canvas);
				} else if (stickers.get(i) instanceof GifSticker) {
					((GifSticker) stickers.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				// A sticker that throws is logged and skipped, and the remaining entries are still
				// drawn.
				Log.v(TAG, "Error drawing");
				Crashlytics.logException(e);
			}
		}

		canvas.restore();

		if (showTouchGuide) {
			drawTouchGuide(canvas);
		}

		// Schedules a redraw every 100 ms to animate GIFs. gifAdded is set only by hasGifSticker
		// and setGifAdded, so adding a GifSticker does not start this loop by itself.
		if (gifAdded && !saving) {
			postInvalidateDelayed(100);
		}
	}

	private void drawTouchGuide(Canvas canvas) {
		// Paints nothing unless the last copied touch is down.
		if (touchInfo.isDown()) {
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);

			float[] xs = touchInfo.getXs();
			float[] ys = touchInfo.getYs();
			float[] fs = touchInfo.getPressures();
			float d1 = 20;
			int count = Math.min(touchInfo.getNumTouchPoints(), 2); // 最多绘制两个手指的边框
			for (int i = 0; i < count; i++) {
				// The radius is 40 times the pressure, so a pressure of 0.5 gives a 20 pixel
				// circle.
				canvas.drawCircle(xs[i], ys[i], d1 * 2 * fs[i], paint);
			}
			if (count == 2) {
				paint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture handler. Its return value decides whether this view
		// keeps receiving the rest of the gesture.
		return gestureController.onTouchEvent(event);
	}

	@Override
	public Object findStickerAt(StickerTouchHandler.TouchInfo touchInfo) {
		float x = touchInfo.getX();
		float y = touchInfo.getY();

		// Walks from the last entry down, so the sticker drawn on top wins when several overlap
		// the point.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i) instanceof TextSticker2) {
				if (((TextSticker2) stickers.get(i)).contains(x, y)) {
					return stickers.get(i);
				}
			} else if (stickers.get(i) instanceof TextSticker) {
				// A TextSticker with isBackground() and isOutOfBounds() both true ends the search
				// with null, and entries below it are never tested.
				if (((TextSticker) stickers.get(i)).isBackground() && ((TextSticker) stickers.get(i)).isOutOfBounds()) {
					return null;
				} else if (((TextSticker) stickers.get(i)).containsPoint(x, y)) {
					return stickers.get(i);
				}
			} else if (stickers.get(i) instanceof ImageSticker) {
				if (((ImageSticker) stickers.get(i)).containsPoint(x, y)) {
					return stickers.get(i);
				}
			} else if (stickers.get(i) instanceof GifSticker) {
				if (((GifSticker) stickers.get(i)).containsPoint(x, y)) {
					return stickers.get(i);
				}
			}
		}

		return null;
	}

	@Override
	public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback callback, StickerTouchHandler.TouchInfo touchInfo) {
		// The touch is stored before the transform is applied, so the guide follows the gesture.
		this.touchInfo.set(touchInfo);
		boolean dispatched = false;
		// Any object that is not one of the first three types falls through to the TextSticker2
		// cast, which throws ClassCastException for other types.
		if (sticker instanceof TextSticker) {
			dispatched = ((TextSticker) sticker).setPos(callback);
		} else if (sticker instanceof ImageSticker) {
			dispatched = ((ImageSticker) sticker).setPos(callback);
		} else if (sticker instanceof GifSticker) {
			dispatched = ((GifSticker) sticker).setPos(callback);
		} else {
			dispatched = ((TextSticker2) sticker).applyTransformState(callback);
		}
		// Redraws only when the sticker accepted the new values.
		if (dispatched) {
			invalidate();
		}
		return dispatched;
	}

	public boolean hasMultipleStickers() {
		return stickers != null && stickers.size() > 1;
	}

	public boolean hasGifSticker() {
		// Recomputes gifAdded from the list as a side effect, which turns the onDraw animation
		// loop on or off. An empty list leaves it false.
		gifAdded = false;
		for (int i = 0; i < stickers.size(); i++) {
			if (stickers.get(i) instanceof GifSticker) {
				gifAdded = true;
				break;
			} else {
				gifAdded = false;
			}
		}

		return gifAdded;
	}

	public void setGifAdded(boolean added) {
		gifAdded = added;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter what is drawn and
	 * hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return stickers;
	}

	@Override
	public void onItemPressed(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
		if (listener != null) {
			listener.onStickerPressed(sticker, touchInfo);
		}
	}

	/**
	 * Returns true when action was handled
	 */
	public boolean tryFlipSticker(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
		final float x = touchInfo.getX();
		final float y = touchInfo.getY();
		// Tests every TextSticker from the topmost down, not just the one passed in. The first hit
		// on a flip icon is reported and consumes the release.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i) instanceof TextSticker) {
				if (((TextSticker) stickers.get(i)).hitFlip(x, y)) {
					if (listener != null) {
						listener.onFlipIconTapped(stickers.get(i), touchInfo, true);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean tryRotateSticker(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
		final float x = touchInfo.getX();
		final float y = touchInfo.getY();
		// Same topmost-first scan as tryFlipSticker, but against each TextSticker's rotate icon.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i) instanceof TextSticker) {
				if (((TextSticker) stickers.get(i)).hitRotate(x, y)) {
					if (listener != null) {
						listener.onRotateIconTapped(stickers.get(i), touchInfo, true);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean tryDeleteSticker(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
		final float x = touchInfo.getX();
		final float y = touchInfo.getY();
		// TextStickers are tested with hitDelete and GifStickers with isInTapArea. Both kinds
		// report the same delete callback.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i) instanceof TextSticker) {
				if (((TextSticker) stickers.get(i)).hitDelete(x, y)) {
					if (listener != null) {
						listener.onDeleteIconTapped(stickers.get(i), touchInfo, true);
					}
					return true;
				}
			} else if (stickers.get(i) instanceof GifSticker) {
				if (((GifSticker) stickers.get(i)).isInTapArea(x, y)) {
					if (listener != null) {
						listener.onDeleteIconTapped(stickers.get(i), touchInfo, true);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A touch outside any sticker is offered in turn to the delete, edit, rotate and flip icons,
	 * and the first hit consumes it. The listener hears onEmptyAreaTouched only when none of them
	 * matches.
	 */
	@Override
	public void onItemReleased(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {

		if (tryDeleteSticker(sticker, touchInfo)) {
		} else if (tryEditSticker(sticker, touchInfo)) {
		} else if (tryRotateSticker(sticker, touchInfo)) {
		} else if (tryFlipSticker(sticker, touchInfo)) {
		} else if (listener != null) {
			listener.onEmptyAreaTouched(sticker, touchInfo);
		}
	}

	public boolean tryEditSticker(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
		final float x = touchInfo.getX();
		final float y = touchInfo.getY();
		// Topmost-first scan of each TextSticker's edit icon. onItemReleased calls it after the
		// delete check and before the rotate and flip checks.
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i) instanceof TextSticker) {
				if (((TextSticker) stickers.get(i)).hitEdit(x, y)) {
					if (listener != null) {
						listener.onEditIconTapped(stickers.get(i), touchInfo, true);
					}
					return true;
				}
			}
		}
		return false;
	}

	public void setInitialRect(RectF initialRect) {
		this.initialRect = initialRect;
	}

	/**
	 * ArrayList.remove drops the first equal entry and does nothing if the sticker is absent. The
	 * view redraws either way.
	 */
	public void removeSticker(Object sticker) {
		stickers.remove(sticker);
		invalidate();
	}

	/**
	 * Clips to getClipRect() of the first TextSticker with isBackground() set, if there is one,
	 * then draws the whole view, background color included, into a view-sized bitmap.
	 */
	public Bitmap getTextureBitmap() {
		// The bitmap is the size of the whole view and starts fully transparent, so anything
		// outside the clip stays transparent.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int count = stickers.size();
		for (int i = 0; i < count; i++) {
			if (stickers.get(i) instanceof TextSticker && ((TextSticker) stickers.get(i)).isBackground()) {
				RectF rectF = ((TextSticker) stickers.get(i)).getClipRect();
				canvas.clipRect(rectF);
				break;
			}
		}

		// draw paints the view background and then runs onDraw, both limited by the clip set
		// above.
		draw(canvas);

		return bitmap;
	}

	@Override
	public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback callback) {
		if (sticker instanceof TextSticker2) {
			TextSticker2 textSticker2 = (TextSticker2) sticker;
			// The averaged scale is flagged by (transformFlags & 2) == 0 and the separate scales
			// by the opposite test, so exactly one of the two is flagged; rotation is flagged by
			// bit 1. With the default value 1, scaleX 2 and scaleY 1 pass 1.5 flagged, the
			// separate values unflagged, and the angle flagged. Objects of other types leave the
			// callback untouched.
			callback.set(textSticker2.getCenterX(), textSticker2.getCenterY(),
					(transformFlags & 2) == 0, (textSticker2.getScaleX() + textSticker2.getScaleY()) / 2,
					(transformFlags & 2) != 0, textSticker2.getScaleX(), textSticker2.getScaleY(),
					(transformFlags & 1) != 0, textSticker2.getRotation());
		} else if (sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;
			callback.set(textSticker.getCenterX(), textSticker.getCenterY(),
					(transformFlags & 2) == 0, (textSticker.getScaleX() + textSticker.getScaleY()) / 2,
					(transformFlags & 2) != 0, textSticker.getScaleX(), textSticker.getScaleY(),
					(transformFlags & 1) != 0, textSticker.getAngle());
		} else if (sticker instanceof ImageSticker) {
			ImageSticker imageSticker = (ImageSticker) sticker;
			callback.set(imageSticker.getCenterX(), imageSticker.getCenterY(),
					(transformFlags & 2) == 0, (imageSticker.getScaleX() + imageSticker.getScaleY()) / 2,
					(transformFlags & 2) != 0, imageSticker.getScaleX(), imageSticker.getScaleY(),
					(transformFlags & 1) != 0, imageSticker.getAngle());
		} else if (sticker instanceof GifSticker) {
			GifSticker gifSticker = (GifSticker) sticker;
			callback.set(gifSticker.getCenterX(), gifSticker.getCenterY(),
					(transformFlags & 2) == 0, (gifSticker.getScaleX() + gifSticker.getScaleY()) / 2,
					(transformFlags & 2) != 0, gifSticker.getScaleX(), gifSticker.getScaleY(),
					(transformFlags & 1) != 0, gifSticker.getAngle());
		}
	}

	/**
	 * Moves the sticker to the end of the list, so it is drawn last and tested first. A
	 * TextSticker with isBackground() set keeps its place, and null only redraws.
	 */
	@Override
	public void bringToFront(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
		this.touchInfo.set(touchInfo);
		if (sticker != null) {
			if (sticker instanceof TextSticker) {
				if (((TextSticker) sticker).isBackground()) {
					invalidate();
					return;
				}
			}

			// Removing before adding leaves a single copy of the sticker, now at the end of the
			// list.
			stickers.remove(sticker);
			stickers.add(sticker);
		}
		invalidate();
	}

	/**
	 * Both branches load rectF into the last entry when it is a TextSticker. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void applyBorder(Context context, boolean toAll, RectF rectF) {
		Resources resources = context.getResources();
		int count = stickers.size();
		if (toAll) {
			if (stickers.get(count - 1) instanceof TextSticker) {
				((TextSticker) stickers.get(count - 1)).load(resources, rectF);
			}
		} else {
			if (stickers.get(count - 1) instanceof TextSticker) {
				((TextSticker) stickers.get(count - 1)).load(resources, rectF);
			}
		}
	}

	/**
	 * Renders the export image without the touch guide: first the same fitted background as
	 * onDraw, which also updates imageBounds, then each sticker drawn from its clone() result.
	 * GifSticker entries have no branch here and are not drawn.
	 */
	public Bitmap getFinalBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (this.bitmap != null) {

			float aspectRatio = this.bitmap.getWidth() * 1.0f / this.bitmap.getHeight() * 1.0f;
			float viewH = getWidth() * 1.0f / aspectRatio;
			float viewW = getWidth();
			imageRectF.top = (getHeight() - viewH) / 2;
			imageRectF.bottom = (getHeight() - viewH) / 2;

			if (viewH > getHeight() * 1.0f) {
				viewH = getHeight();
				viewW = getHeight() * 1.0f * aspectRatio;
				imageRectF.left = (getWidth() - viewW) / 2;
				imageRectF.right = (getWidth() - viewW) / 2;
				imageRectF.top = 0;
				imageRectF.bottom = 0;
			}

			imageBounds = new Rect((int) (imageRectF.left), (int) (imageRectF.top), (int) (imageRectF.left + viewW), (int) (imageRectF.top + viewH));
			canvas.drawBitmap(this.bitmap, null, imageBounds, null);

			paint.setColor(Color.BLUE);
		}

		int count = stickers.size();

		canvas.save();

		if (imageBounds != null && imageBounds.width() > 10) {
			canvas.clipRect(imageBounds);
		}

		// matrix, scaleX and scaleY carry the background sticker's transform to every later entry
		// in the same pass.
		Matrix matrix = null;
		float scaleX = 1;
		float scaleY = 1;

		for (int i = 0; i < count; i++) {
			try {
				if (stickers.get(i) instanceof ImageSticker) {
					ImageSticker imageSticker = (ImageSticker) ((ImageSticker) stickers.get(i)).clone();
					// Bounds are truncated to ints before mapping, so 10.7 becomes 10. They are
					// then written back to the clone, not to the list entry.
					int px = (int) imageSticker.getLeft();
					int py = (int) imageSticker.getTop();
					int pz = (int) imageSticker.getRight();
					int pw = (int) imageSticker.getBottom();

					RectF rectF = new RectF(px, py, pz, pw);

					// matrix stays null until a TextSticker with isBackground() set has been seen, so only
					// entries after it in the list are remapped.
					if (matrix != null) {
						matrix.mapRect(rectF);
					}


					imageSticker.setLeft(rectF.left);
					imageSticker.setTop(rectF.top);
					imageSticker.setRight(rectF.right);
					imageSticker.setBottom(rectF.bottom);

					imageSticker.draw(canvas);
				} else if (stickers.get(i) instanceof TextSticker2) {
					TextSticker2 textSticker2 = (TextSticker2) ((TextSticker2) stickers.get(i)).clone();
					int px = (int) textSticker2.getLeft();
					int py = (int) textSticker2.getTop();
					int pz = (int) textSticker2.getRight();
					int pw = (int) textSticker2.getBottom();

					RectF rectF = new RectF(px, py, pz, pw);

					if (matrix != null) {
						matrix.mapRect(rectF);
					}

					textSticker2.setLeft(rectF.left);
					textSticker2.setTop(rectF.top);
					textSticker2.setRight(rectF.right);
					textSticker2.setBottom(rectF.bottom);

					// scaleX and scaleY stay 1 until a TextSticker with isBackground() set has been
					// processed. After that they hold its width and height ratios to initialRect.
					textSticker2.setScaleX(textSticker2.getScaleX() * 1.0f / scaleX);
					textSticker2.setScaleY(textSticker2.getScaleY() * 1.0f / scaleY);

					textSticker2.draw(canvas);
				} else if (stickers.get(i) instanceof TextSticker) {
					if (((TextSticker) stickers.get(i)).isBackground()) {
						TextSticker textSticker = (TextSticker) ((TextSticker) stickers.get(i)).clone();
						int pix = (int) textSticker.getLeft();
						int piy = (int) textSticker.getTop();
						int piz = (int) textSticker.getRight();
						int piw = (int) textSticker.getBottom();

						float pfx = initialRect.left;
						float pfy = initialRect.top;
						float pfz = initialRect.right;
						float pfw = initialRect.bottom;

						RectF rectFOriginal = new RectF(pfx, pfy, pfz, pfw);
						RectF rectFIntersect = new RectF(pix, piy, piz, piw);

						// Example: initialRect (0,0,100,100) with the background at (0,0,200,200)
						// gives scaleX and scaleY of 2, and setRectToRect maps the first rectangle
						// onto the second. The inverse halves coordinates, so the background is
						// drawn at (0,0,100,100) and a later sticker at (50,50,150,150) at
						// (25,25,75,75). For unequal ratios CENTER uses the smaller ratio and
						// centres, while scaleX and scaleY keep each ratio separately.
						Matrix srcToFinalMatrix = new Matrix();
						scaleX = rectFIntersect.width() * 1.0f / rectFOriginal.width();
						scaleY = rectFIntersect.height() * 1.0f / rectFOriginal.height();
						srcToFinalMatrix.setRectToRect(rectFOriginal, rectFIntersect, Matrix.ScaleToFit.CENTER);
						matrix = new Matrix();
						// A zero-size source or target cannot be inverted. invert then returns
						// false and leaves matrix as the identity.
						srcToFinalMatrix.invert(matrix);
						rectFOriginal = new RectF(pix, piy, piz, piw);

						matrix.mapRect(rectFOriginal);

						textSticker.setLeft(rectFOriginal.left);
						textSticker.setTop(rectFOriginal.top);
						textSticker.setRight(rectFOriginal.right);
						textSticker.setBottom(rectFOriginal.bottom);

						// This clip is not undone until the final restore, so every later entry is
						// also cut to the mapped background rectangle.
						canvas.clipRect(rectFOriginal);

						textSticker.draw(canvas);
					} else {
						TextSticker textSticker = (TextSticker) ((TextSticker) stickers.get(i)).clone();
						int pix = (int) textSticker.getLeft();
						int piy = (int) textSticker.getTop();
						int piz = (int) textSticker.getRight();
						int piw = (int) textSticker.getBottom();

						RectF rectFIntersect = new RectF(pix, piy, piz, piw);

						// An ordinary TextSticker is remapped only when a background sticker came
						// earlier in the list.
						if (matrix != null) {
							matrix.mapRect(rectFIntersect);
						}

						textSticker.setLeft(rectFIntersect.left);
						textSticker.setTop(rectFIntersect.top);
						textSticker.setRight(rectFIntersect.right);
						textSticker.setBottom(rectFIntersect.bottom);

						textSticker.draw(canvas);
					}
				}
			} catch (Exception e) {
				// As in onDraw, a failing sticker is logged and the loop goes on with the next
				// entry.
				Log.v(TAG, "Error get final bitmap");
				Crashlytics.logException(e);
			}
		}

		canvas.restore();

		return bitmap;
	}

	/**
	 * Writes up to maxFrameCount frames into a new file in the camera directory, named from the
	 * current time in milliseconds, and returns its absolute path. The path is returned even when
	 * the try block failed and only printed a stack trace. Each frame repeats the getFinalBitmap
	 * pass, except that GIF stickers are included.
	 */
	public String getFinalGifBitmap() {

		GifEncoder localGIF89Encoder = new GifEncoder();
		String mPath = CameraDirectory.getCameraDirectory().getPath();

		localGIF89Encoder.setDelay(10);
		File localFile0 = new File(mPath);
		// Creates the directory chain before the file, because createNewFile needs the parent to
		// exist.
		if (!localFile0.exists()) {
			localFile0.mkdirs();
		}
		File localFile = new File(localFile0, System.currentTimeMillis() + ".gif");
		FileOutputStream localFileOutputStream = null;
		ArrayList<RectF> gifBounds = new ArrayList<RectF>();
		try {
			localFile.createNewFile();
			localFileOutputStream = new FileOutputStream(localFile);
			localGIF89Encoder.start(localFileOutputStream, -1, -1);

			// These persist across frames. Each frame recomputes them when it reaches the
			// background sticker, so entries after it get the same mapping in every frame.
			Matrix matrix = null;
			float scaleX = 1;
			float scaleY = 1;
			boolean gifReset = false;

			for (int i = 0; i < maxFrameCount; i++) {

				Bitmap finalBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(finalBitmap);

				if (bitmap != null) {

					float aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
					float viewH = getWidth() * 1.0f / aspectRatio;
					float viewW = getWidth();
					imageRectF.top = (getHeight() - viewH) / 2;
					imageRectF.bottom = (getHeight() - viewH) / 2;

					if (viewH > getHeight() * 1.0f) {
						viewH = getHeight();
						viewW = getHeight() * 1.0f * aspectRatio;
						imageRectF.left = (getWidth() - viewW) / 2;
						imageRectF.right = (getWidth() - viewW) / 2;
						imageRectF.top = 0;
						imageRectF.bottom = 0;
					}

					imageBounds = new Rect((int) imageRectF.left, (int) imageRectF.top, (int) (imageRectF.left + viewW), (int) (imageRectF.top + viewH));
					canvas.drawBitmap(bitmap, null, imageBounds, null);

					paint.setColor(Color.BLUE);
				}

				int count = stickers.size();

				canvas.save();

				if (imageBounds != null && imageBounds.width() > 10) {
					canvas.clipRect(imageBounds);
				}

				// There is no catch per sticker here, so one failing entry, such as a TextSticker
				// with isBackground() set and a null initialRect, ends the whole GIF.
				for (int h = 0; h < count; h++) {
					if (stickers.get(h) instanceof ImageSticker) {
						ImageSticker imageSticker = (ImageSticker) ((ImageSticker) stickers.get(h)).clone();
						int px = (int) imageSticker.getLeft();
						int py = (int) imageSticker.getTop();
						int pz = (int) imageSticker.getRight();
						int pw = (int) imageSticker.getBottom();

						RectF rectF = new RectF(px, py, pz, pw);

						if (matrix != null) {
							matrix.mapRect(rectF);
						}


						imageSticker.setLeft(rectF.left);
						imageSticker.setTop(rectF.top);
						imageSticker.setRight(rectF.right);
						imageSticker.setBottom(rectF.bottom);

						imageSticker.draw(canvas);
					} else if (stickers.get(h) instanceof TextSticker2) {
						TextSticker2 textSticker2 = (TextSticker2) ((TextSticker2) stickers.get(h)).clone();
						int px = (int) textSticker2.getLeft();
						int py = (int) textSticker2.getTop();
						int pz = (int) textSticker2.getRight();
						int pw = (int) textSticker2.getBottom();

						RectF rectF = new RectF(px, py, pz, pw);

						if (matrix != null) {
							matrix.mapRect(rectF);
						}

						textSticker2.setLeft(rectF.left);
						textSticker2.setTop(rectF.top);
						textSticker2.setRight(rectF.right);
						textSticker2.setBottom(rectF.bottom);

						textSticker2.setScaleX(textSticker2.getScaleX() * 1.0f / scaleX);
						textSticker2.setScaleY(textSticker2.getScaleY() * 1.0f / scaleY);

						textSticker2.draw(canvas);
					} else if (stickers.get(h) instanceof TextSticker) {
						if (((TextSticker) stickers.get(h)).isBackground()) {
							TextSticker textSticker = (TextSticker) ((TextSticker) stickers.get(h)).clone();
							int pix = (int) textSticker.getLeft();
							int piy = (int) textSticker.getTop();
							int piz = (int) textSticker.getRight();
							int piw = (int) textSticker.getBottom();

							float pfx = initialRect.left;
							float pfy = initialRect.top;
							float pfz = initialRect.right;
							float pfw = initialRect.bottom;

							RectF rectFOriginal = new RectF(pfx, pfy, pfz, pfw);
							RectF rectFIntersect = new RectF(pix, piy, piz, piw);

							Matrix srcToFinalMatrix = new Matrix();
							scaleX = rectFIntersect.width() * 1.0f / rectFOriginal.width();
							scaleY = rectFIntersect.height() * 1.0f / rectFOriginal.height();
							srcToFinalMatrix.setRectToRect(rectFOriginal, rectFIntersect, Matrix.ScaleToFit.CENTER);
							matrix = new Matrix();
							srcToFinalMatrix.invert(matrix);
							rectFOriginal = new RectF(pix, piy, piz, piw);

							matrix.mapRect(rectFOriginal);

							textSticker.setLeft(rectFOriginal.left);
							textSticker.setTop(rectFOriginal.top);
							textSticker.setRight(rectFOriginal.right);
							textSticker.setBottom(rectFOriginal.bottom);

							canvas.clipRect(rectFOriginal);

							textSticker.draw(canvas);
						} else {
							TextSticker textSticker = (TextSticker) ((TextSticker) stickers.get(h)).clone();
							int pix = (int) textSticker.getLeft();
							int piy = (int) textSticker.getTop();
							int piz = (int) textSticker.getRight();
							int piw = (int) textSticker.getBottom();

							RectF rectFIntersect = new RectF(pix, piy, piz, piw);

							if (matrix != null) {
								matrix.mapRect(rectFIntersect);
							}

							textSticker.setLeft(rectFIntersect.left);
							textSticker.setTop(rectFIntersect.top);
							textSticker.setRight(rectFIntersect.right);
							textSticker.setBottom(rectFIntersect.bottom);

							textSticker.draw(canvas);
						}
					} else if (stickers.get(h) instanceof GifSticker) {
						GifSticker gifSticker = (GifSticker) stickers.get(h);

						// Only on the first frame, each GIF decoder is advanced until its current
						// index is frameCount - 1, and the live sticker's bounds are recorded and
						// remapped in place. Later frames skip this because the sticker already
						// holds the mapped bounds, which the finally block puts back.
						if (!gifReset) {
							while (gifSticker.getDecoder().getCurrentFrameIndex() != gifSticker.getDecoder().getFrameCount() - 1) {
								gifSticker.getDecoder().advance();
							}

							int px = (int) gifSticker.getLeft();
							int py = (int) gifSticker.getTop();
							int pz = (int) gifSticker.getRight();
							int pw = (int) gifSticker.getBottom();
							// The float bounds are recorded before truncation, so the restore is
							// exact while the mapped copy uses ints.
							gifBounds.add(new RectF(gifSticker.getLeft(), gifSticker.getTop(), gifSticker.getRight(), gifSticker.getBottom()));

							RectF rectF = new RectF(px, py, pz, pw);

							if (matrix != null) {
								matrix.mapRect(rectF);
							}

							gifSticker.setLeft(rectF.left);
							gifSticker.setTop(rectF.top);
							gifSticker.setRight(rectF.right);
							gifSticker.setBottom(rectF.bottom);
						}

						// Unlike the other types, GIF stickers draw from the live list entry,
						// through drawFrame on the frame bitmap.
						gifSticker.drawFrame(finalBitmap);
					}
				}

				// Each frame is passed through trimTransparent before encoding.
				localGIF89Encoder.addFrame(localFileOutputStream, ImageUtils.trimTransparent(finalBitmap));

				if (gifProgressListener != null) {
					// Reports the zero-based frame index, so the last report for 12 frames is 11
					// of 12.
					gifProgressListener.onFloatChanged(i, maxFrameCount);
				}

				canvas.restore();

				// From here on, the first-frame decoder and bounds setup is skipped.
				gifReset = true;
			}

			localGIF89Encoder.finish(localFileOutputStream);

			// The path is recorded only after finish returns without throwing.
			PreferenceHelper.addCreationPath(context, localFile.getAbsolutePath());

			// The saving flag of each GifSticker is reset only on this success path; after an
			// exception it keeps its value.
			for (int ig = 0; ig < stickers.size(); ig++) {
				if (stickers.get(ig) instanceof GifSticker) {
					((GifSticker) stickers.get(ig)).saving = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			int k = 0;
			// Pairs the k-th GifSticker in list order with the k-th recorded bounds, the same
			// order in which they were recorded. The loop stops when the records run out, so if
			// export failed before reaching any GIF sticker, none are changed.
			for (int ig = 0; ig < stickers.size() && k < gifBounds.size(); ig++) {
				if (stickers.get(ig) instanceof GifSticker) {
					GifSticker gifSticker = (GifSticker) stickers.get(ig);
					RectF bounds = gifBounds.get(k++);
					gifSticker.setLeft(bounds.left);
					gifSticker.setTop(bounds.top);
					gifSticker.setRight(bounds.right);
					gifSticker.setBottom(bounds.bottom);
				}
			}
			// The stream is closed here on both paths, after finish on success.
			if (localFileOutputStream != null) {
				try {
					localFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return localFile.getAbsolutePath();
	}

	public float getMaxFrameCount() {
		return maxFrameCount;
	}

	/**
	 * Returns the value just stored, so callers can chain the result.
	 */
	public float setMaxFrameCount(float maxFrameCount) {
		this.maxFrameCount = maxFrameCount;
		return this.maxFrameCount;
	}

	/**
	 * Clearing the flag does not invalidate the view, so on-screen GIF animation resumes only at
	 * the next redraw.
	 */
	public void setIsSaving(boolean saving) {
		this.saving = saving;
	}

	public boolean getIsSaving() {
		return saving;
	}

	/**
	 * Receives the outcomes of touches. Every call from this class passes isTouch as true.
	 */
	public interface ActionListener {
		void onStickerPressed(Object sticker, StickerTouchHandler.TouchInfo touchInfo);

		void onDeleteIconTapped(Object sticker, StickerTouchHandler.TouchInfo touchInfo, boolean isTouch);

		void onEmptyAreaTouched(Object sticker, StickerTouchHandler.TouchInfo touchInfo);

		void onEditIconTapped(Object sticker, StickerTouchHandler.TouchInfo touchInfo, boolean isTouch);

		void onFlipIconTapped(Object sticker, StickerTouchHandler.TouchInfo touchInfo, boolean isTouch);

		void onRotateIconTapped(Object sticker, StickerTouchHandler.TouchInfo touchInfo, boolean isTouch);
	}

	/**
	 * The listener receives the frame index and maxFrameCount once per exported frame.
	 */
	public void setGifSavingProgressListener(OnFloatChangeListener onFloatChangeListener) {
		this.gifProgressListener = onFloatChangeListener;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
}
