/*
 * Debug logging helper: log(title, message) writes a framed, numbered block to Logcat unless
 * release is set. The Activity overload shows only the message as a long toast.
 */
package com.pridarix.mimeria.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class CPLogger { 
	private static String TAG = "CPLogger";

	/**
	 * Static and false by default, so logging stays on until some caller sets it.
	 */
	public static boolean release;
	private  static  int INDEX = 0 ;

	public static void log(String title, String message) {
		if (!release) {
			Log.d(TAG, "LogIndex :: "+INDEX);
			Log.d(TAG, "=============" + title + "=================");
			Log.d(TAG, message);
			Log.d(TAG, "============" + title + "-END============");
			INDEX++;
		}
	}

	public static void log(String title, final String message, final Activity activity) {
		// Posting to the UI thread lets background threads call this; this overload ignores title
		// and the release flag.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
