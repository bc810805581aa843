/*
 * Runs EdgeConverter's masking step on the four quadrants of an image at once and stitches the
 * results together. convertParallel stores the image size in static fields, submits one task per
 * quadrant to a shared four-thread pool and waits for all of them. assembleQuadrants then builds
 * the final bitmap from the four result arrays that the tasks left in static fields. Because this
 * state is shared, only one conversion may run at a time.
 */
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelEdgeConverter {

	private final static ExecutorService executor = Executors.newFixedThreadPool(4);
	private static final String TAG =  "b";
	private static int width;
	private static int height;
	private static int[] quadrant1;
	private static int[] quadrant2;
	private static int[] quadrant3;
	private static int[] quadrant4;

	public static Bitmap convertParallel(Bitmap original, Bitmap mask){

		ArrayList<ConvertTask> tasks = new ArrayList<ConvertTask>(4);
		// Quadrants are numbered 1 top-left, 2 top-right, 3 bottom-left and 4 bottom-right,
		// matching the cases in convertQuadrant.
		for (int i = 1; i <= 4; i++){
			tasks.add(new ConvertTask(original,mask, i));
		}

		// These are set before invokeAll, so every task sees the size when it cuts its quadrant.
		width = original.getWidth();
		height = original.getHeight();

		try {
			// invokeAll waits for all four tasks. An exception inside a task stays in its Future
			// and is rethrown when each Future is read below.
			List<Future<Void>> results = executor.invokeAll(tasks);
			for (Future<Void> result : results) {
				result.get();
			}
		} catch (InterruptedException e) {
			Log.v(TAG,"InterruptedException on Convert Paraller",e);
			Crashlytics.logException(e);
		} catch (ExecutionException e) {
			Log.v(TAG,"ExecutionException on Convert Paraller",e);
			Crashlytics.logException(e);
			throw new RuntimeException(e.getCause());
		}

		return assembleQuadrants();
	}

	/**
	 * Each quadrant is width/2 by height/2 with integer division. For a 101×81 image the quadrants
	 * are 50×40, so the last column and row of the result stay transparent.
	 */
	private static Bitmap assembleQuadrants(){

		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Bitmap q1Bitmap = Bitmap.createBitmap(quadrant1, width/2, height/2,Bitmap.Config.ARGB_8888);
		Bitmap q2Bitmap = Bitmap.createBitmap(quadrant2, width/2, height/2,Bitmap.Config.ARGB_8888);
		Bitmap q3Bitmap = Bitmap.createBitmap(quadrant3, width/2, height/2,Bitmap.Config.ARGB_8888);
		Bitmap q4Bitmap = Bitmap.createBitmap(quadrant4, width/2, height/2,Bitmap.Config.ARGB_8888);

		Canvas rendererCanvas = new Canvas(finalBitmap);
		rendererCanvas.drawBitmap(q1Bitmap,0,0,null);
		rendererCanvas.drawBitmap(q2Bitmap,width/2,0,null);
		rendererCanvas.drawBitmap(q3Bitmap,0,height/2,null);
		rendererCanvas.drawBitmap(q4Bitmap,width/2,height/2,null);

		return finalBitmap;

	}

	/**
	 * Cuts the same region from the source and the guide mask and stores computeMask's pixels in
	 * that quadrant's array; a quadrant number outside 1 to 4 does nothing.
	 */
	public static void convertQuadrant(Bitmap original, Bitmap mask,int quadrant){

		switch (quadrant){
			case 1:
				Bitmap originalQ1 = Bitmap.createBitmap(original,0,0, width/2,height/2);
				Bitmap maskQ1 = Bitmap.createBitmap(mask,0,0, width/2,height/2);
				quadrant1 = EdgeConverter.computeMask(originalQ1,maskQ1);
				break;
			case 2:
				Bitmap originalQ2 = Bitmap.createBitmap(original,width/2,0, width/2,height/2);
				Bitmap maskQ2 = Bitmap.createBitmap(mask,width/2,0, width/2,height/2);
				quadrant2 = EdgeConverter.computeMask(originalQ2,maskQ2);
				break;
			case 3:
				Bitmap originalQ3 = Bitmap.createBitmap(original,0,height/2, width/2,height/2);
				Bitmap maskQ3 = Bitmap.createBitmap(mask,0,height/2, width/2,height/2);
				quadrant3 = EdgeConverter.computeMask(originalQ3,maskQ3);
				break;
			case 4:
				Bitmap originalQ4 = Bitmap.createBitmap(original,width/2,height/2, width/2,height/2);
				Bitmap maskQ4 = Bitmap.createBitmap(mask,width/2,height/2, width/2,height/2);
				quadrant4 = EdgeConverter.computeMask(originalQ4,maskQ4);
				break;
			default:
				break;
		}
	}

	/**
	 * Wraps one quadrant number so the pool can run it; the result comes back through the static
	 * quadrant arrays, which is why the task returns Void.
	 */
	private static class ConvertTask implements Callable<Void>{

		private final Bitmap source;
		private final Bitmap mask;
		private final int quadrant;

		public ConvertTask(Bitmap source,Bitmap mask,int quadrant){
			this.source = source;
			this.mask = mask;
			this.quadrant = quadrant;
		}


		@Override
		public Void call() {
			return runQuadrant();
		}

		public Void runQuadrant() {

			convertQuadrant(source,mask,quadrant);

			return null;
		}
	}

}
