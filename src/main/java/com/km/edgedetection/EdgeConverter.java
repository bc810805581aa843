/*
 * Cuts the part of an image marked by a traced path out of that image. convertImage paints the
 * path into a colour-coded guide bitmap and has ParallelEdgeConverter run computeMask on each
 * quadrant. It then spreads the resulting mask into a blurred glow, keeps source pixels only where
 * the glow has alpha, and crops the result to the requested rectangle. computeMask turns the guide
 * colours into a side array in native code, spreads known sides to unknown pixels by brightness
 * similarity in separate, and converts the result back to pixels natively. Several steps recycle
 * bitmaps passed to them, including the source given to convertImage.
 */
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.km.cutpaste.cache.EditorConfig;

import java.util.Arrays;

public class EdgeConverter {

    static Path cachedPath;
    static {
        cachedPath = new Path();
    }
    /**
     * computeMask sets both to 1 and separate reads them. passMode 1 makes pixels already at full
     * mask skip the search. keepMax 1 makes each candidate compete with the best value stored so
     * far for that pixel.
     */
    private static int passMode, keepMax;
    public static Bitmap outputBitmap;

    public static Bitmap convertImage(Bitmap bitmap,Path path,Rect srcRect) {

        long start = System.currentTimeMillis();
        if (bitmap == null){
            return null;
        }
        int     imgWidth = bitmap.getWidth();
        int     imgHeight = bitmap.getHeight();

        outputBitmap = drawPathBitmap(path,imgWidth,imgHeight);

        // makeFinalBitmap recycles the source bitmap, so after this line only the returned cutout
        // may be used.
        outputBitmap = makeFinalBitmap(bitmap, ParallelEdgeConverter.convertParallel(bitmap,outputBitmap), imgWidth, imgHeight);
        // srcRect must lie inside the image bounds; the crop has exactly its width and height.
        outputBitmap =  Bitmap.createBitmap(outputBitmap,  srcRect.left, srcRect.top,srcRect.width(), srcRect.height());

        Log.i("convertImageClient: ", "" + (System.currentTimeMillis() - start));
        return outputBitmap;
    }


    public static int[] computeMask(Bitmap bitmap, Bitmap pathBitmap) {
        long time = System.currentTimeMillis();

        // Parameters
        int                     width;
        int                     height;
        int[]                   colorArr;
        int[]                   finalPixels;
        passMode = 1;
        keepMax = 1;
        width = pathBitmap.getWidth();
        height = pathBitmap.getHeight();

        colorArr = new int[ width * height ];

        pathBitmap.getPixels(colorArr, 0, width, 0, 0, width, height);
        // The guide bitmap is recycled once its pixels are copied out, so callers must not use it
        // afterwards.
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            pathBitmap.recycle();
            pathBitmap = null;
            System.gc();
        }
        // separate indexes this array and the bitmap's pixels with the same row-major offsets, so
        // both must cover the same width and height; the matching quadrant cuts in
        // ParallelEdgeConverter provide that.
        float[]         sideArr = EdgeDetectionNative.createSideArrFromRG(colorArr);
        sideArr = separate(bitmap, sideArr,1,100);
        Log.i("convert: ", "" + (System.currentTimeMillis() - time));

        finalPixels = EdgeDetectionNative.getMask(sideArr);

