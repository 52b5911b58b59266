package com.pridarix.mimeria.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the package's current version from its store page and sends it to the handler: what 0
 * with the version, 1 with a text when the page holds none, 2 with the error text.
 */
public class MarketVersionCheckerThread extends Thread {

    /** The store page, the package name appended. */
    public static String MARKET_URL = "https://play.google.com/store/apps/details?id=";

    private static final Pattern VERSION_PATTERN = Pattern.compile("softwareVersion\"\\s*>\\s*([0-9.]+)\\s*<");

    private final Handler mHandler;
    private final String mPackageName;

    public MarketVersionCheckerThread(Handler handler, String packageName) {
        mHandler = handler;
        mPackageName = packageName;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(MARKET_URL + mPackageName).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            StringBuilder page = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                page.append(line).append('\n');
            }
            br.close();
            conn.disconnect();

            Matcher matcher = VERSION_PATTERN.matcher(page);
            if (matcher.find()) {
                msg.what = 0;
                msg.obj = matcher.group(1);
            } else {
                msg.what = 1;
                msg.obj = "마켓 페이지에서 버전 정보를 찾을 수 없습니다.";
            }
        } catch (Exception e) {
            msg.what = 2;
            msg.obj = "마켓 정보를 가져올 수 없습니다. " + e;
        }
        mHandler.sendMessage(msg);
    }
}
