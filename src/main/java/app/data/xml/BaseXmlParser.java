/*
 * Gives pull-parser readers helpers that read one element's text or step over a whole element.
 * Both start at the parser's current position and leave it on an end tag, so a caller's loop can
 * keep calling next() after them.
 */
package app.data.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXmlParser {
    /**
     * Passing null as the namespace to require means the namespace is not checked, only the event
     * type and name.
     */
    protected static final String NO_NAMESPACE = null;

    protected String readTaggedText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String result;
        // Throws XmlPullParserException unless the parser sits on a start tag with this name, and
        // the END_TAG check below fails if the element held a child element instead of plain text.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, tag);
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, tag);
        return result;
    }

    // Reads the text content of the current element, or an empty string if it has none.
    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For <id>7</id>, next() yields TEXT "7" and nextTag() moves to </id>. For <id/>, next()
        // already lands on the end tag, so the empty string is returned.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Skips the current element together with all of its children.
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        // For <a><b/></a> starting at a, depth goes 1, 2 at <b>, 1 at </b>, then 0 at </a>, so the
        // loop stops on this element's own end tag.
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
