package com.km.cutpaste.crazaart.collageedit.model;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.km.cutpaste.stickerview.ImageSticker;

/**
 * A collage layer that draws itself beneath the image and text layers: the views draw every
 * CollageDrawable of the session in a first pass and the ImageElements, texts and drawings in a
 * second one. It moves like the other layers, through a Transform.
 */
public abstract class CollageDrawable {

    /**
     * Position record passed between the gesture handler and the layers: the engine's
     * StickerCallback (centre, scales, angle and the flags saying which the gesture changes),
     * read by the collage layers as a rotation.
     */
    public static class Transform extends ImageSticker.StickerCallback {

        /** The angle in radians, 0 when the gesture does not turn the layer. */
        public float getRotation() {
            return getAngle();
        }
    }

    public abstract void draw(Canvas canvas);

    public abstract boolean containsPoint(float x, float y);

    public abstract float getCenterX();

    public abstract float getCenterY();

    /** The layer's anchor: its centre for layers that turn about their middle. */
    public abstract float getPosX();

    public abstract float getPosY();

    public abstract float getScaleX();

    public abstract float getScaleY();

    /** Rotation in radians. */
    public abstract float getRotation();

    /** Takes the transform's centre, scale and rotation; false when the layer refuses them. */
    public abstract boolean applyState(Transform transform);

    /** Reads the screen size again (after a rotation), which bounds where the layer may go. */
    public abstract void updateScreenSize(Resources resources);
}
