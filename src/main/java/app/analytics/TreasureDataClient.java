package app.analytics;

import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;
import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton wrapper around the shared Treasure Data instance. commonData holds the values merged
 * into every event.
 */
public final class TreasureDataClient {
    public static volatile TreasureDataClient instance = null;
    public String database;
    public String table;
    public Map<String, Object> commonData;

    public TreasureDataClient() {
        // Prevent from the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        commonData = new HashMap<>();
    }

    public static TreasureDataClient getInstance() {
        // Double check locking pattern
        if (instance == null) { // Check for the first time

            synchronized (TreasureDataClient.class) {   // Check for the second time.
                if (instance == null) {
                    instance = new TreasureDataClient();
                }
            }
        }

        return instance;
    }

    /**
     * The client counts as disabled while the shared instance's toString() contains "Null".
     */
    public boolean isDisabled() {
        String description = TreasureData.sharedInstance().toString();
        return description.contains("Null");
    }

    /**
     * commonData is copied first and data second, so data wins on duplicate keys. Example:
     * commonData {uid=a}, data {uid=b} sends uid=b.
     */
    public void addEvent(Map<String, Object> data) {
        Map<String, Object> colated = new HashMap<String, Object>();
        // Store all global events
        for (Map.Entry<String, Object> entry : commonData.entrySet()) {
            colated.put(entry.getKey(), entry.getValue());
        }
        // Add all individual local events
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            colated.put(entry.getKey(), entry.getValue());
        }

        // Each successful add schedules an upload on the task executor. Errors are dropped.
        TreasureData.sharedInstance().addEventWithCallback(database, table, colated, new TDCallback() {
            @Override
            public void onError(String s, Exception exception) {

            }

            @Override
            public void onSuccess() {
                // Run in its own Thread
                TaskExecutor.getInstance().executor.execute(new UploadEventsTask(TreasureDataClient.this));
            }
        });
    }

    /**
     * The endpoint, encryption key and logging are configured before the shared instance is
     * created. The database and table are set after it.
     */
    public void initTD(LGDataManager.Settings config, Object lock) {

        this.database = config.tdDb;
        this.table = config.tdTable;

        // Setup the TreasureData SDK
        // Tell the API endpoint
        TreasureData.initializeApiEndpoint(config.cdpEndPoint);

        TreasureData.initializeEncryptionKey("YOUR_ENCRYPTION_KEY");

        // Enable / Disable debugging logs
        // In the release version, please make sure to
        // disable logging by calling disableLogging()
        if (config.debugLog) {
            TreasureData.enableLogging();
        } else {
            TreasureData.disableLogging();
        }

        // Initialize the App ( after this, the API sends data to the server)
        TreasureData.initializeSharedInstance(config.context, (config.tdKey == null) ? "" : config.tdKey);

        // Set the TD database and TD Table to use
        TreasureData.sharedInstance().setDefaultDatabase(this.database);
        TreasureData.sharedInstance().setDefaultTable(this.table);

        // Check if the tdClient has been disabled
        synchronized (lock) {
            while (this.isDisabled());
            // The spin above holds the lock until the shared instance stops reporting disabled.
            // Only then is the TD flag enabled and one waiter woken.
            LGDataManager.shared().enableFlags(BitFlag.TD);
            lock.notify();
        }

        // Track application lifecycle events
        TreasureData.sharedInstance().enableAppLifecycleEvent();

        // Automatically append model, app and locale information to events
        TreasureData.sharedInstance().enableAutoAppendModelInformation();
        TreasureData.sharedInstance().enableAutoAppendAppInformation();
        TreasureData.sharedInstance().enableAutoAppendLocaleInformation();
    }
}
