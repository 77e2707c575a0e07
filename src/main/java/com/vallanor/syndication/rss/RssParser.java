/*
 * Maps the unprefixed children of each RSS item onto a FeedItem; XmlFeedParser finds the items and
 * skips prefixed children.
 */
package com.vallanor.syndication.rss;

import com.vallanor.parser.XmlFeedParser;
import com.vallanor.syndication.FeedItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * RSS 2.0: one item per &lt;item&gt;, filled under FeedItem's names (link = &lt;link&gt;,
 * comments = &lt;comments&gt;, guid = &lt;guid&gt;, description = &lt;description&gt;).
 */
public class RssParser<T extends FeedItem> extends XmlFeedParser<T> {
    public RssParser() {
        // Under namespace processing the empty namespace matches only unprefixed elements, so
        // extension elements such as itunes ones never reach readField.
        super("", "item");
    }

    @Override
    protected void readField(T item, String name, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Read before the name checks so that every child, even an unknown one, is consumed to its
        // end tag as readField requires.
        String text = readText(parser);
        if (name.equals("title")) {
            item.setTitle(text);
        } else if (name.equals("link")) {
            item.setLink(text);
        } else if (name.equals("comments")) {
            item.setComments(text);
        } else if (name.equals("guid")) {
            item.setGuid(text);
        } else if (name.equals("pubDate")) {
            item.setPubDate(parseDate(text));
        } else if (name.equals("category") && item.getCategory() == null) {
            item.setCategory(text);
        } else if (name.equals("description")) {
            item.setDescription(text);
        }
    }
}