        return finalPixels;

    }


    // subroutines
    public static Bitmap drawPathBitmap(Path path, int width, int height){

        // The guide is opaque red everywhere, then opaque green over the filled path area plus a
        // stroke one third of thresholdPx wide, then opaque yellow along the outline at the full
        // thresholdPx width. Yellow is drawn last, so it covers green where the two overlap.
        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_4444);

        int renderedColor = Color.argb(255,255,255,0);
        int blurredAreaColor = Color.argb(255,0,255,0);
        int background = Color.argb(255,255,0,0);

        Paint edges = new Paint();
        edges.setStyle(Paint.Style.STROKE);
        edges.setColor(renderedColor);
        edges.setStrokeWidth(EditorConfig.thresholdPx);



        Paint background_paint = new Paint();
        background_paint.setStyle(Paint.Style.FILL);
        background_paint.setColor(background);

        Paint blurring_paint = new Paint();
        blurring_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        blurring_paint.setColor(blurredAreaColor);
        blurring_paint.setStrokeWidth(EditorConfig.thresholdPx/3);


        Canvas pathcanvas = new Canvas(output);
        pathcanvas.drawColor(background);
        pathcanvas.drawPath(path,blurring_paint);
        pathcanvas.drawPath(path,edges);


        return output;
    }

    /**
     * Makes a glow from the mask's alpha. The canvas is 96 pixels wider and taller than the mask,
     * so a 200×100 mask gives 296×196. The alpha is blurred with radius 10 and drawn in opaque
     * magenta. Both the input mask and the intermediate alpha bitmap are recycled here.
     */
    public static Bitmap createOuterNeonEffect(Bitmap clipMaskBitmap) {
        long time = System.currentTimeMillis();

        int color = Color.argb(255, 255, 0, 255);

        int size = 48;
        int shadowWidth = clipMaskBitmap.getWidth()+size*2;
        int shadowHeight = clipMaskBitmap.getHeight()+size*2;

        Bitmap neon = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(neon);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        int[] offsetXY = new int[2];
        // extractAlpha fills offsetXY with where the blurred alpha must be drawn relative to the
        // source, because the blur spreads beyond the source's edges.
        Bitmap borderBitmap = clipMaskBitmap.extractAlpha(ptBlur, offsetXY);
        if (clipMaskBitmap != null && !clipMaskBitmap.isRecycled()) {
            clipMaskBitmap.recycle();
            clipMaskBitmap = null;
            System.gc();
        }
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(color);

        c.drawBitmap(borderBitmap, offsetXY[0], offsetXY[1], strokePaint);
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
            borderBitmap = null;
            System.gc();
        }
        c.drawBitmap(neon,0,0, strokePaint);
        Log.i("createOuterNeonEffect: ", "" + (System.currentTimeMillis() - time));
        return neon;
    }


    /**
     * Draws the glow, then draws the source with SRC_IN, which keeps source colour only where the
     * glow has alpha and scales it by that alpha. The output is the source's size, so glow beyond
     * it is clipped. Both inputs are recycled afterwards, including the caller's source.
     */
    private static Bitmap makeFinalBitmap(Bitmap bitmap, Bitmap renderBgBitmapPath, int width, int height) {
        long time = System.currentTimeMillis();

        outputBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);

        renderBgBitmapPath = createOuterNeonEffect(renderBgBitmapPath);

        Paint xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Paint defaultPaint = new Paint();
        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setColor(Color.argb(255, 255, 0, 255));
        defaultPaint.setAlpha(255);

        Canvas render = new Canvas(outputBitmap);

        render.drawBitmap(renderBgBitmapPath, 0, 0, defaultPaint);
        render.drawBitmap(bitmap, 0, 0, xferPaint);

        if (renderBgBitmapPath != null && !renderBgBitmapPath.isRecycled()) {
            renderBgBitmapPath.recycle();
            renderBgBitmapPath = null;
            System.gc();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }

        Log.i("makeFinalBitmap: ", "" + (System.currentTimeMillis() - time));

        return outputBitmap;

    }



    /**
     * Grows the known mask outward: each pixel takes the side value of the
     * neighbour whose brightness is closest to its own, for up to the given
     * number of iterations or until nothing changes.
     */
    public static float[] separate(Bitmap bitmap, float[] sideArr, int blur, int iterations) {

        long time = System.currentTimeMillis();

        // Parameters

        float           mLuminance;
        int             mBlurFactor, mStartX, mEndX, mStartY, mEndY, mWidth,
                mHeight, mArrSize, mIterationCount, mIteration;


        // Initialization
        mIterationCount = iterations;

        mArrSize        = sideArr.length;

        // mBright is computed once and never changes; mMask starts at 1 where the side value is
        // nonzero and at 0 elsewhere.
        float[] mMask   = new float[mArrSize];
        float[] mBright = new float[mArrSize];

        mBlurFactor     = blur;

        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mStartX = mStartY = 0;
        mEndX = mWidth;
        mEndY = mHeight;
        int[] mColorArr = new int[mWidth * mHeight];
        bitmap.getPixels(mColorArr, 0, mWidth, 0, 0, mWidth, mHeight);

        for (int i = 0; i < mArrSize; i++) {

            // Brightness uses the BT.709 luma weights on 0–255 channels and is then divided by
            // 255, so white gives 1.0 and black 0.
            mLuminance = 0.2126f * Color.red(mColorArr[i]) +
                    0.7152f * Color.green(mColorArr[i]) +
                    0.0722f * Color.blue(mColorArr[i]);

            mBright[i] = mLuminance / 255;
            mMask[i] = sideArr[i]!= 0 ? 1.0f : 0.0f;

        }

        // Actual code
        boolean isOngoing = true;
        float newAlpha;
        int pixelRef;
        int x, y;
        float avgAlpha;
        float avgLuminance;

        // Writes go to the N copies, so the first pass reads only the starting values. After the
        // first pass the names point to the same arrays, so later passes also see values written
        // earlier in the same pass.
        float[] mSideN  = Arrays.copyOf(sideArr,sideArr.length);
        float[] mMaskN = Arrays.copyOf(mMask,mMask.length);
        mIteration = 0;



        float  pixDiff;

        while (isOngoing && mIteration < mIterationCount) {

            // Code for actual iteration loop
            isOngoing = false;

            for (x = mStartX; x < mEndX; x++){

                int minX = Math.max(0, x - mBlurFactor);
                // The window is clamped to the image: with blur 1, column 0 scans columns 0 and 1,
                // and an interior column x scans x-1 to x+1.
                int maxX = Math.min(x + mBlurFactor + 1, mWidth);
                for (y = mStartY; y < mEndY; y++){

                    pixelRef = x + (y * mWidth);

                    if (passMode >= 0 && mMask[pixelRef] == 1){

                        // pixel is already fully inside the mask

                    } else {

                        avgLuminance  = mBright[pixelRef];
                        avgAlpha      = mMask[pixelRef];

                        int minY = Math.max(0, y - mBlurFactor);
                        int maxY = Math.min(y + mBlurFactor + 1, mHeight);
                        for (int xN = minX; xN < maxX; xN++){

                            for (int yN = minY; yN < maxY; yN++){

                                // A candidate's strength is brightness similarity times the
                                // neighbour's mask. Example: own brightness 0.5 and a neighbour at
                                // 0.8 with mask 1 gives 1 - 0.3 = 0.7. It replaces the stored
                                // value only if it is larger, so the most similar confident
                                // neighbour supplies the side.
                                pixDiff   = Math.abs(mBright[xN + yN * mWidth] - avgLuminance);
                                pixDiff   = 1 - pixDiff;

                                newAlpha  = pixDiff * mMask[xN + yN * mWidth];

                                // Because keepMax is 1, the candidate is compared with the best
                                // value already stored for this pixel in mMaskN, not with the
                                // pixel's starting mask.
                                if (newAlpha > (keepMax > 0 ? mMaskN[pixelRef] : avgAlpha)){

                                    mMaskN [pixelRef] = newAlpha;
                                    mSideN[pixelRef] = sideArr[xN + yN * mWidth];
                                    isOngoing          = true;
                                }
                            }
                        }

                    }
                }
            }
            sideArr = mSideN;
            mMask   = mMaskN;
            mIteration++;
        }
        Log.i("seperate: ", "" + (System.currentTimeMillis() - time));
        return sideArr;
    }



}
