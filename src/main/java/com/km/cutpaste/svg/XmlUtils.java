/*
 * Helpers for reading SVG markup: escaping text for attribute values, finding an attribute by
 * exact name, and turning SVG lengths with units into numbers.
 */
package com.km.cutpaste.svg;

import org.xmlpull.v1.XmlPullParser;

class XmlUtils {
    /**
     * "&" must be replaced first, or the entities added by later replacements would be escaped
     * again. For example, "a<b" becomes "a&lt;b".
     */
    static final String escape(String str) {
        return str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Returns the value of the first attribute whose name matches exactly, or null if none does.
     */
    static final String getAttribute(String name, XmlPullParser parser) {
        int count = parser.getAttributeCount();

        for (int i = 0; i < count; i++) {
            if (parser.getAttributeName(i).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * scale acts as units per inch: "36pt" with scale 160 gives 36 * 160 / 72 = 80, and "1in"
     * gives 160. px values and bare numbers come back as written; an unknown suffix such as "em"
     * reaches Float.valueOf and throws NumberFormatException.
     */
    static final Float getDimension(String name, XmlPullParser parser, float scale, float relativeWidth, float relativeHeight) {
        String str = getAttribute(name, parser);
        if (str == null) {
            return null;

        } else if (str.endsWith("px")) {
            return Float.parseFloat(str.substring(0, str.length() - 2));

        } else if (str.endsWith("pt")) {
            return Float.valueOf(str.substring(0, str.length() - 2)) * scale / 72;

        } else if (str.endsWith("pc")) {
            return Float.valueOf(str.substring(0, str.length() - 2)) * scale / 6;

        } else if (str.endsWith("cm")) {
            return Float.valueOf(str.substring(0, str.length() - 2)) * scale / 2.54f;

        } else if (str.endsWith("mm")) {
            return Float.valueOf(str.substring(0, str.length() - 2)) * scale / 25.4f;

        } else if (str.endsWith("in")) {
            return Float.valueOf(str.substring(0, str.length() - 2)) * scale;

        } else if (str.endsWith("%")) {
            Float percent = Float.valueOf(str.substring(0, str.length() - 1));
            float relative;
            // The base comes from the attribute name: a name containing "x", or "width", uses
            // relativeWidth; one containing "y", or "height", uses relativeHeight; any other uses
            // their mean. "50%" for r at 200 by 100 gives 50 * 1.5 = 75.
            if (name.contains("x") || name.equals("width")) {
                relative = relativeWidth / 100f;
            } else if (name.contains("y") || name.equals("height")) {
                relative = relativeHeight / 100f;
            } else {
                relative = (relativeWidth + relativeHeight) / 2f / 100f;
            }
            return percent * relative;

        } else {
            return Float.valueOf(str);
        }
    }
}
