/*
 * Drives an XML pull parser over a feed document, finds each entry element in the subclass's
 * namespace, and has the subclass fill a new item from each child through readField. Entries go
 * into a fresh feed that replaces the stored one only after the whole document is read, so a
 * failed parse leaves the previous result in getFeed. readText and parseDate are shared tools:
 * readText consumes an element through its end tag, and parseDate tries RFC 822 forms before ISO
 * 8601.
 */
package com.vallanor.parser;

import android.util.Xml;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedItem;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reading shared by the RSS and Atom parsers: one item per entry element of the format's
 * namespace, each child element handed to readField. Every item leaves with a date (the time of
 * the parse when the entry has none that can be read) and an id (its guid, else its link, else its
 * title).
 */
public abstract class XmlFeedParser<T extends FeedItem> implements FeedParser {
    /**
     * Tried in order. For example, "5 Mar 2014 09:30 GMT" fails the first three patterns (no
     * weekday, then no seconds) and matches the last.
     */
    private static final String[] RFC822_PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm z"};

    private final String namespace;
    private final String entryName;
    private String tag = "FeedParser";
    private String encoding;
    private Feed<T> feed = new Feed<T>();

    protected XmlFeedParser(String namespace, String entryName) {
        this.namespace = namespace;
        this.entryName = entryName;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public Feed<T> getFeed() {
        return feed;
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Feed<T> parsed = new Feed<T>();
        // Taken once, so every undated entry of one document gets the same time.
        Date now = new Date();
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing on, getNamespace returns each element's URI, and "" for
        // unprefixed RSS elements; isOwn compares against that value.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser follow the document's declaration.
        parser.setInput(in, encoding);
        // Starts from getEventType rather than next so the first event is not skipped. Entries are
        // matched at any depth.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && isOwn(parser, entryName)) {
                parsed.getItems().add(readEntry(parser, now));
            }
        }
        DebugLog.debug(tag, "parsed " + parsed.getItems().size() + " entries");
        feed = parsed;
    }

    @SuppressWarnings("unchecked")
    private T readEntry(XmlPullParser parser, Date now) throws IOException, XmlPullParserException {
        T item = (T) new FeedItem();
        int depth = parser.getDepth();
        // Loops until the end tag at the entry's own depth; end tags of deeper elements keep it
        // going. Example: an RSS item sits at depth 3 and its title child opens at depth 4.
        // readField leaves the parser on the title's end tag at depth 4, and the next event, the
        // item's end tag at depth 3, ends the loop.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (namespace.equals(parser.getNamespace())) {
                    readField(item, parser.getName(), parser);
                } else {
                    // Children in other namespaces are read through to their end tags, so their
                    // nested elements are never taken for entry fields.
                    readText(parser);
                }
            }
        }
        if (item.getPubDate() == null) {
            item.setPubDate(now);
        }
        if (item.getGuid() == null) {
            // Link and title may both be null, which leaves the guid null.
            item.setGuid(item.getLink() != null ? item.getLink() : item.getTitle());
        }
        return item;
    }

    private boolean isOwn(XmlPullParser parser, String name) {
        return namespace.equals(parser.getNamespace()) && name.equals(parser.getName());
    }

    /**
     * Fills the item from one child element of an entry. The parser stands on the element's start
     * tag and must be left on its end tag (readText does both).
     */
    protected abstract void readField(T item, String name, XmlPullParser parser)
            throws IOException, XmlPullParserException;

    /**
     * The trimmed text of the current element, nested elements' text included; leaves the parser
     * on the element's end tag. The podcast parser reads its elements with it too.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        // Text events at any depth are collected, so the text of nested elements is joined without
        // separators; next also reports CDATA sections as text.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    /**
     * Reads RFC 822 dates (RSS) and ISO 8601 dates (Atom, Dublin Core); null when neither fits.
     */
    protected Date parseDate(String text) {
        for (String pattern : RFC822_PATTERNS) {
            try {
                // A fresh SimpleDateFormat is made for each attempt because instances keep mutable
                // state. Locale.US lets English day and month names parse whatever the device
                // locale. parse(String) accepts a leading match and ignores any trailing text.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        try {
            // Joda-Time reads ISO 8601 text such as "2014-03-05T09:30:00Z" and throws
            // IllegalArgumentException for anything else.
            return new DateTime(text).toDate();
        } catch (IllegalArgumentException e) {
            DebugLog.debug(tag, "unreadable date: " + text);
            return null;
        }
    }
}
