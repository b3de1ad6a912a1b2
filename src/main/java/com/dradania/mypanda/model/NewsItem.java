/*
 * Builds a NewsItem from one post JSON object, copying the id, message, sender name and creation
 * time when present. It scans the attachments for an image source to use as the thumbnail.
 */
package com.dradania.mypanda.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem {
    public String uid;
    public String message;
    public String origin;
    public Date createdDate;
    /**
     * Stays an empty string when no attachment carries an image source.
     */
    public String thumbnailURL = "";

    public static NewsItem newsItemFromJSONObject(JSONObject object) throws JSONException {
        NewsItem item = new NewsItem();

        // Each key is checked before it is read, so a missing key leaves its field null instead of
        // throwing.
        if (object.has("id")) {
            item.uid = object.getString("id");
        }

        if (object.has("message")) {
            item.message = object.getString("message");
        }

        if (object.has("from") && object.getJSONObject("from").has("name")) {
            item.origin = object.getJSONObject("from").getString("name");
        }

        if (object.has("created_time")) {
            // Z reads a numeric offset such as +0000; a value that fails to parse leaves
            // createdDate null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ssZ");
            try {
                item.createdDate = sdf.parse(object.getString("created_time"));
            } catch (ParseException e) {

            }
        }

        if (object.has("attachments") && object.getJSONObject("attachments").has("data")) {
            JSONArray attachments = object.getJSONObject("attachments").getJSONArray("data");
            // Each matching attachment overwrites thumbnailURL, so the last attachment with an
            // image wins.
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.getJSONObject(i);

                // Only the first subattachment is examined, and an attachment with subattachments
                // never falls back to its own media.
                if (attachment.has("subattachments") && attachment.getJSONObject("subattachments").has("data")) {
                    JSONArray subAttachments = attachment.getJSONObject("subattachments").getJSONArray("data");
                    if (subAttachments.length() > 0) {
                        JSONObject subAttachment = subAttachments.getJSONObject(0);
                        if (subAttachment.has("media") && subAttachment.getJSONObject("media").has("image") && subAttachment.getJSONObject("media").getJSONObject("image").has("src")) {
                            item.thumbnailURL = subAttachment.getJSONObject("media").getJSONObject("image").getString("src");
                        }
                    }
                } else if (attachment.has("media") && attachment.getJSONObject("media").has("image") && attachment.getJSONObject("media").getJSONObject("image").has("src")) {
                    item.thumbnailURL = attachment.getJSONObject("media").getJSONObject("image").getString("src");
                }
            }
        }

        return item;
    }
}
