/*
 * Declares a URL-override command: canOverride tests a URL, and executeOverride handles it for a
 * WebViewClient and WebView.
 */
package com.pridarix.mimeria.command.interfaces;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface IOverrideURLCommand {

    boolean canOverride(String url);
    boolean executeOverride(WebViewClient client, WebView view, String url);
}
