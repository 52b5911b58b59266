/*
 * Asks a server over HTTP, on a background thread, whether an update exists for the given package
 * and the current version name. The reply body, with spaces removed, goes to a Handler, and only
 * "Y" opens a dialog that leads to the market page.
 */
package com.pridarix.mimeria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersionOnServer {
    private static final String MARKET_PREFIX = "market://details?id=";
    private Context mContext;

    private static final String UPDATE_MESSAGE = "업데이트 버전이 있습니다\n마켓으로 이동하시겠습니까?";
    private String packageName;
    private final String URL = "/app/appVersionCheck.jsp";

    public CheckVersionOnServer(Context context) {
        mContext = context;
    }

    public void checkAppUpdate(final String pn) {
        packageName = pn;
        Thread checkUpdate = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sBuf = new StringBuilder();
                HttpURLConnection conn = null;
                Message msg = new Message();
                String url;

                // CPLogger.release selects the production host; otherwise the development host is
                // queried.
                if (CPLogger.release) {
                    url = "http://www.shop.example/m" + URL + "?appVersion=" + AppChecker.getVersionName(mContext) + "&packageName=" + pn;
                }
                else {
                    url = "http://dev.shop.example/m" + URL + "?appVersion=" + AppChecker.getVersionName(mContext) + "&packageName=" + pn;
                }

                try {
                    URL u = new URL(url);
                    conn = (HttpURLConnection) u.openConnection();

                    if (conn != null) {
                        // Only the connect step is limited to 1000 ms.
                        conn.setConnectTimeout(1000);
                        conn.setUseCaches(false);
                        // Any status other than 200 leaves sBuf empty, so an empty string is sent
                        // and no dialog appears.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            while (true) {
                                String line = br.readLine();
                                if (line == null)
                                    break;
                                sBuf.append(line);
                            }
                            br.close();
                        }
                    }
                    String resultText = sBuf.toString();
                    // Removing spaces lets a reply such as " Y " match "Y" in the handler.
                    resultText = resultText.replace(" ","");

                    msg.obj = resultText;
                    handler.sendMessage(msg);
                    CPLogger.log("업데이트 체크 여부", resultText);
                } catch (Exception ex) {
                    // Any failure sends "N", which the handler ignores.
                    msg.obj = "N";
                    handler.sendMessage(msg);
                    CPLogger.log("버전 체크 실패", ex.toString());
                } finally {
                    conn.disconnect();
                }

            }
        });
        checkUpdate.start();
    }

    /**
     * Created when the object is constructed, on that thread's Looper, so the constructor must run
     * on a thread with a Looper for the dialog to be shown there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result.equals("Y")) {
                updateDialog();
            }
            return false;
        }
    });

    private void goMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // packageName is assigned in checkAppUpdate before the thread starts, so it is set by the
        // time the dialog can lead here.
        intent.setData(Uri.parse(MARKET_PREFIX + packageName));

        mContext.startActivity(intent);
    }

    private void updateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("알림");
        builder.setMessage(UPDATE_MESSAGE);
        builder.setPositiveButton("예",
                (dialog, which) -> goMarket());
        builder.setNegativeButton("아니오", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
