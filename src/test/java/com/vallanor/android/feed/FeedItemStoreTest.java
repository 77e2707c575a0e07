/*
 * Parses a fixed two-item RSS document through FeedParser with FeedItemFactory, then checks how
 * FeedItemStore saves those items and reads them back. Items are saved under a feed key and a tag,
 * and are read back by key or by GUID with the duration converted to milliseconds. A second save
 * of the same fetch must keep each item's playback position and archived flag. One test only
 * parses, with the factory's item type switched, and another builds a version 1 newsfeeds table by
 * hand so that NewsItemStore's first write has to bring it to the current schema.
 */
package com.vallanor.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.FeedItemFactory;
import com.vallanor.android.dc.newsfeed.NewsItemStore;
import com.vallanor.android.dc.util.AndroidLogger;
import com.vallanor.database.DatabaseTableHelper;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.parser.FeedParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedItemStoreTest {
    /**
     * Ep 2 comes first and carries every field the first test reads: an enclosure of length 1234,
     * a 1:02:03 duration and a summary. Ep 1 has a minutes:seconds duration and no summary; g1 and
     * g2 are the GUIDs the tests look up.
     */
    private static final String RSS = "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
            + "<channel><title>Show</title>"
            + "<item><title>Ep 2</title><guid>g2</guid><pubDate>Tue, 05 Mar 2024 10:15:00 +0000</pubDate>"
            + "<enclosure url=\"http://127.0.0.1:8642/e2.mp3\" length=\"1234\" type=\"audio/mpeg\"/>"
            + "<itunes:duration>1:02:03</itunes:duration><itunes:summary>Notes 2</itunes:summary></item>"
            + "<item><title>Ep 1</title><guid>g1</guid><pubDate>Mon, 04 Mar 2024 10:15:00 +0000</pubDate>"
            + "<enclosure url=\"http://127.0.0.1:8642/e1.mp3\" length=\"99\" type=\"audio/mpeg\"/>"
            + "<itunes:duration>10:00</itunes:duration></item>"
            + "</channel></rss>";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh parser on each call returns new item objects from the same XML, which is how the
     * second test repeats a fetch.
     */
    private List<DroidCatcherFeedItem> fetch() throws Exception {
        FeedParser<DroidCatcherFeedItem> parser = new FeedParser<DroidCatcherFeedItem>(new FeedItemFactory(), new AndroidLogger());
        parser.parse(new ByteArrayInputStream(RSS.getBytes("UTF-8")));
        return parser.getFeed().getItems();
    }

    @Test
    public void parsedFeedIsStoredUnderItsKeyWithDurationInMs() throws Exception {
        // Saved under feed_a; the feed_b lookup below must come back empty, showing that loads
        // filter on the key and not only on the tag.
        FeedItemStore.saveItems(context, "feed_a", "test", fetch());

        assertTrue(FeedItemStore.loadItemsByTag(context, "feed_b", "test").isEmpty());
        List<DroidCatcherFeedItem> loaded = FeedItemStore.loadItemsByTag(context, "feed_a", "test");
        assertEquals(2, loaded.size());
        DroidCatcherFeedItem ep2 = FeedItemStore.findItemByGuid(context, "g2");
        assertEquals("Ep 2", ep2.getTitle());
        assertEquals("http://127.0.0.1:8642/e2.mp3", ep2.getEnclosure());
        assertEquals(1234, ep2.getMediaSize());
        assertEquals("audio/mpeg", ep2.getMediaType());
        assertEquals("Notes 2", ep2.getItunesSummary());
        // 1:02:03 is 3723 seconds, stored as 3723 × 1000 = 3723000 ms.
        assertEquals(3723000L, ep2.getDuration());
        // The pubDate of Ep 2 as epoch milliseconds, with its +0000 offset applied.
        assertEquals(1709633700000L, ep2.getPubDate().getTime());
    }

    @Test
    public void fetchingAgainKeepsPlayedPositionAndCompletedMark() throws Exception {
        FeedItemStore.saveItems(context, "feed_a", "test", fetch());
        DroidCatcherFeedItem ep1 = FeedItemStore.findItemByGuid(context, "g1");
        // These user-side changes are saved with saveItem before the refetch, so the later
        // assertions show that saveItems merges instead of overwriting them with freshly parsed
        // defaults.
        ep1.setPlaybackPosition(5000);
        ep1.setArchived(true);
        FeedItemStore.saveItem(context, "feed_a", "test", ep1);

        FeedItemStore.saveItems(context, "feed_a", "test", fetch());

        DroidCatcherFeedItem again = FeedItemStore.findItemByGuid(context, "g1");
        assertEquals(5000, again.getPlaybackPosition());
        assertTrue(again.isArchived());
        // The same GUIDs arrive again, so the refetch must update the two rows rather than add
        // duplicates.
        assertEquals(2, FeedItemStore.loadItemsByTag(context, "feed_a", "test").size());
    }

    @Test
    public void datedItemWithoutDigitsInItsGuidKeepsItsOwnDateAndTitle() throws Exception {
        FeedItemFactory factory = new FeedItemFactory();
        // The factory's item type is switched before parsing, and Ep 2's GUID is replaced with one
        // holding no digits; the item must still keep the title and pubDate from its own XML.
        factory.setItemType(FeedItemFactory.FeedItemType.ALEX_JONES_HACK);
        FeedParser<DroidCatcherFeedItem> parser = new FeedParser<DroidCatcherFeedItem>(factory, new AndroidLogger());
        parser.parse(new ByteArrayInputStream(RSS.replace("<guid>g2</guid>", "<guid>second</guid>").getBytes("UTF-8")));
        // The assertions below expect the edited Ep 2 at index 0 after sortItems.
        parser.getFeed().sortItems();

        DroidCatcherFeedItem ep2 = parser.getFeed().getItems().get(0);
        assertEquals("Ep 2", ep2.getTitle());
        assertEquals(1709633700000L, ep2.getPubDate().getTime());
    }

    @Test
    public void newsTableOfVersionOneIsBroughtToTheCurrentSchemaKeepingItsRows() {
        // Creates the table with the old column set at version 1, under the same database name,
        // test, that NewsItemStore is given below.
        SQLiteDatabase v1 = new DatabaseTableHelper(context, "test", "newsfeeds", null, 1) {
            @Override
            public String getCreateStatement() {
                return "CREATE TABLE newsfeeds (guid TEXT, pub_date_unix INTEGER, author TEXT, title TEXT, link TEXT,"
                        + " comment TEXT, description TEXT, category TEXT, image_url TEXT, news_key TEXT,"
                        + " is_user_favorite INTEGER, is_read INTEGER)";
            }
        }.getWritableDatabase();
        // One old row, already read (is_read 1), dated now.
        v1.execSQL("INSERT INTO newsfeeds (guid, pub_date_unix, title, news_key, is_user_favorite, is_read)"
                + " VALUES ('old', " + System.currentTimeMillis() + ", 'Old post', 'news', 0, 1)");
        v1.close();

        FeedItem entry = new FeedItem();
        entry.setGuid("new");
        entry.setTitle("New post");
        entry.setPubDate(new Date());
        // This first save through NewsItemStore opens the database at the current version, so the
        // upgrade has to run and must keep the old row.
        NewsItemStore.saveEntries(context, "test", "news", 30, List.of(entry));

        // Both the migrated row and the new entry load under news; only the new one is unread,
        // because the old row had is_read 1.
        assertEquals(2, NewsItemStore.loadByNewsKey(context, "news").size());
        assertEquals(1, NewsItemStore.countUnread(context, "test", "news"));
    }
}
