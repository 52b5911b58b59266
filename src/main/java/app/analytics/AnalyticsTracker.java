package app.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;

/**
 * Singleton holding the shared analytics tracker and whether a location has been set.
 */
public final class AnalyticsTracker {
    public static volatile AnalyticsTracker instance = null;
    public boolean locationSet;
    /**
     * Static, so every task reads the same tracker whatever instance it holds.
     */
    public volatile static Tracker tracker = null;

    public AnalyticsTracker() {
        // Prevent from the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        locationSet = false;
    }

    public static AnalyticsTracker getInstance() {
        // Double check locking pattern
        if (instance == null) { // Check for the first time

            synchronized (AnalyticsTracker.class) {   // Check for the second time.
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Creates the tracker only on the first call. Later calls neither touch the tracker nor notify
     * the lock.
     */
    public void initTracker(LGDataManager.Settings config, Object lock) {
        // Only needs to be initialized once
        synchronized (this) {
            if (tracker == null) {
                // Initialize the google analytics tracker
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(config.context);
                // A null id is passed on as an empty string.
                String id = (config.gaId == null) ? "" : config.gaId;
                tracker = analytics.newTracker(id);
                synchronized (lock) {
                    while (tracker == null);
                    // The GA flag is enabled before the notify, so the woken waiter sees it.
                    LGDataManager.shared().enableFlags(BitFlag.GA);
                    lock.notify();
                }
            }
        }
    }
}
