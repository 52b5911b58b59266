// Stand-in for the Treasure Data SDK (not served; its server can't be had). Until
// initializeSharedInstance the shared instance is a null one, whose toString says so. Events are
// kept per database.table and logged under the tag "TreasureData" when they are uploaded.
package com.treasuredata.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TreasureData {
    public static final String TAG = "TreasureData";
    private static String apiEndpoint;
    private static TreasureData sharedInstance = new TreasureData(null);

    private final String apiKey;
    private final String uuid = UUID.randomUUID().toString();
    private final List<String> events = new ArrayList<>();

    private TreasureData(String apiKey) {
        this.apiKey = apiKey;
    }

    public static void initializeApiEndpoint(String endpoint) {
        apiEndpoint = endpoint;
    }

    public static void initializeEncryptionKey(String key) {
    }

    public static void enableLogging() {
    }

    public static void disableLogging() {
    }

    public static synchronized void initializeSharedInstance(Context context, String apiKey) {
        sharedInstance = new TreasureData(apiKey);
    }

    public static synchronized TreasureData sharedInstance() {
        return sharedInstance;
    }

    public static void startSession(Context context) {
        Log.i(TAG, "startSession");
    }

    public static void endSession(Context context) {
        Log.i(TAG, "endSession");
    }

    /**
     * The database is ignored here, while the Treasure Data SDK keeps it as the default database.
     */
    public void setDefaultDatabase(String database) {
    }

    public void setDefaultTable(String table) {
    }

    public void enableAppLifecycleEvent() {
    }

    public void enableAutoAppendModelInformation() {
    }

    public void enableAutoAppendAppInformation() {
    }

    public void enableAutoAppendLocaleInformation() {
    }

    public String getUUID() {
        return uuid;
    }

    public void addEventWithCallback(String database, String table, Map<String, Object> record, TDCallback callback) {
        if (database == null || database.isEmpty() || table == null || table.isEmpty()) {
            callback.onError("invalid_param", new IllegalArgumentException("database and table are required"));
            return;
        }
        synchronized (events) {
            events.add(database + "." + table + " " + new HashMap<>(record));
        }
        callback.onSuccess();
    }

    /**
     * Events are only logged and cleared here, on the calling thread, before onSuccess, while the
     * Treasure Data SDK sends them over the network to its endpoint.
     */
    public void uploadEventsWithCallback(TDCallback callback) {
        synchronized (events) {
            for (String event : events) {
                Log.i(TAG, "upload to " + apiEndpoint + " " + event);
            }
            events.clear();
        }
        callback.onSuccess();
    }

    @Override
    public String toString() {
        return apiKey == null ? "NullTreasureData" : "TreasureData{" + apiEndpoint + "}";
    }
}
