package com.km.cutpaste.crazaart.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.stickerview.TextSticker2;

import java.util.ArrayList;
import java.util.List;

/**
 * The template collage being edited, shared by every screen of the template editor: the layers
 * (ImageElement, TextSticker2, DrawingLayer) in drawing order, the last one on top, the canvas
 * rectangle, the selected layer, the template and style it came from, and whether it changed.
 * Each screen edits this one list, so a layer added, moved or replaced in one screen is what the
 * next one shows.
 */
public class CollageSession {

    private static CollageSession instance;

    private List<Object> objects = new ArrayList<>();
    private RectF canvasBounds;
    /** The canvas the layers are laid out in: known once the canvas changes or they are fitted. */
    private RectF fittedBounds;
    private Object selection;
    private boolean modified;
    private boolean locked;
    private float sceneWidth;
    private float sceneHeight;
    private Template currentTemplate;
    private TemplateStyle currentStyle;
    private Bitmap previewBitmap;

    private CollageSession() {
    }

    public static synchronized CollageSession getInstance() {
        if (instance == null) {
            instance = new CollageSession();
        }
        return instance;
    }

    /** The layers, bottom first. Callers change this list in place. */
    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }

    /** Puts a layer on top of the others. */
    public void addObject(Object object) {
        objects.add(object);
    }

    public RectF getCanvasBounds() {
        return canvasBounds;
    }

    /**
     * A new canvas leaves the layers where they are; the canvas they were laid out in is kept so
     * that fitItemsToCanvas can carry them over.
     */
    public void setCanvasBounds(RectF canvasBounds) {
        if (fittedBounds == null && this.canvasBounds != null) {
            fittedBounds = new RectF(this.canvasBounds);
        }
        this.canvasBounds = canvasBounds;
    }

    public Object getSelection() {
        return selection;
    }

    public Object getSelectedObject() {
        return selection;
    }

    public void setSelection(Object selection) {
        this.selection = selection;
    }

    /** True once the collage was changed in this session. */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** True while there are changes not saved yet: leaving then asks whether to save. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A drawing was added or changed: the collage counts as modified. */
    public void setDrawingChanged(boolean changed) {
        setModified(changed);
    }

    /** The collage has changes to save. */
    public void setCollageChanged(boolean changed) {
        setLocked(changed);
    }

    /** Width of the editor's canvas at its last drawing; thumbnails scale by it. */
    public float getSceneWidth() {
        return sceneWidth;
    }

    public void setSceneWidth(float sceneWidth) {
        this.sceneWidth = sceneWidth;
    }

    /** Height of the editor's canvas at its last drawing. */
    public float getSceneHeight() {
        return sceneHeight;
    }

    public void setSceneHeight(float sceneHeight) {
        this.sceneHeight = sceneHeight;
    }

    public Template getCurrentTemplate() {
        return currentTemplate;
    }

    public void setCurrentTemplate(Template currentTemplate) {
        this.currentTemplate = currentTemplate;
    }

    public TemplateStyle getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(TemplateStyle currentStyle) {
        this.currentStyle = currentStyle;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void recyclePreviewBitmap() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    /**
     * Starts an empty collage: no layers, selection, canvas or changes. The template and style
     * stay, since the editor reads the style right after.
     */
    public void reset() {
        objects.clear();
        selection = null;
        canvasBounds = null;
        fittedBounds = null;
        modified = false;
        locked = false;
        sceneWidth = 0;
        sceneHeight = 0;
        recyclePreviewBitmap();
    }

    /**
     * Carries the layers into the current canvas: when the canvas changed since the last fit (a
     * new layout size), each image and text layer keeps its place and size relative to the
     * canvas. A 100 px wide image at the left edge of a 1000 px canvas is 50 px wide at the left
     * edge of a 500 px one. Nothing moves while the canvas is the one they were laid out in.
     */
    public void fitItemsToCanvas() {
        if (canvasBounds == null) {
            return;
        }
        if (fittedBounds != null && !fittedBounds.equals(canvasBounds)) {
            Matrix map = new Matrix();
            map.setRectToRect(fittedBounds, canvasBounds, Matrix.ScaleToFit.FILL);
            Resources res = Resources.getSystem();
            for (Object object : objects) {
                if (object instanceof ImageElement) {
                    ImageElement image = (ImageElement) object;
                    RectF box = new RectF(image.getLeft(), image.getTop(), image.getRight(), image.getBottom());
                    map.mapRect(box);
                    float angle = image.getRotation();
                    image.placeInRect(res, box);
                    image.setAngle(angle);
                } else if (object instanceof TextSticker2) {
                    TextSticker2 text = (TextSticker2) object;
                    RectF box = new RectF(text.getLeft(), text.getTop(), text.getRight(), text.getBottom());
                    map.mapRect(box);
                    text.placeInRect(res, box);
                }
            }
        }
        fittedBounds = new RectF(canvasBounds);
    }
}
