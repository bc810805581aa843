/*
 * Draws a caller-supplied list of collage layers in list order, shifted so that the session's
 * canvas bounds begin at this view's top-left corner. Each onDraw reads the current bounds from
 * CollageSession, then draws every element whose type it recognises, so later entries land on top
 * of earlier ones.
 */
package com.km.cutpaste.crazaart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.collageedit.model.CollageDrawable;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.model.TextElement;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.drawing.DrawingLayer;
import com.km.cutpaste.stickerview.TextSticker2;

import java.util.ArrayList;
import java.util.List;

public class SelectedLayerView extends View {
	
	/**
	 * Starts empty, so the view draws nothing until setLayerList is called; setLayerList keeps the
	 * caller's list itself, so later changes to that list show on the next draw.
	 */
	private List layerList = new ArrayList();
	
	private static final String TAG = SelectedLayerView.class.getSimpleName();
	
	
	
	public void setLayerList(List layerList) {
		this.layerList = layerList;
	}

	public SelectedLayerView(Context context) {
        super(context);
    }
	
	public SelectedLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public SelectedLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF canvasBounds = CollageSession.getInstance().getCanvasBounds();
		if(canvasBounds != null) {
			canvas.save();	
			// The negative left and top move the frame's corner to the view origin: with bounds
			// starting at (100, 200), a layer point at (150, 250) is drawn at (50, 50).
			canvas.translate(-canvasBounds.left, -canvasBounds.top);
		}

        int size = layerList.size();
        // Elements of any type not tested below are skipped without error.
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
        		// Exceptions are caught per layer, so one broken layer is logged and reported to
        		// Crashlytics while the rest still draw.
        		Log.v(TAG, "Error on drawing",e);
				Crashlytics.logException(e);
        	}
        	
        }
        
        
    }
}
