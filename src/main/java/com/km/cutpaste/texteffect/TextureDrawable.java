package com.km.cutpaste.texteffect;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The rendered text picture of the text effect screen: the user's word in rows, its glyphs filled
 * with the photo and transparent elsewhere. A new render swaps the bitmap and keeps the place the
 * view gave it. The first-load and selected flags are kept as the screen sets them; the view draws
 * every picture the same way, so nothing reads them back.
 */
public class TextureDrawable {

    private Bitmap bitmap;
    private boolean firstLoad;
    private boolean selected;

    public TextureDrawable(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
