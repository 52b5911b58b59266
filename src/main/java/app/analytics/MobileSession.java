/*
 * Holds one process-wide session made of an initialized flag and a map of shared key-value data.
 * Other tasks fill that map, and each audience signal includes it. getInstance creates the
 * instance lazily under the class lock, and startSession starts the lifecycle, optionally with an
 * advertising id.
 */
package app.analytics;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.Audience;
import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

public final class MobileSession {
    public static volatile MobileSession instance = null;
    public boolean initialized;
    public Map<String, String> data;

    public MobileSession() {
        // Prevent from the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        data = new HashMap();
    }

    public static MobileSession getInstance() {
        // Double check locking pattern
        if (instance == null) { // Check for the first time

            synchronized (MobileSession.class) {   // Check for the second time.
                if (instance == null) {
                    instance = new MobileSession();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a new map from the shared data and then from params, so params overwrite equal keys.
     * For example, data {uid=7} with params {uid=9, a=1} sends {uid=9, a=1}. Neither input map is
     * changed, and the callback ignores both outcome and result.
     */
    public void sendAudienceSignal(Map<String, String> params) {
        Map<String, String> colated = new HashMap<String, String>();
        // Store all global events
        for (Map.Entry<String, String> entry : data.entrySet()) {
            colated.put(entry.getKey(), entry.getValue());
        }
        // Add all individual local events
        for (Map.Entry<String, String> entry : params.entrySet()) {
            colated.put(entry.getKey(), entry.getValue());
        }

        // Send the composed message to the adobe API

        Audience.signalWithData(colated, new AdobeCallbackWithError() {
            @Override
            public void fail(AdobeError adobeError) {
            }

            @Override
            public void call(final Object visitor) {
            }
        });
    }

    public void startSession(String advertisingId) {
        if (advertisingId != null) {
            // A null id skips this step, and only the lifecycle is started.
            MobileCore.setAdvertisingIdentifier(advertisingId);
        }
        MobileCore.lifecycleStart(null);
    }
}
