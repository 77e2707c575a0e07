/*
 * Checks that feed items parsed from RSS and Atom bytes come back from the news store with the
 * same title, link, comment link, guid, publish time and category. parseAndStore runs a parser
 * over raw bytes, saves its items through NewsItemStore.saveEntries under the news key "feed", and
 * reads them back sorted newest first. The last test skips the parsers and builds FeedItem objects
 * directly, to check retention pruning and duplicate skipping across two saves. All tests share
 * one application context, which the store uses for its storage.
 */
package com.vallanor.android.dc.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import com.vallanor.parser.FeedParser;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.atom.AtomParser;
import com.vallanor.syndication.rss.RssParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsItemStoreTest {
    /**
     * Application context supplied by Robolectric; every store call in this class passes it, so
     * all tests read and write the same store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The parser must be set up (for example with an encoding) before this is called, because
     * parse runs here on the bytes as given.
     */
    private List<NewsItem> parseAndStore(FeedParser parser, byte[] document) throws Exception {
        parser.parse(new ByteArrayInputStream(document));
        // The 30-day retention keeps the fixed publish times used below from being pruned,
        // whatever day the test runs.
        NewsItemStore.saveEntries(context, "test", "feed", 30, new ArrayList<FeedItem>(parser.getFeed().getItems()));
        List<NewsItem> items = NewsItemStore.loadByNewsKey(context, "feed");
        // Sorts newest first by publish time so the tests can index items by position rather than
        // rely on the order the store returns.
        Collections.sort(items, (a, b) -> Long.compare(b.getPubDate(), a.getPubDate()));
        return items;
    }

    @Test
    public void rssItemsAreStoredUnderTheColumnsTheListReads() throws Exception {
        String rss = "<rss version=\"2.0\"><channel><title>T</title>"
                + "<item><title>First &lt;b&gt;post&lt;/b&gt;</title><link>https://example.org/p1</link>"
                + "<comments>https://example.org/p1#c</comments><guid>https://example.org/?p=1</guid>"
                + "<pubDate>Tue, 05 Mar 2024 10:15:00 +0000</pubDate><category>News</category>"
                + "<description>Body</description></item>"
                + "<item><title>No date</title><link>https://example.org/p2</link></item>"
                + "</channel></rss>";
        // Two items: one fully filled in, one with only a title and a link.
        List<NewsItem> items = parseAndStore(new RssParser<FeedItem>(), rss.getBytes(StandardCharsets.UTF_8));

        assertEquals(2, items.size());
        // The item without a pubDate is stored with a time later than the dated one, so the
        // newest-first sort puts it at index 0.
        NewsItem undated = items.get(0);
        // With no guid element, the item's link serves as its guid.
        assertEquals("https://example.org/p2", undated.getGuid());
        assertTrue(undated.getPubDate() > 1709633700000L);
        NewsItem first = items.get(1);
        // The parser turns the escaped entities into literal angle brackets, and the store keeps
        // them as they are.
        assertEquals("First <b>post</b>", first.getTitle());
        assertEquals("https://example.org/p1", first.getLink());
        assertEquals("https://example.org/p1#c", first.getComment());
        assertEquals("https://example.org/?p=1", first.getGuid());
        // Epoch milliseconds of the pubDate given in the feed, with its +0000 offset applied.
        assertEquals(1709633700000L, first.getPubDate());
        assertEquals("News", first.getCategory());
        assertEquals(false, first.isRead());
        // Both saved items count as unread, because saving never marks an item read.
        assertEquals(2, NewsItemStore.countUnread(context, "test", "feed"));
    }

    @Test
    public void atomEntriesAreStoredUnderTheColumnsTheListReads() throws Exception {
        String atom = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>T</title>"
                + "<entry><title>Entry</title><id>tag:example.org,2024:1</id>"
                + "<link rel=\"replies\" href=\"https://example.org/e1#c\"/>"
                + "<link href=\"https://example.org/e1\"/>"
                + "<updated>2024-03-06T10:15:00Z</updated><published>2024-03-05T10:15:00.000Z</published>"
                + "<category term=\"Tech\"/><summary>Sum</summary></entry></feed>";
        // The Atom entry lists the replies link before the plain link, so the assertions show that
        // the rel attribute, not document order, decides which link goes where.
        List<NewsItem> items = parseAndStore(new AtomParser(), atom.getBytes(StandardCharsets.UTF_8));

        assertEquals(1, items.size());
        NewsItem entry = items.get(0);
        assertEquals("Entry", entry.getTitle());
        assertEquals("https://example.org/e1", entry.getLink());
        assertEquals("https://example.org/e1#c", entry.getComment());
        // The Atom id element becomes the guid.
        assertEquals("tag:example.org,2024:1", entry.getGuid());
        // Same millisecond value as the RSS test: the published element, with its fractional
        // seconds, wins over updated, which is one day later.
        assertEquals(1709633700000L, entry.getPubDate());
        assertEquals("Tech", entry.getCategory());
    }

    @Test
    public void anExplicitCharsetOverridesTheDocumentsOwn() throws Exception {
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel><item><title>Caf\u00e9</title>"
                + "<link>https://example.org/c</link></item></channel></rss>";
        FeedParser parser = new RssParser<FeedItem>();
        // The encoding set here replaces the one declared in the document; without it the title
        // would not decode back to the same text.
        parser.setEncoding("ISO-8859-1");
        List<NewsItem> items = parseAndStore(parser, rss.getBytes(StandardCharsets.ISO_8859_1));

        assertEquals("Caf\u00e9", items.get(0).getTitle());
    }

    @Test
    public void itemsOlderThanTheRetentionDaysArePrunedAndNewerKept() {
        long now = System.currentTimeMillis();
        List<FeedItem> entries = new ArrayList<FeedItem>();
        entries.add(entry("old", now - 10 * DateUtils.DAY_IN_MILLIS));
        entries.add(entry("new", now - 2 * DateUtils.DAY_IN_MILLIS));
        // Both entries are stored even though one is 10 days old against a 7-day limit, because
        // pruning runs before the new entries are inserted.
        assertEquals(2, NewsItemStore.saveEntries(context, "test", "feed", 7, entries));

        // The next fetch prunes first, then skips the entry already stored.
        assertEquals(0, NewsItemStore.saveEntries(context, "test", "feed", 7,
                Collections.singletonList(entry("new", now - 2 * DateUtils.DAY_IN_MILLIS))));

        List<NewsItem> items = NewsItemStore.loadByNewsKey(context, "feed");
        assertEquals(1, items.size());
        assertEquals("new", items.get(0).getGuid());
        // The stored time keeps full millisecond precision.
        assertEquals(now - 2 * DateUtils.DAY_IN_MILLIS, items.get(0).getPubDate());
    }

    /**
     * The guid also serves as the title and as the link's last path segment, so each test entry is
     * told apart by its guid alone.
     */
    private static FeedItem entry(String guid, long time) {
        FeedItem item = new FeedItem();
        item.setGuid(guid);
        item.setTitle(guid);
        item.setLink("https://example.org/" + guid);
        item.setPubDate(new Date(time));
        return item;
    }
}
