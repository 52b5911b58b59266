/*
 * Sends one screen view from a map whose integer keys encode three kinds of field: above 10000 a
 * metric, above 1000 an attribute found in the manager's converting map, and otherwise a custom
 * dimension. Each backend whose bit is set gets its own translation of the same map: GA hit
 * fields, a Treasure Data event merged over common data, or a DMP audience signal merged over
 * session data. GA and DMP send only when the map holds a non-null location or AttributeTask has
 * set one earlier.
 */
package app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.soldelor.lgDataManager.AttributeKey;
import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.Dimension;
import com.soldelor.lgDataManager.LGDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ScreenViewTask implements Runnable {
    public Map<Integer, String> params;
    public int flags;
    public ArrayList locks;

    public ScreenViewTask(Map<Integer, String> params, int flags, ArrayList locks) {
        this.params = params;
        this.flags = flags;
        this.locks = locks;
    }

    @Override
    public void run() {
        if ((this.flags & BitFlag.GA) == BitFlag.GA) {
            // Contains a non-null location or was location set by the event
            if ((LGDataManager.shared().getTracker() != null &&
                    this.params.containsKey(AttributeKey.Location.rawValue) && this.params.get(AttributeKey.Location.rawValue) != null) ||
                    AnalyticsTracker.getInstance().locationSet) {
                // This point is reached either with a location in params and a tracker from the
                // manager, or on locationSet alone. The static tracker check below covers the
                // second case.
                AnalyticsTracker.getInstance();
                if (AnalyticsTracker.tracker != null) {
                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                    for (Map.Entry<Integer, String> entry : this.params.entrySet()) {
                        Integer key = entry.getKey();
                        String value = entry.getValue();

                        // Keys above 10000 are metrics, above 1000 attributes, the rest dimensions
                        if (key > 10000) {
                            // Key 10012 becomes metric field "&cm12". A key of exactly 10000 falls
                            // to the attribute branch.
                            int newKey = key - 10000;
                            builder.set("&cm" + newKey, value);
                        } else if (key > 1000) {
                            // A key from 1001 to 10000 must be present in the converting map,
                            // because the attribute found there supplies the GA field name.
                            AttributeKey attribute = LGDataManager.shared().getConvertingMap().get(key);
                            builder.set(attribute.getGoogleAnalyticsKey(), value);
                        } else {
                            // Keys up to 1000 are passed as dimension indexes; for example, 5 sets
                            // custom dimension 5.
                            builder.setCustomDimension(key, value);
                        }
                    }
                    // The hit type is set after all params, so it always reads pageview.
                    builder.set("&t", "pageview");

                    AnalyticsTracker.tracker.send(builder.build());
                }
            }
        }

        if ((this.flags & BitFlag.TD) == BitFlag.TD && TreasureDataClient.getInstance().isDisabled() != true) {
            TreasureDataClient client = TreasureDataClient.getInstance();
            HashMap<String, String> data = new HashMap<>();
            for (Map.Entry<Integer, String> entry : this.params.entrySet()) {
                Integer key = entry.getKey();
                String value = entry.getValue();

                if (key > 10000) {
                    int newKey = key - 10000;
                    // TD uses the same key ranges but names fields by DMP key: 10012 becomes
                    // "metric12", and dimensions use Dimension.stringKey.
                    data.put("metric" + newKey, value);
                } else if (key > 1000) {
                    AttributeKey attribute = LGDataManager.shared().getConvertingMap().get(key);
                    data.put(attribute.getDMPKey(), value);
                } else {
                    data.put(Dimension.stringKey(key), value);
                }
            }

            data.put(AttributeKey.HitType.getDMPKey(), "pageview");
            // Null values are dropped here before merging with common data, and this path needs no
            // location.
            client.addEvent(EventHitTask.withoutNulls(data));
        }

        if ((this.flags & BitFlag.DMP) == BitFlag.DMP) {
            // Check first if the Session is initialized
            // Block for a second if the session has not been initialized till now
            synchronized (locks.get(2)) {
                try {
                    if (MobileSession.getInstance().initialized == false) {
                        // Waits up to one second on the monitor at locks index 2 for session
                        // initialization before the check below.
                        locks.get(2).wait(1000);
                    }
                } catch (InterruptedException exp) {
                    Thread.currentThread().interrupt();
                } catch (Exception exp) { }
            }

            // Contains a non-null location key, or was location set by the event
            if (MobileSession.getInstance().initialized == true &&
                    ((this.params.containsKey(AttributeKey.Location.rawValue) && this.params.get(AttributeKey.Location.rawValue) != null) ||
                            AnalyticsTracker.getInstance().locationSet == true)) {
                // Unlike the GA bit, this path does not depend on the tracker existing.
                MobileSession session = MobileSession.getInstance();
                HashMap<String, String> data = new HashMap<>();
                for (Map.Entry<Integer, String> entry : this.params.entrySet()) {
                    Integer key = entry.getKey();
                    String value = entry.getValue();

                    if (key > 10000) {
                        int newKey = key - 10000;
                        data.put("metric" + newKey, value);
                    } else if (key > 1000) {
                        AttributeKey attribute = LGDataManager.shared().getConvertingMap().get(key);
                        data.put(attribute.getDMPKey(), value);
                    } else {
                        data.put(Dimension.stringKey(key), value);
                    }
                }

                // Unlike the TD map, this map keeps nulls, and sendAudienceSignal merges all of it
                // over the session data.
                data.put(AttributeKey.HitType.getDMPKey(), "pageview");
                session.sendAudienceSignal(data);
            }
        }
    }
}
