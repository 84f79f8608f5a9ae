package com.zalsavan.addison.parser;

import android.util.Xml;

import com.zalsavan.addison.model.MultiMediaItem;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a news column feed (RSS 2.0, one item per article) into media items. An enclosure of a
 * video type makes the item a video played from the enclosure URL; any other enclosure, or a
 * media:content / media:thumbnail, gives the image.
 */
public class RotoworldResponseParser {

    private static final DateTimeFormatter PUB_DATE = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z")
            .withLocale(Locale.US).withOffsetParsed();

    public List<MultiMediaItem> parse(String response) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(response));

        List<MultiMediaItem> items = new ArrayList<>();
        MultiMediaItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                items.add(item);
                item = null;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("item".equals(name)) {
                item = new MultiMediaItem();
                item.type = "article";
                item.tags = new ArrayList<>();
            } else if (item == null) {
                // Channel level tags (the feed's own title, link, ...) are not articles.
                continue;
            } else if ("title".equals(name)) {
                item.title = parser.nextText();
            } else if ("link".equals(name) && !"video".equals(item.type)) {
                item.url = parser.nextText();
            } else if ("description".equals(name)) {
                item.content = parser.nextText();
            } else if ("author".equals(name) || "dc:creator".equals(name)) {
                item.author = parser.nextText();
            } else if ("category".equals(name)) {
                item.tags.add(parser.nextText());
            } else if ("pubDate".equals(name)) {
                // Stored the way the list's "Updated ..." line reads it: an ISO time in UTC.
                item.start_datetime = PUB_DATE.parseDateTime(parser.nextText().trim())
                        .withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss");
            } else if ("enclosure".equals(name) && String.valueOf(parser.getAttributeValue(null, "type")).startsWith("video")) {
                item.type = "video";
                item.url = parser.getAttributeValue(null, "url");
            } else if ("enclosure".equals(name) || "media:content".equals(name) || "media:thumbnail".equals(name)) {
                item.thumbnail_url = parser.getAttributeValue(null, "url");
            }
        }
        return items;
    }
}
