// Stand-in for the Adobe mobile SDK's core (an ad data service, not served): start calls back at
// once, the app id is kept, and lifecycle calls are logged under the tag "Adobe".
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class MobileCore {
    public static final String TAG = "Adobe";
    private static String appId;

    public static void setApplication(Application application) {
    }

    public static void setLogLevel(LoggingMode mode) {
    }

    public static void start(AdobeCallback callback) {
        callback.call(null);
    }

    public static void configureWithAppID(String id) {
        appId = id;
        Log.i(TAG, "configured " + id);
    }

    public static void setAdvertisingIdentifier(String advertisingId) {
        Log.i(TAG, "advertisingIdentifier " + advertisingId);
    }

    public static void lifecycleStart(Map<String, String> data) {
        Log.i(TAG, "lifecycleStart");
    }

    public static void lifecyclePause() {
        Log.i(TAG, "lifecyclePause");
    }
}
