/*
 * Holds one freehand drawing: its finished strokes, the stroke being drawn, and the color and size
 * for the next stroke. Each touch gesture builds a new PenBrush that joins the finished list on
 * lift, and undo and redo move strokes between the finished and redo stacks. draw paints finished
 * strokes in order with the live stroke on top.
 */
package com.km.cutpaste.crazaart.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage drawing layer
 */
public class DrawingLayer {
    private int width;
    private int height;
    private Brush currentStroke;
    private int brushSize;
    private float brushHardness;
    private int brushOpacity;
    private int brushStyle;
    private int brushColor;
    private List<Brush> doneStrokes = new ArrayList<>();
    /**
     * Undone strokes, most recent last; emptied whenever a new stroke is finished.
     */
    private List<Brush> redoStrokes = new ArrayList<Brush>();
    private Context context;

    public DrawingLayer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the lists, not the strokes: adding, undoing or redoing on one layer leaves the
     * other's lists unchanged, but both hold the same Brush objects.
     */
    public DrawingLayer(DrawingLayer backup) {
        this.width = backup.getWidth();
        this.height = backup.getHeight();
        this.currentStroke = backup.getCurrentStroke();
        this.brushSize = backup.getBrushSize();
        this.brushHardness = backup.getBrushHardness();
        this.brushOpacity = backup.getBrushOpacity();
        this.brushStyle = backup.getBrushStyle();
        this.doneStrokes = new ArrayList<>(backup.getDoneStrokes());
        this.brushColor = backup.getBrushColor();
        this.context = backup.getContext();
        this.redoStrokes = new ArrayList<>(backup.getRedoStrokes());
    }

    public void draw(Canvas canvas) {
        for (Brush path : doneStrokes) {
            path.draw(canvas);
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }
    }

    /**
     * Handle touch on layer
     *
     * @param event touch event
     */
    public void handleTouch(MotionEvent event) {
        int action = event.getAction();
        // Only down, move and up are matched; other actions, such as cancel or a second pointer,
        // leave the live stroke as it is.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture gets its own PenBrush with the layer's color and size at that
                // moment; hardness, opacity and style are stored but not applied to it.
                currentStroke = new PenBrush();
                currentStroke.setColor(brushColor);
                currentStroke.setSize(brushSize);
                currentStroke.onTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.onTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    doneStrokes.add(currentStroke);
                    // Finishing a new stroke clears redo history, so a redo after drawing has
                    // nothing to restore.
                    redoStrokes.clear();
                    // The listed object is the same stroke, so the final segment added here still
                    // shows.
                    currentStroke.onTouch(event);
                    currentStroke = null;
                }
                break;
        }
    }

    /**
     * Load brush object and restore its init parameters
     *
     * @param drawingObject object to load
     */
    public void loadBrush(Object drawingObject) {
        // The argument must be a Brush or the cast throws ClassCastException; a stroke in progress
        // is replaced and then cleared.
        currentStroke = (Brush) drawingObject;
        this.brushColor = currentStroke.getColor();
        this.brushSize = currentStroke.getSize();
        //Restore brush params from brush object
        this.brushHardness = currentStroke.getHardness();
        this.brushOpacity = currentStroke.getOpacity();
        this.brushStyle = currentStroke.getStyle();

        //Only the settings are kept; a new stroke starts on touch down
        currentStroke = null;
    }

    /**
     * Undo last stroke
     */
    public void undo() {
        // Example: finished [A, B, C] undone gives [A, B] with redo [C]; undone again gives [A]
        // with redo [C, B]; redo then restores B. With no finished strokes nothing happens.
        if (doneStrokes != null && doneStrokes.size() > 0) {
            redoStrokes.add(doneStrokes.remove(doneStrokes.size() - 1));
        }
    }

    /**
     * Redo last stroke
     */
    public void redo() {
        if (redoStrokes != null && redoStrokes.size() > 0) {
            doneStrokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Brush getCurrentStroke() {
        return currentStroke;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public float getBrushHardness() {
        return brushHardness;
    }

    public int getBrushOpacity() {
        return brushOpacity;
    }

    public int getBrushStyle() {
        return brushStyle;
    }

    public List<Brush> getDoneStrokes() {
        return doneStrokes;
    }

    public int getBrushColor() {
        return brushColor;
    }

    public Context getContext() {
        return context;
    }

    public List<Brush> getRedoStrokes() {
        return redoStrokes;
    }
}
