/*
 * Applies custom dimensions, keyed by index, to each backend whose bit is set in flags: tracker
 * fields for GA, Treasure Data common data and the session's shared data. The last two store each
 * value under the name Dimension.stringKey gives for its index, so later events and signals
 * include them.
 */
package app.analytics;

import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.Dimension;
import com.soldelor.lgDataManager.LGDataManager;

import java.util.ArrayList;
import java.util.Map;

public final class DimensionTask implements Runnable {
    public Map<Integer, String> dimensions;
    public int flags;
    public ArrayList locks;

    public DimensionTask(Map<Integer, String> dimensions, int flags, ArrayList locks) {
        this.dimensions = dimensions;
        this.flags = flags;
        this.locks = locks;
    }

    @Override
    public void run() {
        if ((this.flags & BitFlag.GA) == BitFlag.GA && LGDataManager.shared().getTracker() != null) {
            AnalyticsTracker.getInstance();
            if (AnalyticsTracker.tracker != null) {
                for (Map.Entry<Integer, String> entry : this.dimensions.entrySet()) {
                    // Index 3 with value x sets the tracker field "&cd3" to x, which stays on the
                    // tracker for later hits.
                    AnalyticsTracker.tracker.set("&cd" + entry.getKey(), entry.getValue());
                }
            }
        }
        if ((this.flags & BitFlag.TD) == BitFlag.TD && TreasureDataClient.getInstance().isDisabled() != true) {
            TreasureDataClient client = TreasureDataClient.getInstance();
            for (Map.Entry<Integer, String> entry : this.dimensions.entrySet()) {
                client.commonData.put(Dimension.stringKey(entry.getKey()), entry.getValue());
            }
        }
        if ((this.flags & BitFlag.DMP) == BitFlag.DMP) {
            // Check first if the Session is initialized
            // Block for a second if the session has not been initialized till now
            synchronized (locks.get(2)) {
                try {
                    if (MobileSession.getInstance().initialized == false) {
                        // Waits at most one second for the monitor at locks index 2 to be
                        // notified. If the session is still not initialized afterward, the
                        // dimensions are not stored there.
                        locks.get(2).wait(1000);
                    }
                } catch (InterruptedException exp) {
                    Thread.currentThread().interrupt();
                } catch (Exception exp) { }
            }

            if (MobileSession.getInstance().initialized == true) {
                MobileSession session = MobileSession.getInstance();
                for (Map.Entry<Integer, String> entry : this.dimensions.entrySet()) {
                    session.data.put(Dimension.stringKey(entry.getKey()), entry.getValue());
                }
            }
        }
    }
}
