/*
 * Launches apps from intent: URLs. The URL is parsed into an Intent, which is started when an
 * activity resolves it. Otherwise a market search URL for the package the intent names is passed
 * to executeActionViewActivity.
 */
package com.pridarix.mimeria.command;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;

import java.net.URISyntaxException;

public class IntentSchemeOverrideCommand extends BasicOverrideCommand {

    @Override
    public boolean canOverride(String url) {
        return (url.startsWith("intent://") || url.startsWith("intent:"));
    }

    @Override
    public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
        return parseIntentScheme(webView.getContext(), url);
    }

    private boolean parseIntentScheme(Context context, String url) {
        return callApp(url, context);
    }

    private boolean callApp(String url, Context context) {
        boolean overrideFlag = false;

        Intent intent = null;
        try {
            // A malformed intent URI returns false without starting anything.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return overrideFlag;
        }

        try {
            if (url.startsWith("intent")) {
                // With no resolving activity, the market search runs only if the intent names a
                // package, and true is returned either way.
                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        executeActionViewActivity(context, "market://search?q=pname:" + packageName);
                    }
                    overrideFlag = true;
                } else {
                    // Adding BROWSABLE and clearing the component and selector makes the system
                    // choose the target from action, data and category, rather than from an
                    // explicit class named in the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The cast needs an Activity context. A requestCode of -1 asks for no result,
                    // and startActivityIfNeeded skips the launch when the current activity is
                    // itself the best match.
                    try {
                        ((Activity) context).startActivityIfNeeded(intent, -1);
                        overrideFlag = true;
                    } catch (ActivityNotFoundException ex) {
                        overrideFlag = false;
                    }
                }
            } else {
                // URLs not starting with intent go to the base-class helper unchanged.
                executeActionViewActivity(context,url);
                overrideFlag = true;
            }
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException from either helper call is printed and leaves the flag
            // false, since it is thrown before the flag is set.
            e.printStackTrace();
        }

        return overrideFlag;
    }


}
