/*
 * Forwards the object received on success, cast to String, to the manager's onDMPUrlget; a failure
 * does nothing.
 */
package app.analytics;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.soldelor.lgDataManager.LGDataManager;

public class DmpUrlCallback implements AdobeCallbackWithError {

    public DmpUrlCallback(MobileSession session){

    }

    @Override
    public void fail(AdobeError adobeError) {
    }

    @Override
    public void call(Object o) {
        String visitorID = (String)o;

        LGDataManager.shared().onDMPUrlget(visitorID);
    }
}
