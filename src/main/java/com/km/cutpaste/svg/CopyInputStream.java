/*
 * Reads a whole input stream into memory at construction so its bytes can be read any number of
 * times; each getInputStream call returns a new stream over the same buffered bytes. Read errors
 * surface as a RuntimeException, and the source stream is left open.
 */
package com.km.cutpaste.svg;

import com.crashlytics.android.Crashlytics;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class CopyInputStream {
    private static final String TAG = "a";
    private final InputStream input;
    private ByteArrayOutputStream output;

    public CopyInputStream(InputStream input) {
        this.input = input;
        try {
            copyStream();

        } catch (IOException e) {
            // A read error leaves output incomplete, so it is reported to the caller.
            Log.w(TAG, "IOException in CopyInputStream " + e.toString());
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
    }

    private void copyStream() throws IOException {
        output = new ByteArrayOutputStream();

        byte[] buf = new byte[256];
        int len = 0;

        // Reads 256-byte chunks until read returns -1, writing only the len bytes each call
        // filled.
        while (-1 != (len = input.read(buf))) {
            output.write(buf, 0, len);
        }
        output.flush();
    }

    public ByteArrayInputStream getInputStream() {
        return new ByteArrayInputStream(output.toByteArray());
    }
}
