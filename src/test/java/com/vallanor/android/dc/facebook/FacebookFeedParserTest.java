/*
 * Parses a hand-built feed page of seven posts with FacebookFeedParser for page 123 and checks
 * which posts are kept, their order, the parsed creation time and the next-page URL.
 */
package com.vallanor.android.dc.facebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookFeedParserTest {
    /**
     * Writes one post as JSON; a null message leaves out the message key entirely, while every
     * post gets the same created and updated time.
     */
    private static String post(String id, String from, String type, String statusType, String message) {
        return "{\"id\":\"" + id + "\",\"from\":{\"id\":\"" + from + "\"},"
                + (message == null ? "" : "\"message\":\"" + message + "\",")
                + "\"type\":\"" + type + "\",\"status_type\":\"" + statusType + "\","
                + "\"created_time\":\"2013-05-01T12:00:00+0000\",\"updated_time\":\"2013-05-01T12:00:00+0000\"}";
    }

    @Test
    public void keepsOnlyThePagesOwnPostsOfAKnownViewType() throws Exception {
        String page = "{\"data\":["
                + post("123_1", "123", "status", "mobile_status_update", "Hello") + ","
                + post("123_2", "123", "photo", "added_photos", "Pic") + ","
                + post("123_3", "123", "link", "shared_story", "Link") + ","
                + post("123_4", "123", "video", "added_video", null) + ","
                + post("777_5", "777", "status", "mobile_status_update", "Visitor") + ","
                + post("123_6", "123", "status", "mobile_status_update", null) + ","
                + post("123_7", "123", "link", "app_created_story", "Other") + "],"
                + "\"paging\":{\"next\":\"https://graph.facebook.com/123/feed?limit=25&until=1367582400\"}}";
        // The first argument is the page id whose own posts are kept; the second is passed as
        // "test".
        FacebookFeedParser parser = new FacebookFeedParser("123", "test");

        List<FacebookStatus> statuses = parser.parseResponse(page);

        // Three of seven are dropped: 777_5 is from another sender, 123_6 is a status with no
        // message, and 123_7 has the status type app_created_story; the video 123_4 stays despite
        // having no message.
        assertEquals(4, statuses.size());
        assertEquals("123_1", statuses.get(0).getId());
        assertEquals("123_2", statuses.get(1).getId());
        assertEquals("123_3", statuses.get(2).getId());
        assertEquals("123_4", statuses.get(3).getId());
        // The created_time string, with its +0000 offset, becomes epoch milliseconds in UTC.
        assertEquals(1367409600000L, statuses.get(0).getCreatedTime());
        // The next-page URL is paging.next, returned unchanged.
        assertEquals("https://graph.facebook.com/123/feed?limit=25&until=1367582400",
                parser.parseNextPageUrl(page));
    }
}
