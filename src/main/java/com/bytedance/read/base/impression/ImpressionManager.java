/*
 * Builds one JSON object per shown item and appends it to a shared pending array. Once 20 entries
 * are queued, record triggers flush. flush swaps the array out under the lock and reports the
 * whole batch as one "impression" event, with the entries under "impressions". Only the append and
 * the swap run under the lock; the event call runs outside it.
 */
package com.bytedance.read.base.impression;

import com.bytedance.read.base.impression.book.AbsBookImpressionItem;
import com.bytedance.read.report.EventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects impressions (an item shown for some time) and sends them in batches as one
 * "impression" event; flush sends what is pending.
 */
public class ImpressionManager {

    /**
     * After an append, a pending count of 20 or more makes record call flush, so the twentieth
     * record sends entries 1 to 20.
     */
    static final int BATCH_SIZE = 20;
    private static final ImpressionManager INSTANCE = new ImpressionManager();

    private JSONArray pending = new JSONArray();

    public static ImpressionManager getInstance() {
        return INSTANCE;
    }

    /** Records that the item was shown for durationMs. */
    public void record(Object item, long durationMs) {
        JSONObject json = new JSONObject();
        try {
            // Book items contribute three ids, and other items their String.valueOf text. putOpt
            // skips null values, so a book without recommendation info gets no "recommend_info"
            // key.
            if (item instanceof AbsBookImpressionItem) {
                AbsBookImpressionItem book = (AbsBookImpressionItem) item;
                json.putOpt("impression_id", book.getImpressionId());
                json.putOpt("book_id", book.getImpressionBookId());
                json.putOpt("recommend_info", book.getImpressionRecommendInfo());
            } else {
                json.putOpt("item", String.valueOf(item));
            }
            json.put("duration", durationMs);
        } catch (JSONException e) {
            // A JSON failure drops this one impression without queuing anything.
            return;
        }
        boolean full;
        synchronized (this) {
            pending.put(json);
            full = pending.length() >= BATCH_SIZE;
        }
        // full is read inside the lock but flush runs after it, so another thread may empty the
        // array first; flush then sees zero entries and returns.
        if (full) {
            flush();
        }
    }

    public void flush() {
        JSONArray batch;
        synchronized (this) {
            if (pending.length() == 0) {
                return;
            }
            // Handing off the old array and installing a fresh one lets later records append while
            // this batch is reported.
            batch = pending;
            pending = new JSONArray();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("impressions", batch);
        } catch (JSONException e) {
            return;
        }
        EventReporter.reportEvent("impression", params);
    }
}
