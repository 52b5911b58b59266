/*
 * Mutable holder that callers fill through setters and then pass to LGDataManager.initSDK. initSDK
 * copies the fields into its own Settings and turns a null id or key into an empty string, which
 * skips starting that SDK.
 */
package com.soldelor.lgDataManager;

import android.app.Application;
import android.content.Context;

public class Configuration {

    public String adobeDmpId;
    public String googleAnalyticsId;
    public String treasureDataKey;
    public String treasureDataDb;
    public String treasureDataTable;
    /**
     * initSDK copies this only when it is non-null and non-empty. Setting it to "" or null leaves
     * the manager's endpoint as it was.
     */
    public String cdpEndPoint = "https://ap02.in.treasuredata.com/";
    public boolean debugLog;
    public Application application;
    public Context context;

    public void setAdobeDMP(String adobeDmpId) {
        this.adobeDmpId = adobeDmpId;
    }

    public void setApp(Application application) {
        this.application = application;
    }

    public void setCDPEndPoint(String cdpEndPoint) {
        this.cdpEndPoint = cdpEndPoint;
    }

    public void setCtx(Context context) {
        this.context = context;
    }

    public void setDEBUG_LOG(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setGoogleAnalytics(String googleAnalyticsId) {
        this.googleAnalyticsId = googleAnalyticsId;
    }

    /**
     * This overload leaves cdpEndPoint as it is; the four-argument form below replaces it as well.
     */
    public void setTreasureDataCDP(String treasureDataKey, String treasureDataDb, String treasureDataTable) {
        this.treasureDataKey = treasureDataKey;
        this.treasureDataDb = treasureDataDb;
        this.treasureDataTable = treasureDataTable;
    }

    public void setTreasureDataCDP(String treasureDataKey, String treasureDataDb, String treasureDataTable, String cdpEndPoint) {
        this.treasureDataKey = treasureDataKey;
        this.treasureDataDb = treasureDataDb;
        this.treasureDataTable = treasureDataTable;
        this.cdpEndPoint = cdpEndPoint;
    }

}
