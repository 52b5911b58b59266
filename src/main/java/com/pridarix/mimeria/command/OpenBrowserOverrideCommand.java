/*
 * Sends URLs carrying the target=web marker to the base-class view helper, after removing the
 * marker so the helper receives the URL without it.
 */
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

    /**
     * Removes the marker together with an adjoining separator, chosen by the character before it.
     * /p?x=1&target=web becomes /p?x=1 by dropping &target=web. /p?target=web becomes /p by
     * dropping ?target=web. /p?target=web&x=1 becomes /p?x=1 by dropping target=web&.
     */
    public static String getOriginUrl(String url) {

        String replacedUrl = "";
        try {
            int splitIndex = url.indexOf(OPEN_TYPE);
            // A marker at index 0 makes substring throw, and the catch returns the URL unchanged;
            // an absent marker does the same through index -1.
            String separator = url.substring(splitIndex - 1, splitIndex);

            if (separator.equals("&")) {
                replacedUrl = url.replace(separator + OPEN_TYPE, "");
            } else {
                if (splitIndex + OPEN_TYPE.length() == url.length()) {
                    replacedUrl = url.replace(separator + OPEN_TYPE, "");
                } else {
                    replacedUrl = url.replace(OPEN_TYPE + "&", "");
                }
            }
        } catch (Exception exception) {
            replacedUrl = url;
        }
        return replacedUrl;
    }
}
