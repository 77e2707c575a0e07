/*
 * Reads RSS 2.0 items in one forward pass. Each item is created through the FeedItemSource at an
 * item start tag and appended to the feed at the matching end tag. readField handles the elements
 * in between: unprefixed RSS elements and two iTunes elements fill fields, and everything else is
 * passed over. finishItem then supplies fallback dates and ids. Unlike XmlFeedParser, this class
 * appends to the live feed as items finish, so a failure partway through keeps the items read
 * before it.
 */
package com.vallanor.syndication.parser;

import android.util.Xml;

import com.vallanor.duration.DurationParser;
import com.vallanor.parser.XmlFeedParser;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.FeedItemSource;
import com.vallanor.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads an RSS 2.0 feed with the iTunes extensions into items made by the source, filling them as
 * FeedItem describes. Every item gets a pubDate (the epoch when missing or unreadable) and a guid
 * (the enclosure url, else the link, else the title when the feed has none).
 */
public class FeedParser<T extends FeedItem> {
    private static final String ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd";
    /**
     * Tried in order, and the first pattern that parses wins. The Z forms take numeric offsets
     * such as +0000 and the z forms take zone names such as GMT.
     */
    private static final String[] DATE_PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z"};

    private final FeedItemSource source;
    private final Logger logger;
    private String logTag = "FeedParser";
    private Feed<T> feed = new Feed<T>();

    public FeedParser(FeedItemSource source, Logger logger) {
        this.source = source;
        this.logger = logger;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public Feed<T> getFeed() {
        return feed;
    }

    /**
     * Replaces the feed with the items read from in. Malformed XML is logged and thrown.
     */
    @SuppressWarnings("unchecked")
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        // Replaced before reading, so after an exception getFeed holds only the items completed
        // before it.
        feed = new Feed<T>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            T item = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Matched by local name in any namespace. Channel-level elements before the
                    // first item or between items are skipped, because item is null at those
                    // points.
                    if (parser.getName().equals("item")) {
                        item = (T) source.getItem();
                    } else if (item != null) {
                        // An element readField does not consume stays open, so its nested children
                        // come back through this loop and may fill fields too.
                        readField(parser, item);
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                    finishItem(item);
                    feed.getItems().add(item);
                    item = null;
                }
            }
        } catch (XmlPullParserException e) {
            logger.log(logTag, "error parsing feed", e);
            throw e;
        } catch (IOException e) {
            logger.log(logTag, "error reading feed", e);
            throw e;
        }
    }

    private void readField(XmlPullParser parser, T item) throws XmlPullParserException, IOException {
        String name = parser.getName();
        if (ITUNES_NS.equals(parser.getNamespace())) {
            if (name.equals("summary")) {
                item.setItunesSummary(XmlFeedParser.readText(parser));
            } else if (name.equals("duration")) {
                item.setDuration(parseDuration(XmlFeedParser.readText(parser)));
            }
        } else if (parser.getNamespace().length() == 0) {
            if (name.equals("title")) {
                item.setTitle(XmlFeedParser.readText(parser));
            } else if (name.equals("link")) {
                item.setLink(XmlFeedParser.readText(parser));
            } else if (name.equals("comments")) {
                item.setComments(XmlFeedParser.readText(parser));
            } else if (name.equals("guid")) {
                item.setGuid(XmlFeedParser.readText(parser));
            } else if (name.equals("description")) {
                item.setDescription(XmlFeedParser.readText(parser));
            } else if (name.equals("category")) {
                item.setCategory(XmlFeedParser.readText(parser));
            } else if (name.equals("pubDate")) {
                item.setPubDate(parseDate(XmlFeedParser.readText(parser)));
            } else if (name.equals("enclosure")) {
                // The enclosure's data sits in attributes; the element is not consumed, so the
                // loop moves on to its end tag.
                item.setEnclosure(parser.getAttributeValue(null, "url"));
                item.setMediaType(parser.getAttributeValue(null, "type"));
                try {
                    // A missing length gives null and a NullPointerException, which is caught just
                    // like a malformed or oversized number; "12345678901" exceeds int range and
                    // becomes 0.
                    item.setMediaSize(Integer.parseInt(parser.getAttributeValue(null, "length").trim()));
                } catch (Exception e) {
                    item.setMediaSize(0);
                }
            }
        }
    }

    private void finishItem(T item) {
        if (item.getPubDate() == null) {
            item.setPubDate(new Date(0));
        }
        // An empty guid counts as missing. The fallback prefers the enclosure url, then the link,
        // then the title; if the title is also null, String.valueOf stores the text "null".
        if (item.getGuid() == null || item.getGuid().length() == 0) {
            item.setGuid(item.getEnclosure() != null ? item.getEnclosure()
                    : item.getLink() != null ? item.getLink() : String.valueOf(item.getTitle()));
        }
    }

    /**
     * itunes:duration in milliseconds, 0 when it cannot be read.
     */
    private long parseDuration(String text) {
        try {
            // Multiplies the value DurationParser returns by 1000, so 90 becomes 90000; any
            // runtime exception gives 0 after logging.
            return new DurationParser().parseDuration(text) * 1000L;
        } catch (RuntimeException e) {
            logger.log(logTag, "unreadable duration: " + text);
            return 0;
        }
    }

    private Date parseDate(String text) {
        for (String pattern : DATE_PATTERNS) {
            try {
                // A fresh SimpleDateFormat is made for each try because instances hold mutable
                // state. Locale.US lets English day and month names parse on any device locale.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        logger.log(logTag, "unreadable pubDate: " + text);
        // Unreadable dates, including an empty element, become the epoch, the same value
        // finishItem gives a missing date.
        return new Date(0);
    }
}
