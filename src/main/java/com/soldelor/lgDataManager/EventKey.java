/*
 * Event map keys. Like AttributeKey's DMP keys, they all start with "app_".
 */
package com.soldelor.lgDataManager;

public final class EventKey {
    public static final String CATEGORY = "app_event_category";
    public static final String ACTION = "app_event_action";
    public static final String LABEL = "app_event_label";
    public static final String VALUE = "app_event_value";
}
