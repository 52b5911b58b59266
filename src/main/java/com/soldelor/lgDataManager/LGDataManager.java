/*
 * Singleton front for the Google Analytics, Treasure Data and Adobe mobile SDKs. initSDK copies a
 * Configuration into Settings and starts each SDK whose id or key is non-empty. enableFlags and
 * setPermission then control which SDKs receive data. Each send or set method turns the requested
 * BitFlag bits into target flags based on that state and removes any null key from the caller's
 * map. It then queues a task on TaskExecutor's executor together with the shared locks list, so
 * SDK calls run off the caller's thread. onResume and onPause drive the SDK sessions, and results
 * for web configuration and DMP URLs come back through LGDataManagerCallBack.
 */
package com.soldelor.lgDataManager;

import app.analytics.AdvertisingCookieTask;
import app.analytics.AdvertisingIdTask;
import app.analytics.AnalyticsTracker;
import app.analytics.AttributeTask;
import app.analytics.ConfigureCallback;
import app.analytics.DimensionTask;
import app.analytics.DmpUrlCallback;
import app.analytics.EventHitTask;
import app.analytics.MetricTask;
import app.analytics.MobileSession;
import app.analytics.ScreenViewTask;
import app.analytics.TaskExecutor;
import app.analytics.TreasureDataClient;
import app.analytics.UploadEventsTask;
import app.analytics.UserIdTask;
import app.analytics.WebViewUrlCallback;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.adobe.marketing.mobile.Audience;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.google.android.gms.analytics.Tracker;
import com.treasuredata.android.TreasureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LGDataManager {

    /**
     * volatile is what makes the double-checked locking in shared() publish a fully built
     * instance.
     */
    public static volatile LGDataManager instance = null;
    /**
     * Maps the AttributeKey codes 1001 to 1010 back to their constants; getConvertingMap hands
     * this live map to callers.
     */
    public Map<Integer, AttributeKey> attributeMap = null;
    public Settings settings;
    public LGDataManagerCallBack callBack;
    public ArrayList<Object> locks;

    /**
     * Throws once an instance has been assigned; obtain the object through shared().
     */
    public LGDataManager() {

        if (instance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");

        attributeMap = new HashMap<Integer, AttributeKey>();
        attributeMap.put(1001, AttributeKey.Location);
        attributeMap.put(1002, AttributeKey.Title);
        attributeMap.put(1003, AttributeKey.HitTime);
        attributeMap.put(1004, AttributeKey.Google_Ads_Id);
        attributeMap.put(1005, AttributeKey.HitType);
        attributeMap.put(1006, AttributeKey.CampaignSource);
        attributeMap.put(1007, AttributeKey.CampaignMedium);
        attributeMap.put(1008, AttributeKey.CampaignName);
        attributeMap.put(1009, AttributeKey.CampaignKeyword);
        attributeMap.put(1010, AttributeKey.CampaignContent);

        settings = new Settings();

        // one lock object per SDK: 0 Google Analytics, 1 TreasureData, 2 Adobe
        locks = new ArrayList<Object>();

        // Exactly three locks are created, matching indexes 0 to 2, which initSDK and the tasks
        // use.
        for (int i = 0; i < 3; i++) {
            locks.add(new Object());
        }

    }

    public static LGDataManager shared() {
        if (instance == null) {
            synchronized (LGDataManager.class) {
                if (instance == null) instance = new LGDataManager();
            }
        }
        return instance;
    }

    /**
     * Only turns flags on, never off. For example, enableFlags(GA | TD) = 3 enables GA and TD and
     * leaves Adobe unchanged.
     */
    public void enableFlags(int flags) {
        if ((flags & BitFlag.GA) == BitFlag.GA) settings.gaEnabled = true;
        if ((flags & BitFlag.DMP) == BitFlag.DMP) settings.adobeEnabled = true;
        if ((flags & BitFlag.TD) == BitFlag.TD) settings.tdEnabled = true;
    }

    public Map<Integer, AttributeKey> getConvertingMap() {
        return this.attributeMap;
    }

    /**
     * Checks DMP, then TD, then GA, and answers for the first bit set. getPermission(ALL)
     * therefore returns adobePermission, and 0 returns false.
     */
    public boolean getPermission(int flag) {
        if ((flag & BitFlag.DMP) == BitFlag.DMP) return settings.adobePermission;
        if ((flag & BitFlag.TD) == BitFlag.TD) return settings.tdPermission;
        if ((flag & BitFlag.GA) == BitFlag.GA) return settings.gaPermission;
        return false;
    }

    public Tracker getTracker() {
        AnalyticsTracker.getInstance();
        return AnalyticsTracker.tracker;
    }

    public TreasureData getTreasureDataInstance() {

        TreasureDataClient.getInstance();
        return TreasureData.sharedInstance();

    }

    public String getUUID() {
        TreasureDataClient.getInstance();
        return TreasureData.sharedInstance().getUUID();
    }

    /**
     * Returns nothing; the decorated URL arrives later through the callback passed to
     * Identity.appendVisitorInfoForURL.
     */
    public void getUrlWithDMP(String url) {
        MobileSession mobileSession = MobileSession.getInstance();
        Identity.appendVisitorInfoForURL(url, new DmpUrlCallback(mobileSession));
    }

    /**
     * Does not enable any SDK for sending; enableFlags must still be called. tdDb and tdTable are
     * copied as given and may be null.
     */
    public void initSDK(Configuration configuration) {

        settings.application = configuration.application;
        settings.context = configuration.context;
        String adobeDmpId = configuration.adobeDmpId;
        settings.adobeDmpId = adobeDmpId == null ? "" : adobeDmpId;
        String googleAnalyticsId = configuration.googleAnalyticsId;
        settings.gaId = googleAnalyticsId == null ? "" : googleAnalyticsId;
        String treasureDataKey = configuration.treasureDataKey;
        settings.tdKey = treasureDataKey == null ? "" : treasureDataKey;
        settings.tdDb = configuration.treasureDataDb;
        settings.tdTable = configuration.treasureDataTable;
        if (configuration.cdpEndPoint != null && configuration.cdpEndPoint.length() > 0) {
            settings.cdpEndPoint = configuration.cdpEndPoint;
        }

        settings.debugLog = configuration.debugLog;

        // The Adobe extensions are registered before MobileCore.start, and any exception during
        // setup is dropped, so a failed Adobe start is silent.
        if (settings.adobeDmpId.length() > 0) {
            MobileSession mobileSession = MobileSession.getInstance();
            Object adobeLock = locks.get(2);
            MobileCore.setApplication(settings.application);
            if (settings.debugLog) {
                MobileCore.setLogLevel(LoggingMode.DEBUG);
            } else {
                MobileCore.setLogLevel(LoggingMode.ERROR);
            }
            try {
                Audience.registerExtension();
                UserProfile.registerExtension();
                Identity.registerExtension();
                Lifecycle.registerExtension();
                Signal.registerExtension();
                MobileCore.start(new ConfigureCallback(mobileSession, settings, adobeLock));
            } catch (Exception e) {
                // Adobe SDK setup errors are ignored
            }
        }

        if (settings.tdKey.length() > 0) {
            TreasureDataClient.getInstance().initTD(settings, locks.get(1));
        }

        if (settings.gaId.length() > 0) {
            AnalyticsTracker.getInstance().initTracker(settings, locks.get(0));
        }

    }

    /**
     * With Adobe enabled, loading is left to WebViewUrlCallback once the visitor info has been
     * appended. Otherwise the raw URL is posted to the WebView's thread, because loadUrl must run
     * there.
     */
    public void loadUrlWithDMP(final String url, final WebView webView) {

        if (settings.adobeEnabled) {

            MobileSession mobileSession = MobileSession.getInstance();
            Identity.appendVisitorInfoForURL(url, new WebViewUrlCallback(mobileSession, webView, url));

        } else {

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });

        }


    }

    /**
     * Requires setCallBack to have been called; otherwise callBack is null here.
     */
    public void onDMPUrlget(String url) {
        callBack.onDMPUrlGet(url);
    }

    public void onPause() {
        if (settings.adobeEnabled) {
            MobileSession.getInstance();
            MobileCore.lifecyclePause();
        }

        // The Treasure Data session ends first, and the queued upload then sends the buffered
        // events in the background.
        if (settings.tdEnabled) {
            TreasureDataClient treasureDataClient = TreasureDataClient.getInstance();
            TreasureData.endSession(settings.context);

            TaskExecutor.getInstance().executor.execute(
                    new UploadEventsTask(treasureDataClient)
            );
        }
    }

    public void onResume() {

        if (settings.adobeEnabled) {
            MobileSession.getInstance();
            MobileCore.setApplication(settings.application);
            LGDataManager manager = shared();
            // Each resume with Adobe enabled queues another AdvertisingIdTask on the shared
            // executor.
            TaskExecutor.getInstance().executor.execute(new AdvertisingIdTask(manager));
        }

        if (settings.tdEnabled) {
            TreasureDataClient.getInstance();
            TreasureData.startSession(settings.context);
        }
    }

    /**
     * Convenience overloads ask for ALL, but the flag overloads still filter by enabled state and
     * permission.
     */
    public void sendEventLog(Map<String, String> eventLogData) {
        sendEventLog(eventLogData, BitFlag.ALL);
    }

    public void sendScreenView(Map<Integer, String> screenViewData) {
        sendScreenView(screenViewData, BitFlag.ALL);
    }

    public void setCallBack(LGDataManagerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setGlobalCustomDimension(Map<Integer, String> customDimension) {
        setGlobalCustomDimension(customDimension, BitFlag.ALL);
    }

    public void setGlobalCustomMetric(Map<Integer, Integer> customMetric) {
        setGlobalCustomMetric(customMetric, BitFlag.ALL);
    }

    public void setGlobalScreenConfig(Map<AttributeKey, String> screenConfigData) {
        setGlobalScreenConfig(screenConfigData, BitFlag.ALL);
    }

    public void setPermission(boolean isPermitted) {
        setPermission(isPermitted, BitFlag.ALL);
    }

    public void setUserId(String userId) {
        setUserId(userId, BitFlag.ALL);
    }

    /**
     * Both cookies are set on the given URL. The GA cookie's name is the domain argument and its
     * value is the tracker's "&cid" client id. max-age 2592000 keeps the TD cookie for 30 days.
     */
    public void setWebConfig(String url, final String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (settings.gaEnabled) {
            String clientId = getTracker().get("&cid");
            cookieManager.setCookie(url, domain + "=" + clientId);
        }

        if (settings.tdEnabled) {
            String uuid = getUUID();
            cookieManager.setCookie(url, "td_uuid_cookie=" + uuid + "; max-age=2592000");
            TaskExecutor.getInstance().executor.execute(new AdvertisingCookieTask(this, url));
        } else {
            // When Treasure Data is off, completion is reported at once, so callBack must already
            // be set.
            callBack.onSetWebConfig();
        }
    }

    /**
     * DMP needs only adobePermission, while TD and GA also need their enabled flags. With the
     * default Settings, GA enabled and flags = ALL, the result is DMP + GA = 5, because
     * tdPermission starts false. Each bit is added at most once, so += acts like |.
     */
    public void sendEventLog(Map<String, String> eventLogData, int flags) {

        // 이벤트 로그 전송 셋팅
        int targetFlags = 0;
        if ((flags & BitFlag.DMP) == BitFlag.DMP) {
            if (getPermission(BitFlag.DMP)) targetFlags += BitFlag.DMP;
        }
        if ((flags & BitFlag.TD) == BitFlag.TD) {
            if (settings.tdEnabled && getPermission(BitFlag.TD)) targetFlags += BitFlag.TD;
        }
        if ((flags & BitFlag.GA) == BitFlag.GA) {
            if (settings.gaEnabled && getPermission(BitFlag.GA)) targetFlags += BitFlag.GA;
        }

        // Removes a null key from the caller's own map before handing that map to the task.
        eventLogData.remove(null);
        TaskExecutor.getInstance().executor.execute(new EventHitTask(eventLogData, targetFlags, locks));

    }

    /**
     * Same filtering as sendEventLog. A target value of 0 still queues the task.
     */
    public void sendScreenView(Map<Integer, String> screenViewData, int flags) {

        // 스크린 뷰 전송 셋팅
        int targetFlags = 0;

        if ((flags & BitFlag.DMP) == BitFlag.DMP) {
            if (getPermission(BitFlag.DMP)) targetFlags += BitFlag.DMP;
        }

        if ((flags & BitFlag.TD) == BitFlag.TD) {
            if (settings.tdEnabled && getPermission(BitFlag.TD)) targetFlags += BitFlag.TD;
        }

        if ((flags & BitFlag.GA) == BitFlag.GA) {
            if (settings.gaEnabled && getPermission(BitFlag.GA)) targetFlags += BitFlag.GA;
        }

        screenViewData.remove(null);
        TaskExecutor.getInstance().executor.execute(new ScreenViewTask(screenViewData, targetFlags, locks));

    }

    /**
     * No permission check here, and DMP is included whenever it is requested, even if Adobe was
     * never enabled. The metric and screen-config setters below follow the same rule.
     */
    public void setGlobalCustomDimension(Map<Integer, String> customDimension, int flags) {

        // 글로벌 커스텀 디멘션 셋팅
        int targetFlags = 0;
        if ((flags & BitFlag.DMP) == BitFlag.DMP) targetFlags += BitFlag.DMP;
        if ((flags & BitFlag.TD) == BitFlag.TD && settings.tdEnabled) targetFlags += BitFlag.TD;
        if ((flags & BitFlag.GA) == BitFlag.GA && settings.gaEnabled) targetFlags += BitFlag.GA;

        customDimension.remove(null);
        TaskExecutor.getInstance().executor.execute(new DimensionTask(customDimension, targetFlags, locks));

    }

    public void setGlobalCustomMetric(Map<Integer, Integer> customMetric, int flags) {

        // 글로벌 커스텀 매트릭 셋팅
        int targetFlags = 0;
        if ((flags & BitFlag.DMP) == BitFlag.DMP) targetFlags += BitFlag.DMP;
        if ((flags & BitFlag.TD) == BitFlag.TD && settings.tdEnabled) targetFlags += BitFlag.TD;
        if ((flags & BitFlag.GA) == BitFlag.GA && settings.gaEnabled) targetFlags += BitFlag.GA;

        customMetric.remove(null);
        TaskExecutor.getInstance().executor.execute(new MetricTask(customMetric, targetFlags, locks));

    }

    public void setGlobalScreenConfig(Map<AttributeKey, String> screenConfigData, int flags) {

        // 글로벌 스크린 설정 셋팅
        int targetFlags = 0;
        if ((flags & BitFlag.DMP) == BitFlag.DMP) targetFlags += BitFlag.DMP;
        if ((flags & BitFlag.TD) == BitFlag.TD && settings.tdEnabled) targetFlags += BitFlag.TD;
        if ((flags & BitFlag.GA) == BitFlag.GA && settings.gaEnabled) targetFlags += BitFlag.GA;

        screenConfigData.remove(null);
        TaskExecutor.getInstance().executor.execute(new AttributeTask(screenConfigData, targetFlags, locks));

    }

    /**
     * Bits that are not set in targetFlag keep their previous permission.
     */
    public void setPermission(boolean isPermitted, int targetFlag) {

        if ((targetFlag & BitFlag.DMP) == BitFlag.DMP) settings.adobePermission = isPermitted;
        if ((targetFlag & BitFlag.TD) == BitFlag.TD) settings.tdPermission = isPermitted;
        if ((targetFlag & BitFlag.GA) == BitFlag.GA) settings.gaPermission = isPermitted;

    }

    public void setUserId(String userId, int targetFlags) {

        // Ignore a null or blank user id.
        if (userId == null || userId.trim().length() <= 0) {
            return;
        }

        // Same filtering as sendEventLog. The user id is passed on untrimmed, so " abc " is sent
        // with its spaces.
        int flags = 0;
        if ((targetFlags & BitFlag.DMP) == BitFlag.DMP && getPermission(BitFlag.DMP))
            flags += BitFlag.DMP;
        if ((targetFlags & BitFlag.TD) == BitFlag.TD && settings.tdEnabled && getPermission(BitFlag.TD))
            flags += BitFlag.TD;
        if ((targetFlags & BitFlag.GA) == BitFlag.GA && settings.gaEnabled && getPermission(BitFlag.GA))
            flags += BitFlag.GA;

        TaskExecutor.getInstance().executor.execute(new UserIdTask(userId, flags, locks));

    }

    /**
     * Inner, non-static class holding the manager's state. All SDKs start disabled; Adobe and GA
     * are permitted by default, but Treasure Data needs setPermission(true, TD) as well as
     * enableFlags.
     */
    public class Settings {

        public Application application;
        public Context context;
        public String adobeDmpId;
        public String gaId;
        public String tdKey;
        public String tdTable;
        public String tdDb;
        public String cdpEndPoint;
        public boolean gaEnabled;
        public boolean tdEnabled;
        public boolean adobeEnabled;
        public boolean adobePermission;
        public boolean gaPermission;
        public boolean tdPermission;
        public boolean debugLog;

        public Settings() {
            adobePermission = true;
            gaPermission = true;
            tdPermission = false;
        }

    }

    /**
     * onSetWebConfig reports that setWebConfig has finished; onDMPUrlGet receives the URL passed
     * to onDMPUrlget.
     */
    public interface LGDataManagerCallBack {
        void onSetWebConfig();

        void onDMPUrlGet(String url);
    }

}
