// Stand-in for Google Analytics' Tracker: keeps its fields (&tid, a random &cid, and what is set),
// and send logs each hit, the tracker's fields under the hit's, as one line under the tag
// "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Tracker {
    public static final String TAG = "GoogleAnalytics";
    private final Map<String, String> fields = new TreeMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
        fields.put("&cid", UUID.randomUUID().toString());
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized String get(String key) {
        return fields.get(key);
    }

    public void setLocation(String location) {
        set("&dl", location);
    }

    public void setTitle(String title) {
        set("&dt", title);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new TreeMap<>(fields);
        merged.putAll(hit);
        Log.i(TAG, "hit " + merged);
    }
}
