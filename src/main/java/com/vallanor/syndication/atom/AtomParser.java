/*
 * Maps the children of each Atom entry onto a FeedItem, relying on XmlFeedParser to find entries
 * and supply missing dates and ids. Where Atom offers two sources for one field, the order of the
 * checks, not the order in the document, decides which one wins.
 */
package com.vallanor.syndication.atom;

import com.vallanor.parser.XmlFeedParser;
import com.vallanor.syndication.FeedItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Atom 1.0: one item per &lt;entry&gt;, filled under FeedItem's names (link = the alternate
 * link, comments = the replies link, guid = &lt;id&gt;, description = &lt;summary&gt; or else
 * &lt;content&gt;, date = &lt;published&gt; or else &lt;updated&gt;).
 */
public class AtomParser extends XmlFeedParser<FeedItem> {
    public AtomParser() {
        super("http://www.w3.org/2005/Atom", "entry");
    }

    @Override
    protected void readField(FeedItem item, String name, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        if (name.equals("link")) {
            String rel = parser.getAttributeValue(null, "rel");
            String href = parser.getAttributeValue(null, "href");
            // Only the first alternate or rel-less link is kept, while a later replies link
            // overwrites an earlier one.
            if ((rel == null || rel.equals("alternate")) && item.getLink() == null) {
                item.setLink(href);
            } else if ("replies".equals(rel)) {
                item.setComments(href);
            }
            // A link carries its data in attributes, but readText must still run so the parser
            // ends on the link's end tag.
            readText(parser);
        } else if (name.equals("category")) {
            if (item.getCategory() == null) {
                item.setCategory(parser.getAttributeValue(null, "term"));
            }
            readText(parser);
        } else {
            String text = readText(parser);
            if (name.equals("title")) {
                item.setTitle(text);
            } else if (name.equals("id")) {
                item.setGuid(text);
            } else if (name.equals("published")) {
                item.setPubDate(parseDate(text));
            } else if (name.equals("updated") && item.getPubDate() == null) {
                item.setPubDate(parseDate(text));
            } else if (name.equals("summary")) {
                item.setDescription(text);
            } else if (name.equals("content") && item.getDescription() == null) {
                item.setDescription(text);
            }
        }
    }
}
