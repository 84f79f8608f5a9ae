/*
 * Turns an RSS document, given as a string or a stream, into a list of SportFeed objects, one per
 * item element. Both parse methods build a pull parser with namespace processing off, so prefixed
 * names such as media:content or a10:author are matched as literal strings, then hand it to
 * readFeed. readFeed walks the children of rss, steps into channel and passes each item to
 * readEntry, which dispatches child tags to small readers. Each reader starts on a START_TAG and
 * returns with the parser on that element's END_TAG, which keeps every calling loop in step.
 */
package com.zalsavan.addison.parser;

import android.util.Xml;

import com.zalsavan.libaddison.model.sportstalk.SportFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GolfFeedXmlParser {

    /**
     * A null namespace makes each require call accept the tag whatever its namespace.
     */
    private static final String NAMESPACE = null;

    public List<SportFeed> parse( String resoonseString ) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, false );
        parser.setInput( new StringReader( resoonseString ) );
        parser.nextTag();
        return readFeed( parser );
    }

    public List<SportFeed> parse( InputStream in ) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, false );
            // A null encoding leaves the parser to detect the stream's character set.
            parser.setInput( in, null );
            parser.nextTag();
            return readFeed( parser );
        } finally {
            // Runs whether parsing returns or throws, so the stream is closed on every path.
            in.close();
        }
    }

    private List<SportFeed> readFeed( XmlPullParser parser ) throws XmlPullParserException, IOException {
        List<SportFeed> feed = new ArrayList<SportFeed>();

        parser.require( XmlPullParser.START_TAG, NAMESPACE, "rss" );
        // The loop stops at the first END_TAG at this level; because channel is entered rather
        // than skipped, that is </channel>, so the items under it are read and </rss> is left
        // unread.
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }
            String name = parser.getName();
            if ( name.equals( "channel" ) ) {
                // Step into the channel so its items are read
            } else if ( name.equals( "item" ) ) {
                feed.add( readEntry( parser ) );
            } else {
                skip( parser );
            }
        }
        return feed;
    }

    // Parses the contents of an item, handing known tags to their
    // respective read methods. Otherwise, skips the tag.
    private SportFeed readEntry( XmlPullParser parser ) throws XmlPullParserException, IOException {
        // Each field is filled from its first matching child only, since every branch also checks
        // that the field is still unset; a second title or link falls through to skip. Category
        // tags are read until one marks a top story and are skipped after that.
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "item" );
        SportFeed sportFeed = new SportFeed();
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }
            String name = parser.getName();
            if ( name.equals( "title" ) && null == sportFeed.title ) {
                sportFeed.title = readItem( parser, "title" );
            } else if ( name.equals( "category" ) && !sportFeed.isATopStory ) {
                sportFeed.isATopStory = readCategory( parser );
            } else if ( name.equals( "link" ) && null == sportFeed.storyLink ) {
                sportFeed.storyLink = readItem( parser, "link" );
            } else if ( name.equals( "media:content" ) && null == sportFeed.imageLink ) {
                // The image URL is the text of the media:smallImage child inside media:content, or
                // null if that child is absent.
                sportFeed.imageLink = readInnerItem( parser, "media:smallImage" );
            } else if ( name.equals( "a10:content" ) && null == sportFeed.storyHtml ) {
                sportFeed.storyHtml = readItem( parser, "a10:content" );
            } else if ( name.equals( "a10:link" ) && null == sportFeed.storyBaseUrl ) {
                sportFeed.storyBaseUrl = readItem( parser, "a10:link" );
            } else if ( name.equals( "a10:updated" ) && null == sportFeed.updatedDate ) {
                sportFeed.updatedDate = readItem( parser, "a10:updated" );
            } else if ( name.equals( "a10:author" ) && null == sportFeed.author ) {
                sportFeed.author = readInnerItem( parser, "a10:name" );
            } else if ( name.equals( "gc:localId" ) && null == sportFeed.id ) {
                sportFeed.id = readItem( parser, "gc:localId" );
            } else {
                skip( parser );
            }
        }
        return sportFeed;
    }

    /**
     * Called on an element's START_TAG; scans its direct children up to its END_TAG and returns
     * the text of the first child named tag, skipping the rest, or null when there is none.
     */
    private String readInnerItem( XmlPullParser parser, String tag ) throws IOException, XmlPullParserException {

        String mItemValue = null;

        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }
            if ( parser.getName().equals( tag ) && null == mItemValue ) {
                mItemValue = readItem( parser, tag );
            } else {
                skip( parser );
            }
        }
        return mItemValue;
    }

    /**
     * Reads a text-only element; an element with child elements fails the END_TAG require and
     * throws.
     */
    private String readItem( XmlPullParser parser, String itemTag ) throws IOException,
            XmlPullParserException {
        parser.require( XmlPullParser.START_TAG, NAMESPACE, itemTag );
        String summary = readText( parser );
        parser.require( XmlPullParser.END_TAG, NAMESPACE, itemTag );
        return summary;
    }

    /**
     * Returns true when the term attribute equals Top Stories or Top Posts ignoring case, so
     * term="top posts" gives true; a missing term gives null, which equalsIgnoreCase treats as no
     * match.
     */
    private boolean readCategory( XmlPullParser parser ) throws IOException, XmlPullParserException {
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "category" );
        String catTerm = "";
        String tag = parser.getName();
        if ( tag.equals( "category" ) ) {
            catTerm = parser.getAttributeValue( null, "term" );
            // Expects an empty category element; nextTag lands on its END_TAG and throws if
            // non-whitespace text comes first.
            parser.nextTag();
        }
        parser.require( XmlPullParser.END_TAG, NAMESPACE, "category" );
        return ( "Top Stories".equalsIgnoreCase( catTerm ) || "Top Posts".equalsIgnoreCase( catTerm ) );
    }

    // Extracts the text value of the current tag.
    private String readText( XmlPullParser parser ) throws IOException, XmlPullParserException {
        String result = "";
        // For <title>Hi</title> next returns TEXT, "Hi" is kept and nextTag moves to </title>; for
        // an empty element next already returns END_TAG and the result stays empty.
        if ( parser.next() == XmlPullParser.TEXT ) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Discards the current element and all its descendants by counting depth: for <a><b/></a>, b's
     * start raises depth to 2, b's end drops it to 1, and a's end drops it to 0 and stops on </a>.
     */
    private void skip( XmlPullParser parser ) throws XmlPullParserException, IOException {
        if ( parser.getEventType() != XmlPullParser.START_TAG ) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while ( depth != 0 ) {
            switch ( parser.next() ) {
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
