/*
 * Shows a main bitmap layered over an optional effect bitmap, both drawn at the top-left corner,
 * and can flatten the two into a new view-sized bitmap. setBitmaps scales the inputs to the view's
 * current size and stores the main bitmap as both EditorConfig.workingBitmap and
 * EditorConfig.backupBitmap. onDetachedFromWindow and recycleBitmaps recycle those shared bitmaps.
 * The saved flag is only stored and returned for callers.
 */
package com.km.cutpaste.colorpop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.km.cutpaste.common.CachedBitmap;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.cache.EditorConfig;

public class ColorPopView extends View{

	/**
	 * Static, so every instance draws and recycles the same bitmap. onDetachedFromWindow recycles
	 * it without clearing the reference, which is why onDraw and getFinalBitmap check isRecycled.
	 */
	private static Bitmap mainBitmap;
	private Paint paint;
	private Bitmap effectBitmap;

	private boolean saved = false;
	public ColorPopView(Context context) {
		super(context);
		
		initPaint(context);
	}

	public ColorPopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public ColorPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	@SuppressLint("NewApi")
	private void initPaint(Context context)
	{
		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		// setLayerType only exists from API 11, so older platforms skip the call and keep their
		// default rendering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mainBitmap != null && !mainBitmap.isRecycled()) {
			// The effect is drawn first and the main bitmap on top, so transparent pixels in the
			// main bitmap let the effect show through.
			if (effectBitmap != null) {
				canvas.drawBitmap(effectBitmap, 0, 0, paint);
			}
			canvas.drawBitmap(mainBitmap, 0, 0, paint);				
		}
		super.onDraw(canvas);
	}
	
	public void setBitmaps(Bitmap bitmap, Bitmap effect) {
		if (bitmap != null) {
			mainBitmap = bitmap;
			// The target size is the view's current size, and getWidth and getHeight return zero
			// before layout.
			mainBitmap = BitmapDecoder.scaleBitmap(mainBitmap, getWidth(), getHeight());

			if(effect != null)
			{
				effectBitmap = effect;
				effectBitmap = BitmapDecoder.scaleBitmap(effectBitmap, getWidth(), getHeight());
			}
			// Both shared slots receive the same object as mainBitmap.
			EditorConfig.workingBitmap = EditorConfig.backupBitmap = mainBitmap;
			invalidate();
		}	
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (mainBitmap != null) {
			mainBitmap.recycle();
		}
		if (EditorConfig.workingBitmap != null) {
			EditorConfig.workingBitmap.recycle();
			EditorConfig.workingBitmap = null;
		}
		if (EditorConfig.backupBitmap != null) {
			EditorConfig.backupBitmap.recycle();
			EditorConfig.backupBitmap = null;
		}   
		
		System.gc();
		super.onDetachedFromWindow();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void recycleBitmaps() {
		// Unlike onDetachedFromWindow, this also nulls mainBitmap and clears CachedBitmap.bitmap.
		if (mainBitmap != null && !mainBitmap.isRecycled()) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
		if (EditorConfig.workingBitmap != null) {
			EditorConfig.workingBitmap.recycle();
			EditorConfig.workingBitmap = null;
		}
		if (EditorConfig.backupBitmap != null) {
			EditorConfig.backupBitmap.recycle();
			EditorConfig.backupBitmap = null;
		}	
		if (CachedBitmap.bitmap != null) {
			CachedBitmap.bitmap.recycle();
			CachedBitmap.bitmap = null;
		}	
		System.gc();
	}

	public Bitmap getFinalBitmap()
	{
		// The output is always view-sized ARGB_8888, with layers drawn in the same order as
		// onDraw. If neither layer is available, the result stays fully transparent.
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		if(effectBitmap != null)
		{
			canvas.drawBitmap(effectBitmap , 0, 0, paint);
		}
		if(mainBitmap != null && !mainBitmap.isRecycled())
			canvas.drawBitmap(mainBitmap, 0, 0, paint);

		return bmp;		
	}

	public void setEffectBitmap(Bitmap bmp)
	{
		// Unlike setBitmaps, this stores the effect without scaling it.
		effectBitmap = bmp;
		invalidate();
	}

	public boolean getSaved()
	{
		return saved;
	}

	public void setSaved(boolean saved)
	{
		this.saved = saved;
	}

}
