package com.vallanor.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.FeedItemFactory;
import com.vallanor.android.dc.util.AndroidLogger;
import com.vallanor.syndication.parser.FeedParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedItemStoreTest {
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

    private List<DroidCatcherFeedItem> fetch() throws Exception {
        FeedParser<DroidCatcherFeedItem> parser = new FeedParser<DroidCatcherFeedItem>(new FeedItemFactory(), new AndroidLogger());
        parser.parse(new ByteArrayInputStream(RSS.getBytes("UTF-8")));
        return parser.getFeed().getItems();
    }

    @Test
    public void parsedFeedIsStoredUnderItsKeyWithDurationInMs() throws Exception {
        FeedItemStore.saveItems(context, "feed_a", "test", fetch());

        assertTrue(FeedItemStore.loadItemsByTag(context, "feed_b", "test").isEmpty());
        List<DroidCatcherFeedItem> loaded = FeedItemStore.loadItemsByTag(context, "feed_a", "test");
        assertEquals(2, loaded.size());
        DroidCatcherFeedItem ep2 = FeedItemStore.findItemByGuid(context, "g2");
        assertEquals("Ep 2", ep2.getTitle());
        assertEquals("http://127.0.0.1:8642/e2.mp3", ep2.getEnclosure());
        assertEquals(1234, ep2.getIndex());
        assertEquals("audio/mpeg", ep2.getImageUrl());
        assertEquals("Notes 2", ep2.getMediaUrl());
        assertEquals(3723000L, ep2.getTimestamp());
        assertEquals(1709633700000L, ep2.getPubDate().getTime());
    }

    @Test
    public void fetchingAgainKeepsPlayedPositionAndCompletedMark() throws Exception {
        FeedItemStore.saveItems(context, "feed_a", "test", fetch());
        DroidCatcherFeedItem ep1 = FeedItemStore.findItemByGuid(context, "g1");
        ep1.setDownloadedBytes(5000);
        ep1.setArchived(true);
        FeedItemStore.saveItem(context, "feed_a", "test", ep1);

        FeedItemStore.saveItems(context, "feed_a", "test", fetch());

        DroidCatcherFeedItem again = FeedItemStore.findItemByGuid(context, "g1");
        assertEquals(5000, again.getDownloadedBytes());
        assertTrue(again.isArchived());
        assertEquals(2, FeedItemStore.loadItemsByTag(context, "feed_a", "test").size());
    }
}
