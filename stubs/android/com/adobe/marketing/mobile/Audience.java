// Stand-in for the Adobe mobile SDK's Audience (an ad data service, not served): a signal is logged
// under the tag "Adobe" and answered with no segments.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Audience {
    public static void registerExtension() {
    }

    public static void signalWithData(Map<String, String> data, AdobeCallback<Map<String, String>> callback) {
        Log.i(MobileCore.TAG, "signal " + new TreeMap<>(data));
        callback.call(new HashMap<String, String>());
    }
}
