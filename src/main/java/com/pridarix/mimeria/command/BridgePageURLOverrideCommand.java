package com.pridarix.mimeria.command;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;

public class BridgePageURLOverrideCommand extends BasicOverrideCommand{

    private String[] bridgies;

    public void setBridgeURLList(String[] bridgies) {
        this.bridgies = bridgies;
    }

    @Override
    public boolean canOverride(String url) {
        for (String url_content : bridgies) {
            if(url.contains(url_content)) {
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
