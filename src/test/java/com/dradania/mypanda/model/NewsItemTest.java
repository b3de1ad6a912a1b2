/*
 * Parses JSON objects into NewsItem through newsItemFromJSONObject and checks how missing keys,
 * date formats and nested attachments decide its fields.
 */
package com.dradania.mypanda.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NewsItemTest {
    private static NewsItem parse(String json) throws JSONException {
        return NewsItem.newsItemFromJSONObject(new JSONObject(json));
    }

    @Test
    public void absentKeysLeaveNullsAndABadDateLeavesNoDate() throws JSONException {
        // Only from and a date with no T or offset are present. The absent keys leave nulls, the
        // unparsable date leaves createdDate null without throwing, and the thumbnail defaults to
        // an empty string.
        NewsItem empty = parse("{\"from\":{},\"created_time\":\"2016-05-02 10:15\"}");
        assertNull(empty.uid);
        assertNull(empty.message);
        assertNull(empty.origin);
        assertNull(empty.createdDate);
        assertEquals("", empty.thumbnailURL);

        NewsItem post = parse("{\"id\":\"1001_1\",\"from\":{\"name\":\"Police\"},\"created_time\":\"2016-05-02T12:15:00+0200\"}");
        assertEquals("Police", post.origin);
        // The +0200 offset is honoured: 12:15 there is 10:15 UTC, which is the time these epoch
        // milliseconds hold.
        assertEquals(1462184100000L, post.createdDate.getTime());
    }

    @Test
    public void theLastImageWinsAndOnlyTheFirstSubattachmentCounts() throws JSONException {
        String media = "{\"media\":{\"image\":{\"src\":\"%s\"}}}";
        String a = String.format(media, "a");
        // The plain attachment sets a, then the second attachment's first subattachment replaces
        // it with b. c, the second subattachment, is never read.
        NewsItem lastWins = parse("{\"attachments\":{\"data\":[" + a + ",{\"subattachments\":{\"data\":["
                + String.format(media, "b") + "," + String.format(media, "c") + "]}}]}}");
        assertEquals("b", lastWins.thumbnailURL);

        // An attachment with subattachments never falls back to its own media
        NewsItem noFallback = parse("{\"attachments\":{\"data\":[" + a + ",{\"subattachments\":{\"data\":[{}]},\"media\":{\"image\":{\"src\":\"d\"}}}]}}");
        // The empty subattachment gives no image, so a from the first attachment survives.
        assertEquals("a", noFallback.thumbnailURL);
    }
}
