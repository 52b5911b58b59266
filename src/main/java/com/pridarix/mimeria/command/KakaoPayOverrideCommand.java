/*
 * Handles one payment-request URL prefix by parsing it into an intent and starting it. When no
 * activity takes it, the method calls executePlayStore with a fixed package name instead.
 */
package com.pridarix.mimeria.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;
import com.pridarix.mimeria.util.CPLogger;

import java.net.URISyntaxException;

public class KakaoPayOverrideCommand extends BasicOverrideCommand {

    @Override
    public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
        return requestKakaoPayFromIntentScheme(webView.getContext(), url);
    }

    @Override
    public boolean canOverride(String url) {
        return url.startsWith("kakaotalk://kakaopay/submit?txn_id");
    }

    private boolean requestKakaoPayFromIntentScheme(Context context, String url) {
        CPLogger.log("kakaopay-url", "kakaopay-url : " + url);
        boolean retValue = true;
        Intent intent = null;
        try {
            // With URI_INTENT_SCHEME, parseUri also accepts a URL without intent syntax, producing
            // a view intent for it.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // A missing activity falls back to executePlayStore and still reports true.
                    this.executePlayStore(context, "com.kakao.talk");
                }
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
            // Only an unparsable URL yields false.
            retValue = false;
        }

        return retValue;
    }
}
