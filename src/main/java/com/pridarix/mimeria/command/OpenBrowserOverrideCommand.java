package com.pridarix.mimeria.command;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;

public class OpenBrowserOverrideCommand extends BasicOverrideCommand {

    public static String OPEN_TYPE = "target=web";

    @Override
    public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
        super.executeActionViewActivity(webView.getContext(), getOriginUrl(url));
        return true;
    }

    @Override
    public boolean canOverride(String url) {
        // 예외처리로 key(* OPEN_TYPE)를 가지고 있는 값들은 외부 브러우져 띄우기
        return url.contains(OPEN_TYPE);
    }

    public static String getOriginUrl(String url) {

        String replacedUrl_2 = "";
        try {
            String splitToken = OPEN_TYPE;

            int splitIndex = url.indexOf(splitToken);
            String tempString = url.substring(splitIndex - 1, splitIndex);

            if (tempString.equals("&")) {
                replacedUrl_2 = url.replace(tempString + splitToken, "");
            } else {
                if (splitIndex + splitToken.length() == url.length()) {
                    replacedUrl_2 = url.replace(tempString + splitToken, "");
                } else {
                    replacedUrl_2 = url.replace(splitToken + "&", "");
                }
            }
        } catch (Exception exception) {
            replacedUrl_2 = url;
        }
        return replacedUrl_2;
    }
}
