/*
 * Matches URLs containing any substring from the list given to setBridgeURLList, and reports them
 * as handled without acting on them.
 */
package com.pridarix.mimeria.command;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;

public class BridgePageURLOverrideCommand extends BasicOverrideCommand{

    private String[] bridgeURLs;

    public void setBridgeURLList(String[] bridgeURLs) {
        this.bridgeURLs = bridgeURLs;
    }

    @Override
    public boolean canOverride(String url) {
        // The list must be set before this runs. An empty list matches nothing.
        for (String bridgeURL : bridgeURLs) {
            if(url.contains(bridgeURL)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
        return true;
    }
}
