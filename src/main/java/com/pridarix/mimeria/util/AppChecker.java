/*
 * Reads the app's own package data (version name and code, the debuggable flag, whether another
 * package is installed) and runs an update check against a market version. checkAppUpdate stores
 * the package name, then starts a MarketVersionCheckerThread with a Handler. That Handler passes a
 * market version to updateAppVersion and shows anything else as an error toast. When the market
 * version is higher, a dialog offers to open the market page, and goMarket builds that page from
 * the stored package name.
 */
package com.pridarix.mimeria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class AppChecker {

	private static final String TAG = " com.mimeria.util.AppChecker";

	private Context mContext;

	public static final String UPDATE_MESSAGE = "업데이트 버전이 있습니다\n "
			+ "마켓으로 이동하겠습니까?";
			
	private static final String MARKET_PREFIX = "market://details?id=";
	
	private String mPackageName;

	/**
	 * Returns null when the package lookup fails, whereas getVersionCode throws in the same case.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The package counts as installed only if getPackageInfo finds it; a NameNotFoundException
	 * yields false after printing the stack trace.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A release build here means FLAG_DEBUGGABLE is clear; if the lookup fails, the result stays
	 * false, so the build is treated as debug.
	 */
	public static boolean getRelease(Context context) {
		PackageManager packageManager = context.getPackageManager();

		boolean isRelease = false;

		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				isRelease = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return isRelease;
	}
			
	public AppChecker(Context context) {
		mContext = context;
	}	

	/**
	 * Versions are compared part by part as integers, so "1.10" is above "1.9" and "2.0" above
	 * "1.9.9"; a missing part counts as 0. A non-numeric part throws NumberFormatException.
	 */
	private void updateAppVersion(String textMarketVer) {
		String textCurVer = getVersionName(mContext);
				
		// Gives up when either version is empty or only dots, e.g. "." becomes "".
		if (replaceDotStringBlank(textCurVer).equals("") || replaceDotStringBlank(textMarketVer).equals("")) 
			return;
		
		String[] curVer = textCurVer.split("\\.");
		String[] marVer = textMarketVer.split("\\.");
		int compared = 0;
		// Stops at the first part that differs: with the current version "1.9" and the market
		// version "1.10", part 0 gives 1 vs 1, then part 1 gives 9 vs 10, so compared is -1.
		for (int i = 0; compared == 0 && i < Math.max(curVer.length, marVer.length); i++) {
			compared = Integer.compare(i < curVer.length ? Integer.parseInt(curVer[i]) : 0,
					i < marVer.length ? Integer.parseInt(marVer[i]) : 0);
		}

		CPLogger.log("APP-VERSION-VALUES 마켓버전 :", textMarketVer + "현재버전 : " + textCurVer);

		// A negative result means the installed version is lower than the market version, which is
		// the only case that shows the dialog.
		if (compared < 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("알림");
			builder.setMessage(UPDATE_MESSAGE);
			builder.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goMarket();
							return;
						}
					});
			builder.setNegativeButton("아니오", null);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void goMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// mPackageName is set only by checkAppUpdate, so this URI is complete only after that
		// call.
		intent.setData(Uri.parse(MARKET_PREFIX + mPackageName));

		mContext.startActivity(intent);
	}

	private String replaceDotStringBlank(String txt) {
		return txt.replace(".", "");
	}

	public void checkAppUpdate(String pn) {
		mPackageName = pn;
		// The no-argument Handler binds to the calling thread's Looper, so checkAppUpdate must run
		// on a thread with a Looper, and the dialog is built on that thread.
		MarketVersionCheckerThread p = new MarketVersionCheckerThread(
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 0 carries the market version, any other value an error text
						switch (msg.what) {
						case 0:
							String marketVer = (String) msg.obj;
							updateAppVersion(marketVer);
							break;
						// Code 1 and any other code are handled the same way: the error text is
						// toasted only in debuggable builds, and mContext must be an Activity for
						// the cast.
						case 1:
							String parseErrorObj = (String) msg.obj;
							if(!getRelease(mContext))
								CPLogger.log("마켓정보 오류", parseErrorObj, (Activity)mContext);
							break;
						default:
							String errorObj = (String) msg.obj;
							if(!getRelease(mContext))
								CPLogger.log("마켓정보 오류", errorObj, (Activity)mContext);
							break;
						}
					}
				}, mPackageName);

		p.start();
	}
}
