/*
 * Drives DrawingActivity through Robolectric with three-event strokes and inspects the
 * DrawingLayer it puts in the shared CollageSession. A first run without the "mode" extra draws
 * one stroke and confirms it with onClickDone, which leaves that layer as object 0. The test then
 * selects the layer, so a second run started with "mode" edits that same layer. Backing out of the
 * edit run has to bring back the one-stroke state, and the size bar has to reach the edited
 * layer's brush.
 */
package com.km.cutpaste.crazaart.drawing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Editing a drawing layer from the layer list: backing out puts back the layer as it was on
 * entry, in its place in the collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingActivityTest {

    /**
     * Without editMode the intent carries no "mode" extra at all, rather than one set to false.
     */
    private static DrawingActivity open(boolean editMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class);
        if (editMode) {
            intent.putExtra("mode", true);
        }
        return Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
    }

    private static void stroke(DrawingActivity screen, float y) {
        View drawing = screen.findViewById(R.id.drawingview);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each stroke is DOWN, MOVE, UP at x = 20, 60 and 100 along one row y, with downTime 0
            // and event times 0, 1 and 2.
            MotionEvent e = MotionEvent.obtain(0, i, actions[i], 20 + 40 * i, y, 0);
            drawing.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A layer with one stroke, drawn and done in a new drawing, then selected in the layer list. */
    private static DrawingLayer drawnLayerSelected() {
        // The reset comes first so the layer the done run adds lands at index 0 of an empty list.
        CollageSession.getInstance().reset();
        DrawingActivity first = open(false);
        stroke(first, 50);
        first.onClickDone(null);
        DrawingLayer layer = (DrawingLayer) CollageSession.getInstance().getObjects().get(0);
        // The selection is set before open(true), so the edit-mode run has this layer to work on.
        CollageSession.getInstance().setSelection(layer);
        return layer;
    }

    @Test
    public void backFromEditingALayerRestoresItsStrokes() {
        DrawingLayer layer = drawnLayerSelected();

        DrawingActivity edit = open(true);
        stroke(edit, 100);
        // The edit run draws into the selected layer object itself, so it now holds the first
        // stroke plus this one.
        assertEquals(2, layer.getDoneStrokes().size());
        edit.onBackPressed();

        assertEquals(1, CollageSession.getInstance().getObjects().size());
        // Object 0 is read again instead of reusing layer, so the check holds whether back
        // restores that instance or puts a saved one in its place.
        DrawingLayer restored = (DrawingLayer) CollageSession.getInstance().getObjects().get(0);
        assertEquals(1, restored.getDoneStrokes().size());
    }

    @Test
    public void sizeBarChangesTheEditedLayersBrush() {
        DrawingLayer layer = drawnLayerSelected();

        DrawingActivity edit = open(true);
        ((SeekBar) edit.findViewById(R.id.seekbar_size)).setProgress(40);
        // Progress 40 comes through as brush size 40, with no offset or scaling.
        assertEquals(40, layer.getBrushSize());
    }
}
