// Stand-in for Google Play services' GoogleAnalytics, which no reachable registry serves. Hits are
// kept locally until dispatched; a dispatch writes them to the Android log and empties the queue,
// and in dry run nothing is written.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> localHits = new ArrayList<>();
    private boolean dryRun;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * One instance per process, so the trackers' hits and Connection's dispatch share a queue.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the tracking id from the tracker configuration, an XML resource of
     * {@code <string name="ga_trackingId">} and similar entries.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unreadable tracker configuration", e);
        } finally {
            parser.close();
        }
        return new Tracker(this, trackingId);
    }

    public synchronized void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /**
     * Called from network threads (Connection's request modifier), hence synchronized.
     */
    public synchronized void dispatchLocalHits() {
        if (!dryRun) {
            for (Map<String, String> hit : localHits) {
                Log.i(TAG, "Hit " + hit);
            }
        }
        localHits.clear();
    }

    /**
     * The hits sent by trackers and not dispatched yet, oldest first.
     */
    public synchronized List<Map<String, String>> getLocalHits() {
        return new ArrayList<>(localHits);
    }

    synchronized void queue(Map<String, String> hit) {
        localHits.add(hit);
    }
}
