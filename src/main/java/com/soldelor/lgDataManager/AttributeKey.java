/*
 * Ten tracking attributes, each with a DMP key, a Google Analytics parameter key and a numeric
 * code from 1001 to 1010.
 */
package com.soldelor.lgDataManager;

public enum AttributeKey {

    Location("app_document_url", "&dl", 1001),
    Title("app_page_title", "&dt", 1002),
    HitTime("app_hit_time", "&ht", 1003),
    Google_Ads_Id("app_google_ads_id", "&gclid", 1004),
    HitType("app_hit_type", "&t", 1005),
    CampaignSource("app_campaign_source", "&cs", 1006),
    CampaignMedium("app_campaign_medium", "&cm", 1007),
    CampaignName("app_campaign_name", "&cn", 1008),
    CampaignKeyword("app_campaign_keyword", "&ck", 1009),
    CampaignContent("app_campaign_content", "&cc", 1010);

    public String keyDMP;
    public String keyGA;
    /**
     * LGDataManager's attributeMap is keyed by these same codes, so a new constant needs a
     * matching entry there.
     */
    public int rawValue;

    AttributeKey(String keyDMP, String keyGA, int rawValue) {
        this.keyDMP = keyDMP;
        this.keyGA = keyGA;
        this.rawValue = rawValue;
    }

    public String getDMPKey() {
        return this.keyDMP;
    }

    public String getGoogleAnalyticsKey() {
        return this.keyGA;
    }

}
