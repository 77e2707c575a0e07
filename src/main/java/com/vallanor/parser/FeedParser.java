/*
 * Common contract for syndication readers: set the log tag and charset, call parse with the
 * document's stream, then read the entries through getFeed. Errors from malformed XML or from the
 * stream come out of parse.
 */
package com.vallanor.parser;

import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the entries of one syndication document. Each parse replaces the feed getFeed() returns.
 */
public interface FeedParser {
    /**
     * The log tag for messages about the document.
     */
    void setTag(String tag);

    /**
     * Reads the document in this charset, whatever it declares. Without a call the parser takes
     * the charset the document declares.
     */
    void setEncoding(String encoding);

    void parse(InputStream in) throws IOException, XmlPullParserException;

    Feed<? extends FeedItem> getFeed();
}
