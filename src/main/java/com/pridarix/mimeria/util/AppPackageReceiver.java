/*
 * Logs the package name for package-added and package-removed broadcasts and ignores every other
 * action.
 */
package com.pridarix.mimeria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppPackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 패키지 설치/삭제 이벤트 받음
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            CPLogger.log("ACTION_PACKAGE_ADDED" ,"[devuser] Package ADDED : " + packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            CPLogger.log("ACTION_PACKAGE_REMOVED","[devuser] Package REMOVED : " + packageName);
        }
    }
}
