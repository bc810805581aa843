/*
 * Parses a raw SVG resource with an XML pull parser and turns each outline element into a Path, so
 * the cut view can scale the shape into its crop. The svg tag's width and height become the
 * shape's size; each path or polygon is both appended on its own to the shared
 * ShapeCache.cachedPaths list and merged into one combined path. Callers must empty that list
 * before each load, or the previous shape's paths stay in it. parsePathData walks the commands
 * while tracking the current point, the subpath start and the last control point.
 */
package com.km.cutpaste.svg;

import android.content.Context;
import android.graphics.Path;
import android.util.Log;
import android.util.Xml;

import com.crashlytics.android.Crashlytics;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.List;

/**
 * Reads an outline shape (the star and moon cut shapes) from a raw SVG resource: every
 * {@code <path d>} and {@code <polygon points>} becomes a Path added to ShapeCache.cachedPaths, and
 * the returned shape carries the SVG's width and height. Path data supports the commands M, L, H,
 * V, C, S, Q and Z in both absolute and relative form, with numbers separated by spaces or commas.
 */
public class ShapeLoader {
    /**
     * The resolution handed to XmlUtils.getDimension when it reads the svg width and height.
     */
    private static final float DPI = 96f;

    public static SvgShape load(Context context, int rawRes) {
        Path shapePath = new Path();
        float width = 0;
        float height = 0;
        try {
            InputStream raw = context.getResources().openRawResource(rawRes);
            CopyInputStream copy = new CopyInputStream(raw);
            // The raw stream is closed as soon as the copy exists, so the parser reads only from
            // the copy.
            raw.close();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(copy.getInputStream(), null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Path path = null;
                    if (parser.getName().equals("svg")) {
                        Float w = XmlUtils.getDimension("width", parser, DPI, 0, 0);
                        Float h = XmlUtils.getDimension("height", parser, DPI, 0, 0);
                        // A missing or unreadable dimension leaves that side at 0.
                        width = w != null ? w : 0;
                        height = h != null ? h : 0;
                    } else if (parser.getName().equals("path")) {
                        String d = XmlUtils.getAttribute("d", parser);
                        if (d != null) path = parsePathData(d);
                    } else if (parser.getName().equals("polygon")) {
                        PathDataParser points = PathDataParser.parseAttribute("points", parser);
                        if (points != null) path = polygon(points.values);
                    }
                    // A path without d, a polygon without points, or any other tag adds nothing.
                    if (path != null) {
                        ShapeCache.cachedPaths.add(path);
                        shapePath.addPath(path);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.w(ShapeCache.TAG, "Loading shape failed", e);
            Crashlytics.logException(e);
        }
        return new SvgShape(shapePath, width, height);
    }

    private static Path polygon(List<Float> points) {
        Path path = new Path();
        // Pairs are read in order and an odd trailing number is ignored: points 0,0 10,0 5,8 give
        // moveTo(0,0), lineTo(10,0), lineTo(5,8), then close.
        for (int i = 0; i + 1 < points.size(); i += 2) {
            if (i == 0) path.moveTo(points.get(0), points.get(1));
            else path.lineTo(points.get(i), points.get(i + 1));
        }
        path.close();
        return path;
    }

    /**
     * Walks the commands of path data; PathDataParser reads the numbers of each command.
     */
    private static Path parsePathData(String d) {
        Path path = new Path();
        // The current point, the subpath start that Z returns to, and the second control point of
        // the last curve, which S reflects.
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char previous = ' ';
        int i = 0;
        while (i < d.length()) {
            char cmd = d.charAt(i);
            // Separators and stray characters before a command letter are skipped one at a time.
            if (!Character.isLetter(cmd)) {
                i++;
                continue;
            }
            if (cmd == 'z' || cmd == 'Z') {
                path.close();
                // After Z the current point returns to the subpath start, so a following relative
                // command is measured from there.
                x = startX;
                y = startY;
                previous = cmd;
                i++;
                continue;
            }
            // The numbers run to the next command letter ('e' is an exponent, not a command).
            int end = i + 1;
            while (end < d.length() && (!Character.isLetter(d.charAt(end)) || "eE".indexOf(d.charAt(end)) >= 0)) {
                end++;
            }
            List<Float> v = PathDataParser.parse(d.substring(i + 1, end)).values;
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    for (int k = 0; k + 1 < v.size(); k += 2) {
                        // The origin is refreshed for each pair because each relative pair counts
                        // from the point before it: m10 10 5 0 gives moveTo(10,10), then
                        // lineTo(15,10).
                        ox = rel ? x : 0;
                        oy = rel ? y : 0;
                        x = ox + v.get(k);
                        y = oy + v.get(k + 1);
                        // Pairs after the first are lines, as SVG defines.
                        if (k == 0) {
                            path.moveTo(x, y);
                            startX = x;
                            startY = y;
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    break;
                case 'L':
                    for (int k = 0; k + 1 < v.size(); k += 2) {
                        x = (rel ? x : 0) + v.get(k);
                        y = (rel ? y : 0) + v.get(k + 1);
                        path.lineTo(x, y);
                    }
                    break;
                case 'H':
                    // H changes only x and keeps y; V below does the reverse.
                    for (float value : v) {
                        x = (rel ? x : 0) + value;
                        path.lineTo(x, y);
                    }
                    break;
                case 'V':
                    for (float value : v) {
                        y = (rel ? y : 0) + value;
                        path.lineTo(x, y);
                    }
                    break;
                case 'C':
                    for (int k = 0; k + 5 < v.size(); k += 6) {
                        ox = rel ? x : 0;
                        oy = rel ? y : 0;
                        // The second control point is kept so that a following S can mirror it.
                        ctrlX = ox + v.get(k + 2);
                        ctrlY = oy + v.get(k + 3);
                        // All six numbers of one curve are measured from the point where that
                        // curve starts.
                        path.cubicTo(ox + v.get(k), oy + v.get(k + 1), ctrlX, ctrlY, ox + v.get(k + 4), oy + v.get(k + 5));
                        x = ox + v.get(k + 4);
                        y = oy + v.get(k + 5);
                    }
                    break;
                case 'S':
                    for (int k = 0; k + 3 < v.size(); k += 4) {
                        ox = rel ? x : 0;
                        oy = rel ? y : 0;
                        // The first control point mirrors the previous curve's second one.
                        boolean afterCurve = "CcSs".indexOf(previous) >= 0 || k > 0;
                        // Example: current point (10,0) after a curve whose second control point
                        // was (5,-5) gives a first control point of (15,5); with no curve before
                        // it, the current point itself is used.
                        float x1 = afterCurve ? 2 * x - ctrlX : x;
                        float y1 = afterCurve ? 2 * y - ctrlY : y;
                        ctrlX = ox + v.get(k);
                        ctrlY = oy + v.get(k + 1);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, ox + v.get(k + 2), oy + v.get(k + 3));
                        x = ox + v.get(k + 2);
                        y = oy + v.get(k + 3);
                    }
                    break;
                case 'Q':
                    for (int k = 0; k + 3 < v.size(); k += 4) {
                        ox = rel ? x : 0;
                        oy = rel ? y : 0;
                        path.quadTo(ox + v.get(k), oy + v.get(k + 1), ox + v.get(k + 2), oy + v.get(k + 3));
                        x = ox + v.get(k + 2);
                        y = oy + v.get(k + 3);
                    }
                    break;
                // Other letters, such as A or T, are logged and their numbers are skipped.
                default:
                    Log.w(ShapeCache.TAG, "Unsupported path command " + cmd);
            }
            // Kept so that the next S can tell whether it follows a curve.
            previous = cmd;
            i = end;
        }
        return path;
    }
}
