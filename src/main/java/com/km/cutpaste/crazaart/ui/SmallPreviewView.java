/*
 * Draws a thumbnail of the whole collage. The scene is scaled to fit the view while keeping its
 * aspect ratio, and is centred in the view. onDraw reads the scene size and canvas bounds from
 * CollageSession and clips to the scaled canvas bounds. It fills that area with a tiled
 * transparency checkerboard, then draws the layer list at the fitted scale and finally outlines
 * the area with a red rounded border.
 */
package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.model.TextElement;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.drawing.DrawingLayer;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;
import java.util.List;

public class SmallPreviewView extends View {
	
	/**
	 * Set to an empty list by init, so the preview shows only the checkerboard and border until
	 * setLayerList supplies layers.
	 */
	private List layerList;
	
	private Paint borderPaint;
	
	private BitmapDrawable checkerDrawable;
	
	private static final String TAG = SmallPreviewView.class.getSimpleName();
	
	public void setLayerList(List layerList) {
		this.layerList = layerList;
	}

	public SmallPreviewView(Context context) {
        super(context);
        init();
    }
	
	public SmallPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public SmallPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	public void init() {
		layerList = new ArrayList();
		// The checkerboard is decoded only once and set to tile in both directions, so setBounds
		// later covers any area size with repeats instead of stretching.
		if(checkerDrawable == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
		    checkerDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
		    checkerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.RED);
		borderPaint.setStrokeWidth(4f);
		
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		
        super.onDraw(canvas);

        // fit the collage aspect ratio inside the view
        float scale = CollageSession.getInstance().getSceneWidth() / CollageSession.getInstance().getSceneHeight();
        // Fit to height first: scale2 maps scene units to view pixels and the rectangle takes the
        // scene's aspect ratio at full view height.
        float scale2 = (float) canvas.getHeight() / CollageSession.getInstance().getSceneHeight();
        RectF previewViewRect = new RectF(0, 0, canvas.getHeight() * scale,  canvas.getHeight());
        // If the height fit is too wide, fit to width instead. Example: a 1000x500 scene in a
        // 400x400 view gives 800 px wide at full height, so it falls back to 400x200 with scale2 =
        // 0.4.
        if(previewViewRect.width() > canvas.getWidth()) {
        	float scale3 = CollageSession.getInstance().getSceneHeight()/CollageSession.getInstance().getSceneWidth();
        	previewViewRect = new RectF(0, 0,canvas.getWidth(), canvas.getWidth() * scale3);
            scale2 = (float) canvas.getWidth() / CollageSession.getInstance().getSceneWidth();
        } 
        

        // The rectangle starts at the origin, so its centre is half its size; this offset centres
        // it. In the example it moves to (0, 100).
        previewViewRect.offsetTo(	 canvas.getWidth() / 2 - previewViewRect.centerX(), canvas.getHeight() / 2 - previewViewRect.centerY());
        

        // Canvas bounds are scaled by the same factor and centred. In the example, 800x400 bounds
        // become 320x160 at (40, 120); drawing is clipped to this area.
        RectF canvasBounds = new RectF(0, 0, CollageSession.getInstance().getCanvasBounds().width(),CollageSession.getInstance().getCanvasBounds().height());
        Matrix m = new Matrix();
        m.postScale(scale2, scale2);
        m.mapRect(canvasBounds);
        canvasBounds.offsetTo(canvas.getWidth()/2 - canvasBounds.centerX(), canvas.getHeight()/2 - canvasBounds.centerY());
		canvas.save();	
		canvas.clipRect(canvasBounds);
		
		Rect r = new Rect((int)canvasBounds.left, (int)canvasBounds.top, (int)canvasBounds.right, (int)canvasBounds.bottom);
		
		checkerDrawable.setBounds(r);
		
		
		checkerDrawable.draw(canvas);

		// Scaling about the preview corner and then translating by it maps a scene point (x, y) to
		// (left + scale2*x, top + scale2*y). In the example, scene point (1000, 500) lands at
		// (400, 300).
		canvas.scale(scale2, scale2, previewViewRect.left, previewViewRect.top);
		canvas.translate(previewViewRect.left, previewViewRect.top);
        
        int size = layerList.size();
        for(int i = 0; i < size ; i++) { 
        	try {
	        	if(layerList.get(i) instanceof CollageDrawable) 
	        		((CollageDrawable) layerList.get(i)).draw(canvas);
	        	else if(layerList.get(i) instanceof ImageElement)
	        		((ImageElement) layerList.get(i)).draw(canvas);
	        	else if(layerList.get(i) instanceof TextElement)
	        		((TextElement) layerList.get(i)).draw(canvas);
	        	else if(layerList.get(i) instanceof DrawingLayer)
	        		((DrawingLayer) layerList.get(i)).draw(canvas);
        		else if(layerList.get(i) instanceof TextSticker2) {
        			((TextSticker2) layerList.get(i)).draw(canvas);
        		}
        	} catch(Exception e) {
        		Log.v(TAG, "Error on drawing",e);
				Crashlytics.logException(e);
        	}
        	
        }
        // Restoring removes the clip and scale, so the border below is drawn in plain view pixels
        // and its 4 px stroke is not cut off at the clip edge.
        canvas.restore();
        
        canvas.drawRoundRect(canvasBounds, 10, 10, borderPaint);
    }

}
