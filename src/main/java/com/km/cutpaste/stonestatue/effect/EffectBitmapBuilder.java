package com.km.cutpaste.stonestatue.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Builds the camouflage picture: the object layer blended into the background so the object takes
 * on the background's light and texture and seems to hide in it.
 */
public class EffectBitmapBuilder {

    /**
     * Both inputs are the same on-screen crop (CamouEffectView.getBGOnScreenCanvas and
     * getImageObjectOnScreenCanvas): the background, and the objects already drawn at the chosen
     * alpha on a transparent layer. The objects are laid over the background in OVERLAY mode:
     * dark background parts darken the object and light parts lighten it, weighted by the object's
     * alpha, and where there is no object the background stays as it is. The inputs are not
     * changed.
     */
    public static Bitmap createEffectBitmap(Bitmap background, Bitmap objectLayer) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(objectLayer, 0, 0, paint);
        return result;
    }
}
