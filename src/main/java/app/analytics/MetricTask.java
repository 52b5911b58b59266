/*
 * Applies integer custom metrics, keyed by index, to each backend whose bit is set in flags. GA
 * gets tracker fields "&cmN", while Treasure Data common data and the session's shared data get
 * "metricN" keys holding the decimal value, so later events and signals include them.
 */
package app.analytics;

import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;
import com.soldelor.lgDataManager.Metric;

import java.util.ArrayList;
import java.util.Map;

public final class MetricTask implements Runnable {
    public Map<Integer, Integer> metrics;
    public int flags;
    public ArrayList locks;

    public MetricTask(Map<Integer, Integer> metrics, int flags, ArrayList locks) {
        this.metrics = metrics;
        this.flags = flags;
        this.locks = locks;
    }

    @Override
    public void run() {
        if ((this.flags & BitFlag.GA) == BitFlag.GA && LGDataManager.shared().getTracker() != null) {
            AnalyticsTracker.getInstance();
            if (AnalyticsTracker.tracker != null) {
                for (Map.Entry<Integer, Integer> entry : this.metrics.entrySet()) {
                    // GA formats the value with Metric.stringValue, whereas the other two backends
                    // use String.valueOf. Index 4 with value 7 gives "&cm4" here and "metric4"="7"
                    // below.
                    AnalyticsTracker.tracker.set("&cm" + entry.getKey(), Metric.stringValue(entry.getValue()));
                }
            }
        }
        if ((this.flags & BitFlag.TD) == BitFlag.TD && TreasureDataClient.getInstance().isDisabled() != true) {
            TreasureDataClient client = TreasureDataClient.getInstance();
            for (Map.Entry<Integer, Integer> entry : this.metrics.entrySet()) {
                client.commonData.put("metric" + entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if ((this.flags & BitFlag.DMP) == BitFlag.DMP) {
            // Check first if the Session is initialized
            // Block for a second if the session has not been initialized till now
            synchronized (locks.get(2)) {
                try {
                    if (MobileSession.getInstance().initialized == false) {
                        // A single wait of at most 1000 ms on the monitor at locks index 2. If the
                        // session is still uninitialized after it, the metrics are not stored.
                        locks.get(2).wait(1000);
                    }
                } catch (InterruptedException exp) {
                    Thread.currentThread().interrupt();
                } catch (Exception exp) { }
            }

            if (MobileSession.getInstance().initialized == true) {
                MobileSession session = MobileSession.getInstance();
                for (Map.Entry<Integer, Integer> entry : this.metrics.entrySet()) {
                    session.data.put("metric" + entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }
}
