/*
 * Loads url in the owner's web view. WebViewUrlCallback posts this task to the view, so the load
 * runs on the view's thread.
 */
package app.analytics;

public class UrlLoadTask implements Runnable {
    public final WebViewUrlCallback owner;
    public final String url;

    public UrlLoadTask(WebViewUrlCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.webView.loadUrl(url);
    }
}
