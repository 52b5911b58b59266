// Stand-in for the Adobe mobile SDK's Identity (an ad data service, not served): the URL gets this
// process's random visitor id.
package com.adobe.marketing.mobile;

import java.util.UUID;

public class Identity {
    private static final String VISITOR_ID = UUID.randomUUID().toString().replace("-", "");

    public static void registerExtension() {
    }

    public static void appendVisitorInfoForURL(String url, AdobeCallback<String> callback) {
        callback.call(url + (url.contains("?") ? "&" : "?") + "adobe_mc=MCMID%3D" + VISITOR_ID);
    }
}
