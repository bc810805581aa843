package com.km.cutpaste.cutstickers.bubble;

import android.graphics.Path;

import com.km.cutpaste.utim.R;

/**
 * The text area inside each speech-bubble drawable, in the pixels of the decoded drawable (the
 * bubbles live in drawable-nodpi, so they decode at their own size on every screen).
 */
public class BubbleShapes {

    /**
     * bubble1 is a 400x300 oval; its text area is the largest rectangle inside the oval, 400/√2
     * by 300/√2 around the centre, so text never touches the outline. Drawables without an entry
     * of their own use it too.
     */
    public static Path getShape(int drawableResId) {
        Path path = new Path();
        switch (drawableResId) {
            case R.drawable.bubble1:
            default:
                path.addRect(59f, 44f, 341f, 256f, Path.Direction.CW);
                break;
        }
        return path;
    }
}
