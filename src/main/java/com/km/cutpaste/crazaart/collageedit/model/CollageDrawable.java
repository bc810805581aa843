package com.km.cutpaste.crazaart.collageedit.model;

import android.content.res.Resources;
import android.graphics.Canvas;

/**
 * A collage layer that draws itself beneath the image and text layers: the views draw every
 * CollageDrawable of the session in a first pass and the ImageElements, texts and drawings in a
 * second one. It moves like the other layers, through a Transform.
 */
public abstract class CollageDrawable {

    /**
     * Position record passed between the gesture handler and the layers: centre, one uniform
     * scale, per-axis scales and rotation (radians), each scale and the rotation with the flag
     * saying whether the gesture changes it. A zero scale becomes 1, so a layer never collapses.
     */
    public static class Transform {
        private float x;
        private float y;
        private float scale = 1f;
        private float scaleX = 1f;
        private float scaleY = 1f;
        private float rotation;
        private boolean updateScale;
        private boolean updateScaleXY;
        private boolean updateAngle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale == 0f ? 1f : scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX == 0f ? 1f : scaleX;
            this.scaleY = scaleY == 0f ? 1f : scaleY;
            this.updateAngle = updateAngle;
            this.rotation = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return updateScale ? scale : 1f;
        }

        public float getScaleX() {
            return updateScaleXY ? scaleX : 1f;
        }

        public float getScaleY() {
            return updateScaleXY ? scaleY : 1f;
        }

        public float getRotation() {
            return updateAngle ? rotation : 0f;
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
