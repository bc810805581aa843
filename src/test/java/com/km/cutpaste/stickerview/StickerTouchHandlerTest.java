/*
 * Drives a StickerTouchHandler with scripted finger gestures through the Fingers helper and checks
 * which sticker it picks and how that sticker's centre and scales change. Setup stacks two
 * overlapping stickers. The callbacks find stickers top first, report and apply position and scale
 * straight from the stickers, and log bring-to-front, press and release into a list the tests
 * compare. The flags field shapes what getPositionAndScale reports on every call, so a test has to
 * set it before its gesture starts.
 */
package com.km.cutpaste.stickerview;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's rules, with callbacks shaped like the editors' (top of the stack tested first,
 * flags bit 2 = per-axis scales), on a 320x470 px screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class StickerTouchHandlerTest {
    /**
     * Draw order: the last element is the top sticker, and findStickerAt walks it from the end.
     */
    private final List<ImageSticker> stack = new ArrayList<>();
    /**
     * Log of the front, pressed and released callbacks in call order, written by name().
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Bit value 1 is handed on as the boolean just before the angle. Bit value 2 switches from one
     * averaged scale to separate x and y scales.
     */
    private int flags = 1;
    private StickerTouchHandler handler;
    private ImageSticker bottom;
    private ImageSticker top;

    @Before
    public void setUp() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Spans x 100..200 and y 200..300, centre (150, 250).
        bottom = sticker(res, 150);
        // Spans x 120..220 and y 200..300, so the two stickers overlap on x 120..200 and this one
        // is on top there.
        top = sticker(res, 170);
        handler = new StickerTouchHandler(new StickerTouchHandler.StickerCallbacks() {
            @Override
            public Object findStickerAt(StickerTouchHandler.TouchInfo ti) {
                // Going from the end makes the topmost hit win. A touch at (160, 250) lies in both
                // stickers, but the loop reaches top first and returns it.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).containsPoint(ti.getX(), ti.getY())) {
                        return stack.get(i);
                    }
                }
                return null;
            }

            @Override
            public void getPositionAndScale(Object o, ImageSticker.StickerCallback cb) {
                ImageSticker s = (ImageSticker) o;
                // With per-axis off, the uniform scale is the mean of the two axis scales; for
                // example, 2 and 1 report 1.5.
                cb.set(s.getCenterX(), s.getCenterY(), (flags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2,
                        (flags & 2) != 0, s.getScaleX(), s.getScaleY(), (flags & 1) != 0, s.getAngle());
            }

            @Override
            public boolean setPositionAndScale(Object o, ImageSticker.StickerCallback cb, StickerTouchHandler.TouchInfo ti) {
                // setPos's result is passed back to the handler as this callback's result.
                return ((ImageSticker) o).setPos(cb);
            }

            @Override
            public void bringToFront(Object o, StickerTouchHandler.TouchInfo ti) {
                // The object can be null here, and it is then logged as "front null", which the
                // first test expects after its gesture.
                calls.add("front " + name(o));
            }

            @Override
            public void onItemPressed(Object o, StickerTouchHandler.TouchInfo ti) {
                calls.add("pressed " + name(o));
            }

            @Override
            public void onItemReleased(Object o, StickerTouchHandler.TouchInfo ti) {
                calls.add("released " + name(o));
            }
        });
    }

    /** A 100x100 sticker centred at (x, 250), added on top of the stack. */
    private ImageSticker sticker(Resources res, int x) {
        ImageSticker s = new ImageSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), res);
        s.load(res, new int[]{x - 50, 200});
        stack.add(s);
        return s;
    }

    private String name(Object o) {
        return o == bottom ? "bottom" : o == top ? "top" : String.valueOf(o);
    }

    @Test
    public void aTouchTakesTheTopStickerUnderTheFingerAndOnlyItMoves() {
        // The finger lands at (160, 250), inside both stickers, so top is taken. Moving to (180,
        // 260) shifts it by (20, 10), which takes its centre x from 170 to 190.
        new Fingers(handler).down(160, 250).move(0, 180, 260).up();
        // The handler calls front, then pressed on the touch, and front with no sticker before
        // released.
        assertEquals(List.of("front top", "pressed top", "front null", "released top"), calls);
        assertEquals(190f, top.getCenterX(), 0.01f);
        assertEquals(150f, bottom.getCenterX(), 0.01f);
    }

    @Test
    public void liftingTheSecondFingerCarriesOnFromThePinchedState() {
        // Pinch to twice the distance about (170, 250), lift the second finger, then drag by 30.
        new Fingers(handler).down(145, 250).down(195, 250).move(0, 120, 250).move(1, 220, 250)
                .up().move(0, 150, 250).up();
        // The fingers start 50 apart (145 to 195) and end 100 apart (120 to 220), so the scale
        // doubles while the midpoint stays at 170.
        assertEquals(2f, top.getScaleX(), 0.01f);
        // After the second finger lifts, finger 0 goes from 120 to 150, which moves the centre by
        // 30, from 170 to 200.
        assertEquals(200f, top.getCenterX(), 0.01f);
    }

    @Test
    public void perAxisScalesFollowTheHorizontalAndVerticalSpans() {
        // Sets both bits: per-axis scales, and the boolean before the angle set to true.
        flags = 3;
        // Spans go from 60x60 to 120x90: x doubles, y grows by half.
        new Fingers(handler).down(140, 220).down(200, 280).move(0, 110, 205).move(1, 230, 295).up().up();
        // The horizontal span goes from 60 (140..200) to 120 (110..230), giving 2. The vertical
        // span goes from 60 (220..280) to 90 (205..295), giving 1.5.
        assertEquals(2f, top.getScaleX(), 0.01f);
        assertEquals(1.5f, top.getScaleY(), 0.01f);
    }
}
