/*
 * Starts the mobile session once per run. It passes the Google advertising id when Play services
 * are available and tracking is not limited, and null otherwise. Every branch ends in exactly one
 * startSession call, so the session starts even when no id can be had.
 */
package app.analytics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.soldelor.lgDataManager.LGDataManager;

public class AdvertisingIdTask implements Runnable {
    public final LGDataManager manager;

    public AdvertisingIdTask(LGDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(manager.settings.context) == ConnectionResult.SUCCESS) {
            AdvertisingIdClient.Info advertisingIdInfo = null;
            // Grab the advertising information
            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.settings.context);
                // Limited tracking is routed into the catch, so it ends with a null id just like a
                // lookup failure.
                if (advertisingIdInfo.isLimitAdTrackingEnabled() == true)
                    throw new Exception("can not find google advertising id.");
            } catch (Exception e) {
                // No usable advertising id
                advertisingIdInfo = null;
            }

            if (advertisingIdInfo != null) {
                // Set the advertising id and start up the session
                MobileSession.getInstance().startSession(advertisingIdInfo.getId());
            } else {
                // A null id makes startSession skip setting the advertising identifier, but it
                // still starts the lifecycle.
                MobileSession.getInstance().startSession(null);
            }
        } else {
            // Proceed, with session, without the advertId
            MobileSession.getInstance().startSession(null);
        }
    }
}
