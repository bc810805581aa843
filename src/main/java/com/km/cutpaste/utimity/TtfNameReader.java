/*
 * Pulls a font's name string out of a TrueType file's name table by walking its table directory
 * with big-endian read helpers. The RandomAccessFile lives in a field that getTtfFontName opens
 * and closes on each call, so one instance must not run two calls at once. Null comes back for an
 * unaccepted version, no matching record, or any I/O error.
 */
package com.km.cutpaste.utimity;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class TtfNameReader {
    private static final String TAG = "s";

    private RandomAccessFile file = null;

    public String getTtfFontName(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            int version = readInt();
            // Only these two version values are accepted; any other returns null.
            if (version == 0x74727565 || version == 0x00010000) {

                int tables = readUnsignedShort();
                // Skips three 16-bit header fields, leaving the position at the first 16-byte
                // directory entry: tag, an ignored field, offset, length.
                readUnsignedShort();
                readUnsignedShort();
                readUnsignedShort();

                for (int i = 0; i < tables; i++) {
                    int tag = readInt();
                    readInt();
                    int offset = readInt();
                    int length = readInt();
                    byte[] tmp;

                    // "name" table
                    if (tag == 0x6e616d65) {
                        tmp = new byte[length];
                        file.seek(offset);
                        readFully(tmp);
                        // Offsets within the table are relative to its start: the record count
                        // sits at byte 2 and the string area offset at byte 4.
                        int num_records = readShortAt(tmp, 2);
                        int string_start = readShortAt(tmp, 4);
                        for (int j = 0; j < num_records; j++) {
                            // Records are 12 bytes from byte 6, e.g. record 2 starts at 30; the
                            // first record with both IDs matching wins.
                            int pos = j * 12 + 6;
                            int platformID = readShortAt(tmp, pos);
                            int nameID = readShortAt(tmp, pos + 6);

                            if (nameID == 4 && platformID == 1) {
                                int length2 = readShortAt(tmp, pos + 8);
                                int offset2 = readShortAt(tmp, pos + 10);
                                int offs = string_start + offset2;
                                // Records whose string would lie outside the table are skipped
                                // instead of failing.
                                if (offs < 0 || offs + length2 > tmp.length)
                                    continue;
                                String string = new String(tmp, offs, length2);
                                return string;
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.v(TAG, "getTtfFontName failed FileNotFoundException", e);
            Crashlytics.logException(e);
        } catch (IOException e) {
            Log.v(TAG, "getTtfFontName failed IOException", e);
            Crashlytics.logException(e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Log.v(TAG, "getTtfFontName close failed", e);
                }
                file = null;
            }
        }
        return null;
    }

    private int readByte() throws IOException {
        // Masks to 0..255; at end of file read() returns -1, which this turns into 255.
        return file.read() & 0xFF;
    }

    private int readUnsignedShort() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        // Big-endian: bytes 0x01, 0x02 give 258.
        return b1 << 8 | b2;
    }

    private int readInt() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        int b3 = readByte();
        int b4 = readByte();
        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    private void readFully(byte b[]) throws IOException {
        int r = file.read(b);
        if (r != b.length)
            throw new IOException();
    }

    private int readShortAt(byte[] tmp, int idx) {
        int b1 = tmp[idx] & 0xFF;
        int b2 = tmp[idx + 1] & 0xFF;
        return b1 << 8 | b2;
    }

}
