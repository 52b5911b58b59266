package app.analytics;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.MobileCore;
import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;

/**
 * Runs when configuration completes. It applies the DMP app id, enables the DMP flag and marks the
 * session initialized, then wakes one thread waiting on the shared lock.
 */
public class ConfigureCallback implements AdobeCallbackWithError {
    public final MobileSession session;
    public final LGDataManager.Settings config;
    public final Object lock;

    public ConfigureCallback (MobileSession session, LGDataManager.Settings config, Object lock){
        this.session = session;
        this.config = config;
        this.lock = lock;
    }

    @Override
    public void fail(AdobeError adobeError) {
    }

    @Override
    public void call(Object o) {
        // A null id is passed on as an empty string, so configureWithAppID never receives null.
        String adobeDmpId = (config.adobeDmpId == null) ? "" : config.adobeDmpId;
        MobileCore.configureWithAppID(adobeDmpId);
        LGDataManager.shared().enableFlags(BitFlag.DMP);
        // The flag is set before the notify, so a woken waiter that re-reads initialized sees
        // true.
        session.initialized = true;

        synchronized (lock) {
            lock.notify();
        }
    }
}
