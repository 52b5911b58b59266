/*
 * Customizes the WebView's chrome callbacks in two ways. A page's request for a new window is
 * answered with a child WebView placed inside the current one. JavaScript alert and confirm calls
 * are shown as native dialogs whose buttons resolve the pending JsResult.
 */
package com.mimeria.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pridarix.mimeria.util.CPLogger;

public class BasicWebChromeClient extends WebChromeClient {

    /**
     * Public and mutable. Both dialogs read it when they are built, so changing it affects later
     * dialogs.
     */
    public static String TITLE_NAME = "appName";

    /**
     * Builds the child WebView, overlays it on the parent at full size, and hands it to the engine
     * through the WebViewTransport carried in resultMsg.obj. Returning true reports that a window
     * was created.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        CPLogger.log("webView","ChromeClient");

        //웹뷰 생성.
        WebView newWebView = new WebView(webView.getContext());

        //click이벤트를 위해 타겟을 새롭게 만든 웹뷰로 속성변경
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setSupportZoom(true);
        newWebView.getSettings().setBuiltInZoomControls(true);
        newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // With multiple windows off, the child does not request further windows through
        // onCreateWindow.
        newWebView.getSettings().setSupportMultipleWindows(false);
        newWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // WebView is a ViewGroup, so the child is added as an overlay filling the parent.
        webView.addView(newWebView);

        // The transport must hold the new view before the message is sent, because sendToTarget
        // delivers it to the engine, which then loads the requested page into it.
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        // The webView parameter here is the child. Each navigation is loaded into the child
        // itself, and returning true skips the default handling.
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                Log.d("webshop", "시작요청");

                webView.loadUrl(url);
                return true;
            }
        });
        return true;
    }

    // Alert 창이 뜰 때
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        // The dialog cannot be dismissed by back or an outside touch, so closing it goes through
        // the button. The button calls result.confirm() and lets the script waiting in alert()
        // continue.
        new AlertDialog.Builder(view.getContext())
                .setTitle(TITLE_NAME)
                .setMessage(message)
                .setPositiveButton("확인",
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               result.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        // True tells the WebView the client shows the dialog itself, so no default dialog appears.
        return true;
    }

    // confirm() JavaScript 소스
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        // The positive button confirms, making the page's confirm() return true; the negative
        // button cancels, making it return false. With cancelling disabled, one of the two must be
        // chosen.
        new AlertDialog.Builder(view.getContext())
                .setTitle(TITLE_NAME)
                .setMessage(message)
                .setPositiveButton("네",
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton("아니오",
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        return true;
    }
}
