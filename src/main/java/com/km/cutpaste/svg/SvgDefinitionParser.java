/*
 * Walks an SVG document with a pull parser and stores, for every element that has an id attribute,
 * that element's markup as a string keyed by the id. Only start and end tags are rebuilt, with
 * attribute values in single quotes, so text content is dropped and an empty element comes back as
 * an open and close pair. A stack of OpenElement handles nesting: each tag goes to the innermost
 * element with an id, and when that element closes its markup is stored and also appended to the
 * element enclosing it.
 */
package com.km.cutpaste.svg;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SvgDefinitionParser {
    /**
     * When an id appears twice, the later markup replaces the earlier one.
     */
    final HashMap<String, String> elements = new HashMap<>();
    private final XmlPullParser parser;
    private final Stack<OpenElement> stack = new Stack<>();
    private static final String TAG = ShapeCache.TAG;

    SvgDefinitionParser(XmlPullParser parser) {
        this.parser = parser;
    }

    public void parse() throws XmlPullParserException, IOException {
        // The current event is handled before advancing, so a tag the parser already sits on is
        // not lost.
        int eventType = parser.getEventType();
        do {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    startElement();
                    break;
                case XmlPullParser.END_TAG:
                    endElement();
                    break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    private void appendStartTag(StringBuilder content, String name, XmlPullParser parser) {
        content.append("<").append(name);

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            content.append(" ").append(parser.getAttributeName(i)).append("='").append(XmlUtils.escape(parser.getAttributeValue(i))).append("'");
        }

        content.append(">");
    }

    void startElement() {
        final String name = parser.getName();
        final String id = XmlUtils.getAttribute("id", parser);

        if (id != null) {
            final OpenElement openElement = new OpenElement(id);
            stack.push(openElement);
        }

        // Tags outside every element with an id are ignored.
        if (stack.size() > 0) {
            final OpenElement openElement = stack.lastElement();
            openElement.depth++;
            appendStartTag(openElement.content, name, parser);
        }
    }

    void endElement() {
        final String name = parser.getName();

        if (stack.size() > 0) {
            final OpenElement openElement = stack.lastElement();
            openElement.content.append("</").append(name).append(">");
            openElement.depth--;

            // The element with the id is closed: store its markup and hand it to the enclosing element
            if (openElement.depth == 0) {
                String content = openElement.content.toString();
                elements.put(openElement.id, content);
                stack.pop();

                if (stack.size() > 0) {
                    // E.g. <g id="a"><g id="b"/></g> stores b as "<g id='b'></g>" and a as "<g
                    // id='a'><g id='b'></g></g>".
                    stack.lastElement().content.append(content);
                }
                Log.w(TAG, content);
            }
        }
    }

    class OpenElement {
        final String id;
        final StringBuilder content;
        /**
         * Count of this element's tags still open; reaching 0 in endElement means the element
         * itself has closed.
         */
        int depth;

        public OpenElement(String id) {
            this.id = id;
            depth = 0;
            content = new StringBuilder();
        }
    }
}
