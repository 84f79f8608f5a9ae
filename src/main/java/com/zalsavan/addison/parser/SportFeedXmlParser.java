/*
 * Turns an Atom document, given as a string or a stream, into a list of SportFeed objects, one per
 * entry element, holding title, links, image, HTML content with its base URL, update time, author,
 * id, comment count and two category flags. Namespace processing is off, so prefixed names such as
 * thr:total and the xml:base attribute are matched as literal strings. readFeed passes each entry
 * to readEntry, which dispatches child tags to small readers. Each reader starts on a START_TAG
 * and returns on the same element's END_TAG, which keeps every calling loop in step.
 */
package com.zalsavan.addison.parser;

import android.util.Pair;
import android.util.Xml;

import com.zalsavan.libaddison.model.sportstalk.SportFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SportFeedXmlParser {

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
            // A null encoding leaves the parser to detect the stream's character set; the finally
            // block closes the stream whether parsing returns or throws.
            parser.setInput( in, null );
            parser.nextTag();
            return readFeed( parser );
        } finally {
            in.close();
        }
    }

    private List<SportFeed> readFeed( XmlPullParser parser ) throws XmlPullParserException, IOException {
        List<SportFeed> feed = new ArrayList<SportFeed>();

        // The root must be feed; every child other than entry, such as the feed's own title, is
        // skipped whole.
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "feed" );
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if ( name.equals( "entry" ) ) {
                feed.add( readEntry( parser ) );
            } else {
                skip( parser );
            }
        }
        return feed;
    }

    // Parses the contents of an entry, handing known tags to their
    // respective read methods. Otherwise, skips the tag.
    private SportFeed readEntry( XmlPullParser parser ) throws XmlPullParserException, IOException {
        // Only the first occurrence fills a field, since each branch also checks that the field is
        // unset; later duplicates are skipped.
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "entry" );
        SportFeed sportFeed = new SportFeed();
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }
            String name = parser.getName();
            if ( name.equals( "title" ) && null == sportFeed.title ) {
                sportFeed.title = readItem( parser, "title" );
            } else if ( name.equals( "category" ) && !sportFeed.isATopStory ) {
                readCategory( parser, sportFeed );
            } else if ( name.equals( "category" ) && !sportFeed.isFMIA ) {
                readCategory( parser, sportFeed );
            } else if ( name.equals( "link" ) && null == sportFeed.storyLink ) {
                sportFeed.storyLink = readPostLink( parser );
            } else if ( name.equals( "media:content" ) && null == sportFeed.imageLink ) {
                sportFeed.imageLink = readImageLink( parser );
            } else if ( name.equals( "content" ) && null == sportFeed.storyHtml ) {
                // first is the xml:base attribute, null if absent, and second is the element text;
                // they become the base URL and the HTML respectively.
                Pair<String, String> content = readContent( parser );
                sportFeed.storyHtml = content.second;
                sportFeed.storyBaseUrl = content.first;
            } else if ( name.equals( "updated" ) && null == sportFeed.updatedDate ) {
                sportFeed.updatedDate = readItem( parser, "updated" );
            } else if ( name.equals( "author" ) && null == sportFeed.author ) {
                sportFeed.author = readAuthor( parser );
            } else if ( name.equals( "id" ) && null == sportFeed.id ) {
                sportFeed.id = readItem( parser, "id" );
            } else if ( name.equals( "link" ) && null == sportFeed.commentsUrl ) {
                sportFeed.commentsUrl = readCommentsLink( parser );
            } else if ( name.equals( "thr:total" ) && null == sportFeed.commentCount ) {
                sportFeed.commentCount = readItem( parser, "thr:total" );
            } else {
                skip( parser );
            }
        }
        return sportFeed;
    }

    /**
     * Returns the text of the first name child of the current author element, skipping other
     * children, or null if there is none.
     */
    private String readAuthor( XmlPullParser parser ) throws IOException, XmlPullParserException {
        String mAuthorName = null;
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }
            if ( parser.getName().equals( "name" ) && null == mAuthorName ) {
                mAuthorName = readItem( parser, "name" );
            } else {
                skip( parser );
            }
        }
        return mAuthorName;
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

    private Pair<String, String> readContent( XmlPullParser parser ) throws IOException,
            XmlPullParserException {
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "content" );
        // Read before readText, because readText moves the parser off the START_TAG where
        // attributes are available.
        String base = parser.getAttributeValue( null, "xml:base" );
        String content = readText( parser );
        parser.require( XmlPullParser.END_TAG, NAMESPACE, "content" );
        return new Pair<String, String>( base, content );
    }

    /**
     * Returns the url attribute of an empty media:content element; nextTag moves to its END_TAG
     * and throws if non-whitespace text comes first.
     */
    private String readImageLink( XmlPullParser parser ) throws IOException, XmlPullParserException {
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "media:content" );
        String url = "";
        String tag = parser.getName();
        if ( tag.equals( "media:content" ) ) {
            url = parser.getAttributeValue( null, "url" );
            parser.nextTag();
        }
        parser.require( XmlPullParser.END_TAG, NAMESPACE, "media:content" );
        return url;
    }

    /**
     * Returns the href of a link whose rel is exactly alternate, and an empty string for any other
     * or missing rel; the link must be empty for nextTag to reach its END_TAG.
     */
    private String readPostLink( XmlPullParser parser ) throws IOException, XmlPullParserException {
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "link" );
        String url = "";
        String tag = parser.getName();
        String relType = parser.getAttributeValue( null, "rel" );
        if ( tag.equals( "link" ) ) {
            if ( "alternate".equals( relType ) ) {
                url = parser.getAttributeValue( null, "href" );
            }
            parser.nextTag();
        }
        parser.require( XmlPullParser.END_TAG, NAMESPACE, "link" );
        return url;
    }

    /**
     * Sets the flags from the term attribute without clearing one already true: Top Stories or Top
     * Posts, in any case, sets isATopStory, and FMIA sets isFMIA. A term of fmia sets only isFMIA;
     * a missing term sets neither.
     */
    private boolean readCategory( XmlPullParser parser, SportFeed feed ) throws IOException,
            XmlPullParserException {
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "category" );
        String catTerm = "";
        String tag = parser.getName();
        if ( tag.equals( "category" ) ) {
            catTerm = parser.getAttributeValue( null, "term" );
            parser.nextTag();
        }
        parser.require( XmlPullParser.END_TAG, NAMESPACE, "category" );
        if ( !feed.isATopStory ) {
            feed.isATopStory = ( "Top Stories".equalsIgnoreCase( catTerm ) || "Top Posts"
                    .equalsIgnoreCase( catTerm ) );
        }
        if ( !feed.isFMIA ) {
            feed.isFMIA = ( "FMIA".equalsIgnoreCase( catTerm ) );
        }
        return false;
    }

    /**
     * For <id>x</id> next returns TEXT, "x" is kept and nextTag moves to </id>; for an empty
     * element next already returns END_TAG and the result stays empty.
     */
    private String readText( XmlPullParser parser ) throws IOException, XmlPullParserException {
        String result = "";
        if ( parser.next() == XmlPullParser.TEXT ) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Returns the href only for a link with rel replies and type application/atom+xml, the type
     * compared ignoring case; every other link yields null. Each branch calls nextTag, so the link
     * must be empty to pass the closing require.
     */
    private String readCommentsLink( XmlPullParser parser ) throws IOException,
            XmlPullParserException {
        String url = null;
        parser.require( XmlPullParser.START_TAG, NAMESPACE, "link" );
        String tag = parser.getName();
        String relType = parser.getAttributeValue( null, "rel" );
        String dataType = parser.getAttributeValue( null, "type" );
        if ( tag.equals( "link" ) ) {
            if ( "replies".equals( relType ) && "text/html".equalsIgnoreCase( dataType ) ) {
                // The HTML replies link is not used
                parser.getAttributeValue( null, "href" );
                parser.nextTag();
            } else if ( "replies".equals( relType ) && "application/atom+xml".equalsIgnoreCase( dataType ) ) {
                url = parser.getAttributeValue( null, "href" );
                parser.nextTag();
            } else {
                parser.nextTag();
            }
        }
        parser.require( XmlPullParser.END_TAG, NAMESPACE, "link" );
        return url;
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
