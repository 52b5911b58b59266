/*
 * Handles URLs starting with a configured app scheme by reading their query parameters. When a url
 * parameter is present, it loads the target built from them in the same WebView. setAppInfo must
 * run before canOverride, since startsWith with a null scheme throws.
 */
package com.pridarix.mimeria.command;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;
import com.pridarix.mimeria.util.URLRequestUtil;

import java.util.Map;

public class AppSchemeOverrideCommand extends BasicOverrideCommand {

    private String mDomain;
    private String mScheme;

    public void setAppInfo(String domain, String scheme){
        mDomain = domain;
        mScheme = scheme;
    }

    @Override
    public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
        boolean result = false;
        try {
            Map<String, String> parameters = URLRequestUtil.getParametersFromUrl(url);
            if (parameters.containsKey("url")) {
                String requestUrl = URLRequestUtil.getStringFromParameters(parameters);

                // A target beginning with http is loaded as is. Anything else is treated as a path
                // on the configured domain; for example, a target of /index.jsp loads mDomain
                // followed by /index.jsp.
                if(requestUrl.startsWith("http") || requestUrl.startsWith("https")) {
                    webView.loadUrl(requestUrl);
                } else {
                    webView.loadUrl(mDomain + requestUrl);
                }
            }
            // shouldOverrideUrlLoading 이벤트 처리 완료 표시
            result = true;
        } catch (Exception e) {
            // url 파라미터를 넘기지 않았거나, 맵핑 불가한 문자열
            result = false;
        }

        // True even when no url parameter exists; only an exception while parsing or building the
        // target gives false.
        return result;
    }

    @Override
    public boolean canOverride(String url) {
        return url.startsWith(mScheme);
    }
}
