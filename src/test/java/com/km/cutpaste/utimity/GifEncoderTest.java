/*
 * Encodes two 100x80 frames with GifEncoder into a byte stream, then decodes the stream with
 * StandardGifDecoder and checks the status, frame count, width and first delay. It also checks
 * that frame 1 is red with a transparent corner and that frame 2 matches its source pixel for
 * pixel. The Bitmaps provider gives the decoder freshly allocated bitmaps and arrays.
 */
package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * The collage's animated save writes GIFs that a decoder plays back frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    @Test
    public void framesDecodeBack() {
        Bitmap first = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        // A single transparent pixel checks that transparency survives the encode.
        first.setPixel(0, 0, Color.TRANSPARENT);
        // Noise fills the 4096-entry code table, so the encoder has to start it over.
        Bitmap second = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 100; x++) {
                // The noise uses 8 levels of red and 8 of blue, so at most 64 colours plus the
                // pure-blue strip; blue 255 never equals a noise level, the highest being 224. The
                // whole frame therefore fits a 256-colour palette exactly, which the per-pixel
                // equality below relies on.
                second.setPixel(x, y, x < 20 ? Color.BLUE : Color.rgb(random.nextInt(8) * 32, 0, random.nextInt(8) * 32));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setDelay(10);
        try {
            encoder.start(out, -1, -1);
            encoder.addFrame(out, first);
            encoder.addFrame(out, second);
            // Only after finish does the stream hold a complete GIF for the decoder to read.
            encoder.finish(out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }

        StandardGifDecoder decoder = new StandardGifDecoder(new Bitmaps());
        assertEquals(GifDecoder.STATUS_OK, decoder.read(out.toByteArray()));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(100, decoder.getWidth());
        // The decoder reports milliseconds from the GIF's hundredths of a second, so the 10 given
        // to setDelay reads back as 100.
        assertEquals(100, decoder.getDelay(0));
        // Each advance moves to the next frame before getNextFrame renders it.
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        // (5, 5) is clear of the transparent pixel at (0, 0).
        assertEquals(Color.RED, frame.getPixel(5, 5));
        assertEquals(0, Color.alpha(frame.getPixel(0, 0)));
        decoder.advance();
        frame = decoder.getNextFrame();
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 100; x++) {
                // An exact match for every pixel shows that the noise frame came through the
                // encoder without loss.
                assertEquals(second.getPixel(x, y), frame.getPixel(x, y));
            }
        }
    }

    /**
     * The provider pools nothing: each obtain allocates a new buffer, and the release methods do
     * nothing.
     */
    private static class Bitmaps implements GifDecoder.BitmapProvider {
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override public void release(Bitmap bitmap) {
        }

        @Override public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override public void release(byte[] bytes) {
        }

        @Override public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override public void release(int[] array) {
        }
    }
}
