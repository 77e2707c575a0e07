/*
 * Turns a JSON feed response into FacebookStatus objects and reads its next-page link.
 * parseResponse parses the string and hands the object to parseFeed. parseFeed keeps only entries
 * whose from.id equals the userId given to the constructor and whose StatusAdapter view type is
 * not UNKNOWN. Any error inside parseFeed makes it return null instead of a partial list. The
 * next-page methods log errors and return null.
 */
package com.vallanor.android.dc.facebook;

import com.vallanor.android.billing.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedParser {

    private final String logTag;
    private final String userId;

    public FacebookFeedParser(String userId, String logTag) {
        this.logTag = logTag;
        this.userId = userId;
    }

    /**
     * One SimpleDateFormat is shared by every call, and SimpleDateFormat is not thread-safe, so
     * one parser should not run on several threads at once.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public List<FacebookStatus> parseResponse(String response) throws JSONException {
        // Malformed text throws JSONException to the caller here, while parseFeed catches its own
        // errors.
        JSONObject responseJSON = new JSONObject(response);

        List<FacebookStatus> statusList = parseFeed(responseJSON);

        return statusList;
    }

    public List<FacebookStatus> parseFeed(JSONObject result)  {
        List<FacebookStatus> statuses = new ArrayList<FacebookStatus>();

        try {
            JSONArray entries = result.getJSONArray("data");

            for (int index = 0; index < entries.length(); index++) {
                JSONObject entry = entries.getJSONObject(index);
                // getJSONObject and getString throw when from, id, created_time or updated_time is
                // missing, so one such entry makes the whole call return null.
                JSONObject from = entry.getJSONObject("from");

                if (from.getString("id").equals(userId)) {
                    FacebookStatus status = new FacebookStatus();
                    status.setId(entry.getString("id"));
                    // Optional fields use optString's fallback, so a missing one does not drop the
                    // entry.
                    status.setCaption(entry.optString("caption"));
                    // Both times are stored as epoch milliseconds; a ParseException is caught
                    // below like any other error.
                    status.setCreatedTime(dateFormat.parse(entry.getString("created_time")).getTime());
                    status.setUpdatedTime(dateFormat.parse(entry.getString("updated_time")).getTime());
                    status.setDescription(entry.optString("description"));
                    status.setLink(entry.optString("link"));
                    status.setIcon(entry.optString("icon"));
                    status.setMessage(entry.optString("message"));
                    status.setName(entry.optString("name"));
                    status.setPicture(entry.optString("picture"));
                    status.setStatusType(entry.optString("status_type"));
                    status.setType(entry.optString("type"));
                    status.setObjectId(entry.optString("object_id"));

                    // Entries StatusAdapter cannot show are logged and dropped.
                    if (StatusAdapter.viewTypeOf(status) == StatusAdapter.ViewType.UNKNOWN) {
                        DebugLog.debug("DEBUGDEBUG", "facebook parsed something weird: " + status.toString());
                    } else {
                        statuses.add(status);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "Error parsing JSON response", e);
            // Null, not the statuses collected so far, tells the caller that parsing failed.
            statuses = null;
        }

        return statuses;
    }

    public String parseNextPageUrl(String response)  {
        String nextPageUrl = null;

        try {
            JSONObject responseObject = new JSONObject(response);

            nextPageUrl = parseNextPageUrl(responseObject);
        } catch (JSONException e) {
            DebugLog.error(logTag, "Error parsing JSON response", e);
        }

        return nextPageUrl;
    }

    public String parseNextPageUrl(JSONObject response) {
        String nextPageUrl = null;

        try {
            JSONObject paging = response.getJSONObject("paging");
            // A missing paging object or next key is logged as an error and gives null.
            nextPageUrl = paging.getString("next");
        } catch (Exception e) {
            DebugLog.error(logTag, "Error parsing JSON response", e);
        }

        return nextPageUrl;
    }
}
