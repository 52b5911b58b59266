/*
 * Stores one user id with each backend whose bit is set in flags: the tracker's "&uid" field,
 * "uid" in Treasure Data common data and "uid" in the session's shared data. Each backend keeps
 * the id for later hits, events and signals rather than sending it now.
 */
package app.analytics;

import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;

import java.util.ArrayList;

public final class UserIdTask implements Runnable {
    public String userId;
    public int flags;
    public ArrayList locks;

    public UserIdTask(String userId, int flags, ArrayList locks) {
        this.userId = userId;
        this.flags = flags;
        this.locks = locks;
    }

    @Override
    public void run() {
        if ((this.flags & BitFlag.GA) == BitFlag.GA && LGDataManager.shared().getTracker() != null) {
            AnalyticsTracker.getInstance();
            if (AnalyticsTracker.tracker != null) {
                AnalyticsTracker.tracker.set("&uid", this.userId);
            }
        }

        if ((this.flags & BitFlag.TD) == BitFlag.TD && TreasureDataClient.getInstance().isDisabled() != true) {
            TreasureDataClient.getInstance().commonData.put("uid", this.userId);
        }

        if ((this.flags & BitFlag.DMP) == BitFlag.DMP) {
            // Check first if the Session is initialized
            // Block for a second if the session has not been initialized till now
            synchronized (locks.get(2)) {
                try {
                    if (MobileSession.getInstance().initialized == false) {
                        // Blocks at most one second for a notify on the monitor at locks index 2.
                        // If the session is still uninitialized after that, the id is not stored.
                        locks.get(2).wait(1000);
                    }
                } catch (InterruptedException exp) {
                    Thread.currentThread().interrupt();
                } catch (Exception exp) { }
            }

            if (MobileSession.getInstance().initialized == true)
                MobileSession.getInstance().data.put("uid", this.userId);
        }
    }
}
