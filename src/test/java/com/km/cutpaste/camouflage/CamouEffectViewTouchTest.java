package com.km.cutpaste.camouflage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.cutpaste.stickerview.Fingers;
import com.km.cutpaste.stickerview.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The camouflage object is moved, pinched and turned through CamouEffectView's own touch path,
 * on a 320x470 px screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class CamouEffectViewTouchTest {
    private CamouEffectView view;
    private TextSticker sticker;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        view = new CamouEffectView(app);
        view.layout(0, 0, 320, 470);
        sticker = new TextSticker(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), app.getResources());
        view.setSingleImage(sticker);
        // Fitted into 200x100: scale 2, centre (160, 250).
        view.applyEdit(app, new RectF(60, 200, 260, 300), false);
    }

    @Test
    public void twoFingersScaleByTheirDistanceAndTurnByTheirLine() {
        // From 100 px apart on a level line to 150 px apart on an upright one, same mid-point.
        new Fingers(view).down(110, 250).down(210, 250).move(0, 160, 175).move(1, 160, 325).up().up();
        assertEquals(3f, sticker.getScaleX(), 0.01f);
        assertEquals(3f, sticker.getScaleY(), 0.01f);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.01f);
        assertEquals(160f, sticker.getCenterX(), 0.01f);
    }

    @Test
    public void oneFingerDragsTheObjectButNotPastTheEdgeStrip() {
        // Centre (210, 270) is fine; centre x 360 would put the left edge at 260, inside the right
        // strip, so that move is refused and the last good place kept.
        new Fingers(view).down(160, 250).move(0, 210, 270).move(0, 360, 270).up();
        assertEquals(210f, sticker.getCenterX(), 0.01f);
        assertEquals(270f, sticker.getCenterY(), 0.01f);
        assertEquals(2f, sticker.getScaleX(), 0.01f);
    }

    @Test
    public void aTouchBesideTheObjectMovesNothing() {
        new Fingers(view).down(20, 20).move(0, 80, 80).up();
        assertEquals(160f, sticker.getCenterX(), 0.01f);
        assertEquals(250f, sticker.getCenterY(), 0.01f);
    }
}
