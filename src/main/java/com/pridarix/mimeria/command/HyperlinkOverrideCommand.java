/*
 * Routes telephone, SMS and mail links to other apps through intents instead of loading them in
 * the WebView. Returns true once an activity was started and false for other URLs or a failed SMS
 * launch.
 */
package com.pridarix.mimeria.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;
import com.pridarix.mimeria.util.URLRequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class HyperlinkOverrideCommand extends BasicOverrideCommand {

    /**
     * Charset handed to URLDecoder for the SMS body; public and mutable.
     */
    public static String DECODE_TYPE = "utf-8";

    @Override
    public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
        boolean result = false;

        if(url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            webView.getContext().startActivity(tel);
            result = true;
        } else if(url.startsWith("sms:")) {
            // Any exception while building or starting the SMS intent is caught, leaving the
            // result false.
            try {
                requestSMSActivity(webView.getContext(), url);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if(url.startsWith("mailto:")) {
            Intent mail = new Intent(Intent.ACTION_SENDTO,  Uri.parse(url));
            webView.getContext().startActivity(mail);
             result = true;
        }

        return result;
    }

    /**
     * Reads the body query parameter, URL-decodes it when present, and starts an intent carrying
     * it as text. Only the body is carried over; neither intent's data includes a number from the
     * URL.
     */
    private void requestSMSActivity(Context context, String url) throws UnsupportedEncodingException {
        Map<String, String> parameters = URLRequestUtil.getParametersFromUrl(url);
        String body = parameters.get("body");

        if (body != null) {
            body = URLDecoder.decode(body, DECODE_TYPE);
        }


        Intent sms = null;
        // Above API 18, an ACTION_SEND plain-text intent goes to the default SMS app when one is
        // reported. Older versions use ACTION_SENDTO on sms: with the sms_body extra.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
            sms = new Intent(Intent.ACTION_SEND);
            sms.setType("text/plain");
            sms.putExtra(Intent.EXTRA_TEXT, body);
            if(defaultPackageName != null){
                sms.setPackage(defaultPackageName);
            }
        } else {
            sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
            sms.putExtra("sms_body", body);
        }
        context.startActivity(sms);
    }

    @Override
    public boolean canOverride(String url) {
        return url.startsWith("sms://") || url.startsWith("tel:") || url.startsWith("mailto:");
    }
}
