/*
 * Enumerates fixed address strings. Some are complete base or redirect URLs with scheme and host,
 * others are paths without a host. getValue returns the string given at construction.
 */
package com.pridarix.babience;

public enum PAGE {

    APP_DOMAIN("https://www.shop.example/m"),
    DEV_DOMAIN("http://dev.shop.example/m"),
    PUSH("/uuid.jsp"),
    SETTING("/app/set.jsp"),
    ORDER_COMPLETE("/m/order/orderComplete.jsp"),
    LOGIN_PROC("/login_proc.jsp"),
    INTRO("/app/intro.jsp"),
    INDEX("/index.jsp"),

    DEV_PUSH_REDIRECT("http://dev.shop.example/m/app/pushRedirect.jsp"),
    PUSH_REDIRECT("https://www.shop.example/m/app/pushRedirect.jsp");

    private String pageValue;

    PAGE(String value){
        pageValue = value;
    }

    public String getValue() {
        return pageValue;
    }
}
