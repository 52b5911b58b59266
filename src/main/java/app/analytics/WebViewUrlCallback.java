/*
 * Loads a page in the given web view once the callback gets a result, posting the work so it runs
 * on the view's thread. On success it posts a UrlLoadTask built from the received string. On
 * failure it loads the url given at construction.
 */
package app.analytics;

import android.webkit.WebView;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;

public class WebViewUrlCallback implements AdobeCallbackWithError {
    public final WebView webView;
    public final String url;

    public WebViewUrlCallback(MobileSession session, WebView webView, String url){
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void call(final Object visitor) {
        String visitorID = (String)visitor;

        // Load url in now
        webView.post(new UrlLoadTask(this, visitorID));
    }

    @Override
    public void fail(AdobeError adobeError) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
