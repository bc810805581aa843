/*
 * Reads a run of numbers from SVG path-style data and stops at the next command letter or ')',
 * recording where it stopped. Numbers are split on whitespace, commas and any minus sign that does
 * not follow an exponent marker. Index 0 is never tested, so it is read as the first character of
 * the first number.
 */
package com.km.cutpaste.svg;

import com.crashlytics.android.Crashlytics;

import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

class PathDataParser {
    private static final String TAG = "d";
    final ArrayList<Float> values;
    /**
     * Index of the character that ended parsing, or data.length() when the string ran out.
     */
    private final int endIndex;

    private PathDataParser(ArrayList<Float> values, int endIndex) {
        this.values = values;
        this.endIndex = endIndex;
    }

    /**
     * Parses the value of the first attribute with exactly this name; returns null when the
     * element lacks one.
     */
    static final PathDataParser parseAttribute(String name, XmlPullParser parser) {
        int count = parser.getAttributeCount();

        for (int i = 0; i < count; i++) {
            if (parser.getAttributeName(i).equals(name)) {
                return parse(parser.getAttributeValue(i));
            }
        }
        return null;
    }

    static PathDataParser parse(String data) {
        boolean skipNext = false;
        int start = 0;
        int length = data.length();
        ArrayList<Float> values = new ArrayList<>();

        // Example "10,20L5": ',' at 2 ends "10" and moves start to 3; 'L' at 5 ends "20" and
        // returns [10, 20] with endIndex 5, leaving "5" for a later call.
        for (int i = 1; i < length; i++) {
            if (skipNext) {
                skipNext = false;
                continue;
            }

            final char c = data.charAt(i);
            switch (c) {
                case 'z':
                case 'Z':
                case 'm':
                case 'M':
                case 'l':
                case 'L':
                case 'q':
                case 'Q':
                case 'a':
                case 'A':
                case 'T':
                case 't':
                case 'H':
                case 'h':
                case 'V':
                case 'v':
                case 'C':
                case 'c':
                case 'S':
                case 's':
                case ')':
                    // A number cut off by a terminator is kept; a token here that is not a float
                    // throws NumberFormatException to the caller.
                    String str = data.substring(start, i);
                    if (str.trim().length() > 0) {
                        values.add(Float.parseFloat(str));
                    }
                    return new PathDataParser(values, i);

                case '\n':
                case ' ':
                case ',':
                case '\t':
                case '-':
                    // In "1e-3" the minus belongs to the exponent, so the token keeps going.
                    if (c == '-' && (data.charAt(i - 1) == 'e' || data.charAt(i - 1) == 'E')) {
                        break;
                    }
                    String s = data.substring(start, i);
                    if (s.trim().length() > 0) {
                        values.add(Float.parseFloat(s));

                        // A minus starts the next number, so start stays on it, while other
                        // separators are skipped; "1-2" yields 1 and then -2.
                        if (c == '-') {
                            start = i;
                        } else {
                            start = i + 1;
                        }
                    } else {
                        // Repeated separators give empty tokens, and start steps past each one; a
                        // minus is kept as the sign.
                        if (c != '-') {
                            start++;
                        }
                    }
                    break;

                default:
                    // Just keep looking
            }
        }

        // Whatever remains becomes the last number; unlike tokens cut at a separator, a bad tail
        // is only logged.
        String str = data.substring(start);
        if (str.length() > 0) {
            try {
                values.add(Float.parseFloat(str));
            } catch (NumberFormatException e) {
                Log.v(TAG, "NumberFormatException", e);
                Crashlytics.logException(e);
            }
            start = data.length();
        }
        return new PathDataParser(values, start);
    }
}
