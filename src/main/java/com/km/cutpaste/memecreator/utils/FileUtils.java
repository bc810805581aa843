/*
 * Reads and writes whole text files by path in the default charset, logging I/O errors and sending
 * them to Crashlytics instead of throwing.
 */
package com.km.cutpaste.memecreator.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    private static final String TAG = "b";

    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream inputStream = new FileInputStream(new File(path));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so lines are joined
                // directly: a file holding "a", newline, "b" reads as "ab".
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            Log.v(TAG, "Failed to read file", e);
            Crashlytics.logException(e);
            // A missing file also lands here, since FileInputStream throws FileNotFoundException,
            // which is an IOException, so callers get null rather than an empty string.
            return null;
        }
        return sb.toString();
    }

    /** Writes text to path in the platform default charset, as readFile reads it. */
    public static void writeFile(String path, String text) {
        // FileOutputStream truncates an existing file, and try-with-resources closes the writer,
        // which flushes the text.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(path)))) {
            writer.write(text);
        } catch (IOException e) {
            // The error is not rethrown, so a caller cannot tell a failed write from a successful
            // one.
            Log.v(TAG, "Failed to write file", e);
            Crashlytics.logException(e);
        }
    }
}
