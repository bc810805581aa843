package com.km.cutpaste.utimity;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF89a frame by frame to a stream: start, addFrame for each frame, finish.
 * Each frame gets its own 256-entry colour table built from its most used colours; pixels that are
 * mostly transparent become the transparent index, and every frame is cleared before the next one
 * is drawn, so transparent stickers do not smear. The animation loops forever.
 */
public class GifEncoder {
    private static final int TRANSPARENT_INDEX = 255;
    private static final int MAX_CODES = 4096;

    /**
     * Frame delay in hundredths of a second.
     */
    private int delay = 0;
    private int width;
    private int height;
    private boolean headerWritten;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Begins the animation. A width or height of -1 takes that size from the first frame.
     */
    public void start(OutputStream out, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        headerWritten = false;
        out.write("GIF89a".getBytes("US-ASCII"));
    }

    public void addFrame(OutputStream out, Bitmap frame) throws IOException {
        if (!headerWritten) {
            if (width <= 0) width = frame.getWidth();
            if (height <= 0) height = frame.getHeight();
            writeScreenAndLoop(out);
            headerWritten = true;
        }
        // A frame larger than the first is clipped to the logical screen.
        int w = Math.min(frame.getWidth(), width);
        int h = Math.min(frame.getHeight(), height);
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] palette = new int[256];
        byte[] indices = quantize(pixels, palette);

        // Graphic control extension: dispose to background, transparent index, delay.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write((2 << 2) | 1);
        writeShort(out, delay);
        out.write(TRANSPARENT_INDEX);
        out.write(0);
        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, w);
        writeShort(out, h);
        out.write(0x80 | 7);
        for (int color : palette) {
            out.write((color >> 16) & 0xFF);
            out.write((color >> 8) & 0xFF);
            out.write(color & 0xFF);
        }
        writeLzw(out, indices);
    }

    public void finish(OutputStream out) throws IOException {
        out.write(0x3B);
        out.flush();
        out.close();
    }

    private void writeScreenAndLoop(OutputStream out) throws IOException {
        writeShort(out, width);
        writeShort(out, height);
        // No global colour table; each frame carries its own.
        out.write(0x70);
        out.write(0);
        out.write(0);
        // Netscape extension: loop forever.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(out, 0);
        out.write(0);
    }

    /**
     * Maps pixels to at most 255 colours: the most frequent colours at 5 bits a channel, each
     * pixel taking the nearest of them. Pixels under half opacity take the transparent index.
     */
    private static byte[] quantize(int[] pixels, int[] palette) {
        int[] counts = new int[1 << 15];
        // A colour met in each bucket, so images with few colours keep them exactly.
        int[] samples = new int[1 << 15];
        for (int p : pixels) {
            if ((p >>> 24) >= 128) {
                counts[key15(p)]++;
                samples[key15(p)] = p & 0xFFFFFF;
            }
        }
        int used = 0;
        int[] keys = new int[TRANSPARENT_INDEX];
        for (; used < TRANSPARENT_INDEX; used++) {
            int best = -1;
            for (int k = 0; k < counts.length; k++) {
                if (counts[k] > 0 && (best < 0 || counts[k] > counts[best])) best = k;
            }
            if (best < 0) break;
            keys[used] = best;
            counts[best] = 0;
            palette[used] = samples[best];
        }
        Map<Integer, Integer> nearest = new HashMap<>();
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if ((p >>> 24) < 128 || used == 0) {
                indices[i] = (byte) TRANSPARENT_INDEX;
                continue;
            }
            int key = key15(p);
            Integer index = nearest.get(key);
            if (index == null) {
                index = closest(key, keys, used);
                nearest.put(key, index);
            }
            indices[i] = (byte) (int) index;
        }
        return indices;
    }

    private static int key15(int p) {
        return ((p >> 19) & 0x1F) << 10 | ((p >> 11) & 0x1F) << 5 | ((p >> 3) & 0x1F);
    }

    private static int closest(int key, int[] keys, int used) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < used; i++) {
            int dr = ((key >> 10) & 0x1F) - ((keys[i] >> 10) & 0x1F);
            int dg = ((key >> 5) & 0x1F) - ((keys[i] >> 5) & 0x1F);
            int db = (key & 0x1F) - (keys[i] & 0x1F);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * LZW-compresses 8-bit indices into GIF data sub-blocks, starting over with a clear code when
     * the 12-bit code table is full.
     */
    private static void writeLzw(OutputStream out, byte[] indices) throws IOException {
        final int minCodeSize = 8;
        final int clearCode = 1 << minCodeSize;
        final int endCode = clearCode + 1;
        out.write(minCodeSize);
        BlockWriter writer = new BlockWriter(out);
        Map<Integer, Integer> table = new HashMap<>();
        int next = clearCode + 2;
        int codeSize = minCodeSize + 1;
        writer.write(clearCode, codeSize);
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix, codeSize);
            if (next < MAX_CODES) {
                // The decoder widens its codes as soon as its next free code needs another bit.
                if (next >= (1 << codeSize)) codeSize++;
                table.put(key, next++);
            } else {
                writer.write(clearCode, codeSize);
                table.clear();
                next = clearCode + 2;
                codeSize = minCodeSize + 1;
            }
            prefix = k;
        }
        writer.write(prefix, codeSize);
        if (next < MAX_CODES && next >= (1 << codeSize)) codeSize++;
        writer.write(endCode, codeSize);
        writer.flush();
        out.write(0);
    }

    /**
     * Packs codes least significant bit first into sub-blocks of at most 255 bytes.
     */
    private static class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void flush() throws IOException {
            if (bitCount > 0) put(bits & 0xFF);
            bits = 0;
            bitCount = 0;
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }

        private void put(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockSize = 0;
            }
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
