/*
 * Turns one map of event parameters into a GA event hit, a Treasure Data event and a DMP audience
 * signal. Keys named dimensionN or metricN become GA custom dimensions and metrics. TD receives
 * the whole map minus null values, merged over its common data. ScreenViewTask reuses withoutNulls
 * for its TD event.
 */
package app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.EventKey;
import com.soldelor.lgDataManager.LGDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one event to each backend whose bit is set in flags: GA for the analytics tracker, TD for
 * Treasure Data, DMP for the mobile session. locks index 2 must be the monitor that session
 * configuration notifies.
 */
public final class EventHitTask implements Runnable {
    public Map<String, String> params;
    public int flags;
    public ArrayList locks;

    public EventHitTask(Map<String, String> params, int flags, ArrayList locks) {
        this.params = params;
        this.flags = flags;
        this.locks = locks;
    }

    /**
     * Copies only entries with non-null values into a new HashMap and leaves the input untouched;
     * an empty input gives an empty map. For example, {a=1, b=null} yields {a=1}.
     */
    public static Map<String, Object> withoutNulls(Map<String, String> map) {
        Map<String, Object> result = new HashMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public void run() {
        if ((this.flags & BitFlag.GA) == BitFlag.GA && LGDataManager.shared().getTracker() != null) {
            // Category and action are mandatory
            if (this.params.containsKey(EventKey.CATEGORY) && this.params.containsKey(EventKey.ACTION)) {
                AnalyticsTracker.getInstance();
                if (AnalyticsTracker.tracker != null) {
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

                    for (Map.Entry<String, String> entry : this.params.entrySet()) {
                        // Keys are lowercased for the prefix tests only, so "Dimension3" and
                        // "dimension3" both match.
                        String key = entry.getKey().toLowerCase();
                        if (key.startsWith("dimension")) {
                            try {
                                // "dimension12" gives index 12. A missing or non-numeric suffix
                                // skips only this entry.
                                String dimension = key.split("dimension")[1];
                                builder.setCustomDimension(Integer.parseInt(dimension), entry.getValue());
                            } catch (Exception e) {
                            }
                        }

                        if (key.startsWith("metric")) {
                            try {
                                // Parsed the same way as dimensions, but the value must also parse
                                // as a float. "metric2" with "1.5" sets metric 2 to 1.5, while a
                                // non-numeric value skips only this entry.
                                String metric = key.split("metric")[1];
                                builder.setCustomMetric(Integer.parseInt(metric), Float.parseFloat(entry.getValue()));
                            } catch (Exception e) {
                            }

                        }
                    }

                    builder.setCategory(this.params.get(EventKey.CATEGORY));
                    builder.setAction(this.params.get(EventKey.ACTION));

                    String label = this.params.get(EventKey.LABEL);
                    if (label != null) {
                        builder.setLabel(label);
                    }
                    boolean hasValue = true;
                    long value = 0;
                    // VALUE must parse as a long. "42" sets 42, while "4.2" or null throws in
                    // parseLong and leaves the hit without a value.
                    if (this.params.containsKey(EventKey.VALUE)) {
                        String lVal = this.params.get(EventKey.VALUE);
                        try {
                            value = Long.parseLong(lVal);
                        } catch (NumberFormatException nfe) {
                            hasValue = false;
                        }
                        if (hasValue) {
                            builder.setValue(value);
                        }
                    }

                    AnalyticsTracker.tracker.send(builder.build());
                }
            }
        }
        if ((this.flags & BitFlag.TD) == BitFlag.TD && TreasureDataClient.getInstance().isDisabled() != true) {
            // The TD event is sent whether or not the GA branch sent anything, since it needs
            // neither category nor action.
            TreasureDataClient.getInstance().addEvent(withoutNulls(this.params));
        }
        if ((this.flags & BitFlag.DMP) == BitFlag.DMP) {
            // Check first if the Session is initialized
            // Block for a second if the session has not been initialized till now
            synchronized (locks.get(2)) {
                try {
                    if (MobileSession.getInstance().initialized == false) {
                        // Gives session configuration up to one second to notify before the check
                        // below. After that, the signal is dropped if the session is still
                        // uninitialized.
                        locks.get(2).wait(1000);
                    }
                } catch (InterruptedException exp) {
                    Thread.currentThread().interrupt();
                } catch (Exception exp) { }
            }

            if (MobileSession.getInstance().initialized) {
                // Category and action are mandatory
                if (this.params.containsKey(EventKey.CATEGORY) && this.params.containsKey(EventKey.ACTION)) {
                    // The signal carries these params merged over the session's shared data, and
                    // params win on equal keys.
                    MobileSession.getInstance().sendAudienceSignal(this.params);
                }
            }
        }
    }
}
