/*
 * Handles navigation from web payment pages. HTTP or HTTPS links ending in .apk are downloaded and
 * handed to the installer, links to two download or store sites open in an external app, and other
 * HTTP or HTTPS links load in the same WebView. Custom schemes of payment and security apps launch
 * those apps or, when the needed package is missing, go to executePlayStore or a market link.
 * canOverride tests the same URL families in the same order as executeOverride but more broadly,
 * so executeOverride returns false for some URLs canOverride accepts. Downloads run on an
 * AsyncTask that reads the context stored by downloadFile.
 */
package com.pridarix.mimeria.command;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Browser;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pridarix.mimeria.command.interfaces.BasicOverrideCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

    /**
     * 스마트 간편결제 > 간편 지불/이체 URL 프로토콜 처리
     * 스마트 간편결제 > 간편 지불/이체 WebViewClient.
     */
    public class SmartXpayOverrideCommand extends BasicOverrideCommand {

        /**
         * Written by downloadFile and read by the task's onPostExecute. A later download
         * overwrites it, so a finishing task uses the most recent context.
         */
        private Context mAppContext;

        @Override
        public boolean canOverride(String url) {
            // Every http or https URL passes the third test, so the first two do not change the
            // answer here; they follow the order used in executeOverride.
            if(url == null) return false;
            if((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".apk")){
                return true;
            } else if((url.startsWith("http://") || url.startsWith("https://")) && (url.contains("market.android.com") || url.contains("m.ahnlab.com/kr/site/download"))){
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                return true;
            } else if (url.startsWith("smartxpay-transfer://")) {
                return true;
            } else if(url.startsWith("lguthepay-xpay://")){
                return true;
            } else if (url.startsWith("ispmobile://")) {
                return true;
            } else if (url.contains("vguard")
                    || url.contains("droidxantivirus")
                    || url.contains("smhyundaiansimclick://")
                    || url.contains("smshinhanansimclick://")
                    || url.contains("smshinhancardusim://")
                    || url.contains("smartwall://")
                    || url.contains("appfree://")
                    || url.contains("v3mobile")
                    || url.contains("market://")
                    || url.contains("ansimclick")
                    || url.contains("market://details?id=com.shcard.smartpay")
                    || url.contains("shinhan-sr-ansimclick://")
                    || url.contains("mvaccine")
                    || url.contains("lguthepay")
                    || url.contains("paypin")) {
                return true;
            }

            return false;
        }

        /**
         * Private accessors for mAppContext, so the inner task can reach the context stored by
         * downloadFile.
         */
        private void setExtraContext(Context context){
            mAppContext = context;
        }

        private Context getExtraContext(){
            return mAppContext;
        }

        /**
         * Branches are tried in order and the first match decides. The .apk test must precede the
         * general http test, or downloads would load in the page.
         */
        @Override
        public boolean executeOverride(WebViewClient webViewClient, WebView webView, String url) {
            // Used for the package checks and the Activity casts in the paypin and lguthepay
            // branches, which need an Activity context.
            final Context context = webView.getContext();


            if ((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".apk")){
                // Starts the background download and reports the URL handled at once, before the
                // file arrives.
                downloadFile(url,webView.getContext());
                return true;
            } else if((url.startsWith("http://") || url.startsWith("https://")) && (url.contains("market.android.com") || url.contains("m.ahnlab.com/kr/site/download"))){
                // Opened through ACTION_VIEW in whichever app claims the URL; false if none does.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Remaining http and https URLs load in this same WebView.
                webView.loadUrl(url);
                return true;
            } else if (url.contains("vguard")
                    || url.contains("droidxantivirus")
                    || url.contains("smhyundaiansimclick://")
                    || url.contains("smshinhanansimclick://")
                    || url.contains("smshinhancardusim://")
                    || url.contains("smartwall://")
                    || url.contains("appfree://")
                    || url.contains("v3mobile")
                    || url.endsWith(".apk")
                    || url.contains("market://")
                    || url.contains("ansimclick")
                    || url.contains("market://details?id=com.shcard.smartpay")
                    || url.contains("shinhan-sr-ansimclick://")
                    || url.contains("mvaccine")){
                // Same launch logic as IntentSchemeOverrideCommand.callApp: parse, start if
                // resolvable, otherwise pass a market search for the named package to
                // executeActionViewActivity.
                boolean overrideFlag = false;

                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    // An unparsable URI returns false.
                    return false;
                }

                try {
                    if (url.startsWith("intent")) {
                        // Nothing resolves: the market search runs if the intent names a package,
                        // and true is returned either way.
                        if (webView.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
                            String packageName = intent.getPackage();
                            if (packageName != null) {
                                executeActionViewActivity(webView.getContext(),"market://search?q=pname:" + packageName);
                            }
                            overrideFlag = true;
                        } else {
                            // BROWSABLE plus a cleared component and selector leaves the target to
                            // the system's matching on action, data and category.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            try {
                                ((Activity) webView.getContext()).startActivityIfNeeded(intent, -1);
                                overrideFlag = true;
                            } catch (ActivityNotFoundException ex) {
                                overrideFlag = false;
                            }
                        }
                    } else {
                        executeActionViewActivity(webView.getContext(),url);
                        overrideFlag = true;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // An ActivityNotFoundException from either helper returns false.
                    return false;
                }
                return overrideFlag;
            } else if (url.startsWith("smartxpay-transfer://") || url.startsWith("lguthepay-xpay://")) {
                /**
                 * 계좌이체 수행
                */
                if(isPackageInstalled(context.getApplicationContext(), "kr.co.uplus.ecredit")) {
                    // Installed case: the URL goes to executeBrowsableActivity, and an
                    // ActivityNotFoundException from it yields false.
                    boolean retValue = false;
                    try {
                        executeBrowsableActivity(webView.getContext(),url);
                        retValue = true;
                    }
                    catch (ActivityNotFoundException e) {
                        retValue = false;
                    }
                    return retValue;
                } else {
                    // Not installed: the required package name goes to executePlayStore and true
                    // is returned.
                    executePlayStore(webView.getContext(), "kr.co.uplus.ecredit");
                    return true;
                }
            } else if (url.startsWith("ispmobile://")) {
                // Same pattern as the transfer branch, with a different required package.
                if (isPackageInstalled(context.getApplicationContext(), "kvp.jjy.MispAndroid320")) {
                    boolean retValue = false;
                    try {
                        executeBrowsableActivity(webView.getContext(),url);
                        retValue = true;
                    }
                    catch (ActivityNotFoundException e) {
                        retValue = false;
                    }
                    return retValue;
                } else {
                    executePlayStore(webView.getContext(), "kvp.jjy.MispAndroid320");
                    return true;
                }
            } else if (url.startsWith("paypin://")) {
                if (isPackageInstalled(context.getApplicationContext(), "com.skp.android.paypin")) {
                    boolean retValue = false;
                    try {
                        executeBrowsableActivity(webView.getContext(),url);
                        retValue = true;
                    }
                    catch (ActivityNotFoundException e) {
                        retValue = false;
                    }
                    return retValue;
                } else {
                    // A market details link opened as a browsable view, with EXTRA_APPLICATION_ID
                    // naming this app as the caller. Afterwards overridePendingTransition(0, 0)
                    // turns off the switch animation, which needs an Activity context.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, webView.getContext().getPackageName());
                    webView.getContext().startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                    return true;
                }
            } else if (url.startsWith("lguthepay://")){
                if(isPackageInstalled(context.getApplicationContext(), "com.lguplus.paynow")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, webView.getContext().getPackageName());
                    boolean retValue = false;
                    try {
                        webView.getContext().startActivity(intent);
                        retValue = true;
                    } catch (ActivityNotFoundException e) {
                        retValue = false;
                    }
                    return retValue;
                } else {
                    // Missing package: executePlayStore with the package name, no transition
                    // animation, and true.
                    executePlayStore(webView.getContext(), "com.lguplus.paynow");
                    ((Activity) context).overridePendingTransition(0, 0);
                    return true;
                }
            }
            // No branch matched, so this command reports the URL as not handled.
            return false;
        }

        /** .apk 파일 다운로드 시작 */
        private void downloadFile(String url,Context context) {
            // The context must be stored before the task starts, because onPostExecute reads it
            // back through getExtraContext.
            setExtraContext(context);
            // ASYNC로 비동기적으로 처리한다
            DownloadFileTask download = new DownloadFileTask();
            // doInBackground runs off the main thread; its result reaches onPostExecute on the
            // main thread.
            download.execute(url);
        }

        /** download 처리 Task */
        private class DownloadFileTask extends AsyncTask<String, Void, String> {
            /**
             * Downloads the first URL to a fixed file name and returns that name, or an empty
             * string after an IOException.
             */
            protected String doInBackground(String... urls) {
                // Every download uses this same name, so each new download replaces the previous
                // file.
                String filename = "v3mobile.apk";
                URL url = null;
                try {
                    url = new URL(urls[0]);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
                try {
                    // async로 처리하는 부분이라 THREAD로 안바꿔줘도됨.
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();

                    c.setDoInput(true);
                    c.connect();
                    InputStream is = c.getInputStream();
                    // The file is opened through the relative path sdcard/ plus the name;
                    // onPostExecute builds its path from
                    // Environment.getExternalStorageDirectory().
                    File file = new File("sdcard/" + filename);
                    // createNewFile is true for a new file and isFile for an existing one. Either
                    // way the stream opened next writes the content over it from the start.
                    if (file.createNewFile() || file.isFile()) {
                        FileOutputStream fos = new FileOutputStream("sdcard/" + filename);
                        int data; // 에러처리를 따로 넣지않음
                        // Copies one byte per read() call until read returns -1 at the end of the
                        // stream.
                        while ((data = is.read()) != -1) {
                            fos.write(data);
                        }
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // This empty result makes onPostExecute skip the toast and the install step.
                    return "";
                }
                return filename;
            }

            @Override
            protected void onPostExecute(String result) {
                // For a non-empty result it shows a toast, then asks the system to view the saved
                // file as an APK.
                if (!"".equals(result)) {
                    Context context = getExtraContext();
                    Toast.makeText(context.getApplicationContext(), "download complete", Toast.LENGTH_SHORT).show();
                    String uri_path = (Environment.getExternalStorageDirectory() + "/" + result);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The MIME type application/vnd.android.package-archive is what routes the
                    // view intent to the package installer.
                    i.setDataAndType(Uri.fromFile(new File(uri_path)),"application/vnd.android.package-archive");
                    context.startActivity(i);
                }
            }
        }

    }
