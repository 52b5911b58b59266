/*
 * Applies a map of attribute keys to values to each backend whose bit is set in flags: the GA
 * tracker, Treasure Data common data and the mobile session's shared data. The TD and session maps
 * hold the values, so later events and signals sent through those clients carry them. The DMP part
 * may block up to one second on the monitor at locks index 2 while it waits for the session to
 * initialize.
 */
package app.analytics;

import com.soldelor.lgDataManager.AttributeKey;
import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;

import java.util.ArrayList;
import java.util.Map;

public final class AttributeTask implements Runnable {
    public Map<AttributeKey, String> attributes;
    public int flags;
    public ArrayList locks;

    public AttributeTask(Map<AttributeKey, String> attributes, int flags, ArrayList locks) {
        this.attributes = attributes;
        this.flags = flags;
        this.locks = locks;
    }

    @Override
    public void run() {
        // The GA part runs only when the bit is set and the manager reports a tracker. The static
        // tracker is then checked again before use.
        if ((this.flags & BitFlag.GA) == BitFlag.GA && LGDataManager.shared().getTracker() != null) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            if (AnalyticsTracker.tracker != null) {
                for (Map.Entry<AttributeKey, String> entry : this.attributes.entrySet()) {
                    // Only Location and Title reach the tracker. Other keys are ignored for the GA
                    // bit but still go to Treasure Data and the session under their DMP key.
                    if (entry.getKey() == AttributeKey.Location) {
                        AnalyticsTracker.tracker.setLocation(entry.getValue());
                        // This flag stays set on the shared tracker instance. It lets
                        // ScreenViewTask send a screen view even when its own params hold no
                        // location.
                        analyticsTracker.locationSet = true;
                    } else if (entry.getKey() == AttributeKey.Title) {
                        AnalyticsTracker.tracker.setTitle(entry.getValue());
                    }
                }
            }
        }
        if ((this.flags & BitFlag.TD) == BitFlag.TD && TreasureDataClient.getInstance().isDisabled() != true) {
            TreasureDataClient client = TreasureDataClient.getInstance();
            for (Map.Entry<AttributeKey, String> entry : this.attributes.entrySet()) {
                client.commonData.put(entry.getKey().getDMPKey(), entry.getValue());
            }
        }
        if ((this.flags & BitFlag.DMP) == BitFlag.DMP) {
            // Check first if the Session is initialized
            // Block for a second if the session has not been initialized till now
            synchronized (locks.get(2)) {
                try {
                    if (MobileSession.getInstance().initialized == false) {
                        // This is a single timed wait: if no notify arrives within 1000 ms, the
                        // check below fails and the attributes are not stored in the session.
                        locks.get(2).wait(1000);
                    }
                } catch (InterruptedException exp) {
                    // Restores the interrupt status that wait cleared, so code further up can
                    // still see it.
                    Thread.currentThread().interrupt();
                } catch (Exception exp) { }
            }
            
            if (MobileSession.getInstance().initialized == true) {
                MobileSession session = MobileSession.getInstance();
                for (Map.Entry<AttributeKey, String> entry : this.attributes.entrySet()) {
                    session.data.put(entry.getKey().getDMPKey(), entry.getValue());
                }
            }
        }
    }
}
