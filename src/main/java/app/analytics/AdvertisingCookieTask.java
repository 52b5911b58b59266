/*
 * Reads the Google advertising id on the calling thread. When Play services answer and ad tracking
 * is not limited, it writes the id as a cookie for cookieDomain and then calls the manager's
 * onSetWebConfig callback. In every other case the task ends without side effects.
 */
package app.analytics;

import android.webkit.CookieManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.soldelor.lgDataManager.LGDataManager;

public class AdvertisingCookieTask implements Runnable {
    public final LGDataManager manager;
    public final String cookieDomain;

    public AdvertisingCookieTask(LGDataManager manager, String cookieDomain) {
        this.manager = manager;
        this.cookieDomain = cookieDomain;
    }

    @Override
    public void run() {
        // Any result other than SUCCESS skips the lookup, so no cookie is set and the callback is
        // not made.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(manager.settings.context) == ConnectionResult.SUCCESS) {
            AdvertisingIdClient.Info advertisingIdInfo = null;
            // Grab the advertising information
            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.settings.context);
                // A limited-tracking result is treated like a lookup failure: the throw lands in
                // the catch below, which clears the info.
                if (advertisingIdInfo.isLimitAdTrackingEnabled() == true)
                    throw new Exception("can not find google advertising id.");
            } catch (Exception e) {
                // No usable advertising id
                advertisingIdInfo = null;
            }

            if (advertisingIdInfo != null) {
                // Set the advertising id
                // Example: id abc gives the cookie "td_maid_cookie=abc".
                CookieManager.getInstance().setCookie(this.cookieDomain, "td_maid_cookie=" + advertisingIdInfo.getId());

                // Now call the onSetWebConfig action
                manager.callBack.onSetWebConfig();
            }
        }
    }
}
