/*
 * Turns an Atom replies feed string into a list of comments with a pull parser. parse checks that
 * the root is feed and hands each entry to readEntry, which fills one CommentsModel. skip consumes
 * any other element with its whole subtree, and readText takes one element's text. Each helper
 * starts on a start tag and returns on its matching end tag, which keeps the loops above it
 * aligned on the right level.
 */
package com.zalsavan.addison.parser;

import android.util.Xml;

import com.zalsavan.libaddison.model.sportstalk.CommentsModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an article's Atom replies feed: each entry becomes a comment with its content (and the
 * content's xml:base), updated date and author name.
 */
public class CommentsParser {

    public List<CommentsModel> parse(String responseString) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, names are matched as written, prefix included, so the
        // xml:base attribute is looked up by that literal name.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(responseString));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "feed");
        List<CommentsModel> comments = new ArrayList<>();
        // The loop ends at the first end tag at this level, which is the feed's own end tag; a
        // feed with no entries gives an empty list.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("entry")) {
                comments.add(readEntry(parser));
            } else {
                skip(parser);
            }
        }
        return comments;
    }

    private CommentsModel readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        CommentsModel comment = new CommentsModel();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Only the first content, updated and author of an entry are used; a repeat fails its
            // null check and falls through to skip.
            if (name.equals("content") && comment.storyHtml == null) {
                comment.storyBaseUrl = parser.getAttributeValue(null, "xml:base");
                comment.storyHtml = readText(parser);
            } else if (name.equals("updated") && comment.updatedDate == null) {
                comment.updatedDate = readText(parser);
            } else if (name.equals("author") && comment.author == null) {
                // Reads the author's children up to the author's end tag, keeping the first name
                // and skipping everything else.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("name") && comment.author == null) {
                        comment.author = readText(parser);
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }
        return comment;
    }

    /** Leaves the parser on the element's end tag. */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element, next() lands on its end tag and "" is returned; that non-null
        // value still blocks later duplicates in readEntry.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth counts the open tags below the current start tag, and the matching end tag brings
        // it to zero; for example, <a><b/></a> goes 1, 2, 1, 0.
        int depth = 1;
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
