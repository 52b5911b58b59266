/*
 * Asks the shared TreasureData instance to upload its queued events and ignores both success and
 * error. TreasureDataClient runs this task on its executor after each event is added successfully.
 */
package app.analytics;

import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

public class UploadEventsTask implements Runnable {
    public final TreasureDataClient client;

    public UploadEventsTask(TreasureDataClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        TreasureData.sharedInstance().uploadEventsWithCallback(new TDCallback() {
            @Override
            public void onError(String s, Exception exception) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
