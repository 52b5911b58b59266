package com.pridarix.mimeria.command.interfaces;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.pridarix.mimeria.util.AppChecker;

import java.net.URISyntaxException;

/**
 * 커맨드 공통 동작: 외부 화면(브라우저, 마켓, 결제 앱) 실행
 */
public abstract class BasicOverrideCommand implements IOverrideURLCommand {

    private static final String MARKET_PREFIX = "market://details?id=";

    protected void executeActionViewActivity(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    protected void executePlayStore(Context context, String packageName) {
        executeActionViewActivity(context, MARKET_PREFIX + packageName);
    }

    protected boolean isPackageInstalled(Context context, String packageName) {
        return AppChecker.isPackageInstalled(context, packageName);
    }

    /**
     * The URL is parsed as an intent URI and started as a browsable intent. A URL that cannot be
     * parsed, like an app that is missing, ends in ActivityNotFoundException.
     */
    protected void executeBrowsableActivity(Context context, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            throw new ActivityNotFoundException(e.getMessage());
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        context.startActivity(intent);
    }
}
