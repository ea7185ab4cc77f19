/*
 * Contract for a parse step that may throw I/O or XML pull-parser exceptions.
 */
package app.state;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

interface XmlParser {
    void parse() throws IOException, XmlPullParserException;
}
