/*
 * Drives MainActivity under Robolectric along its main paths: the start URL and intro timing,
 * device registration, the update and push-consent dialogs, and URL routing by the WebView client
 * (app scheme, bridge pages, jscall, phone, SMS, mail, payment apps, APK downloads, intent links).
 * Further tests cover pop-up windows, JavaScript dialogs, the JavaScript bridge, certificate
 * errors, photo upload and the back key. Each test starts from the device AppTestBase prepares and
 * mostly checks the WebView's last URL, the next started intent, stored preferences, or the latest
 * dialog or toast. The helpers rebuild values the app derives, such as the hash key and the device
 * query, so expected URLs are written out in full.
 */
package com.pridarix.babience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * The value hashKeyUtil yields for the test certificate: a SHA-1 digest, Base64-encoded by an
     * encoder that never inserts line breaks, matching NO_WRAP.
     */
    static String hashKey() throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(CERTIFICATE));
    }

    /**
     * The device query the app adds to its pages. pushYn is empty until a consent answer is
     * stored, then Y or N.
     */
    static String deviceSetting(String pushYn) {
        return "udid=" + ANDROID_ID + "&os=android&push_yn=" + pushYn + "&os_ver=15&app_ver=1.0";
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Calls a method of the object registered under the jsinterface name, as page JavaScript
     * would. The first public method with that name is taken, so overloads are not told apart, and
     * an unknown name fails the test.
     */
    static Object bridge(MainActivity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface(activity.getString(R.string.jsinterface));
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // Needed when the bridge's class itself is not public, even though the method is.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new AssertionError(name);
    }

    /** The Application sets up the data SDK, the intro hides after 3 s, the intro page loads. */
    @Test
    public void launchLoadsIntroPage() throws Exception {
        LGDataManager manager = LGDataManager.shared();
        // The Application has already set up the data manager before any activity: analytics on,
        // the TD and DMP permission bits off.
        assertTrue(manager.settings.gaEnabled);
        assertFalse(manager.getPermission(BitFlag.TD));
        assertFalse(manager.getPermission(BitFlag.DMP));

        MainActivity activity = launch();
        assertFalse(activity.isFinishing());
        // On a fresh device uuid, auto and push_yn are empty and first is Y; hashKey comes last.
        assertEquals(DOMAIN + "/app/intro.jsp?uuid=&" + deviceSetting("") + "&auto=&first=Y&hashKey=" + hashKey(), lastUrl(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        // At 2900 ms the intro still shows; 200 ms more passes the 3 s mark and hides it.
        idle(2900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro).getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.findViewById(R.id.intro).getVisibility());
    }

    /** With no stored uuid, the start registers the device with the shop server. */
    @Test
    public void startRegistersDevice() {
        launch();
        waitFor(() -> !server.registrations.isEmpty());
        // The registration carries the empty stored uuid and push_yn with the device's ID and
        // version.
        assertEquals(Map.of("uuid", "", "udid", ANDROID_ID, "os", "android", "app_ver", "1.0", "push_yn", ""),
                server.registrations.get(0));
    }

    /** A newer version on the server offers the market; an equal one shows nothing. */
    @Test
    public void updateCheckOffersMarket() {
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The second launch's check sees 1.1 against the app's 1.0 and offers the store.
        server.latestVersion = "1.1";
        MainActivity activity = launch();
        AlertDialog dialog = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("알림", shadowOf(dialog).getTitle());
        assertEquals("market://details?id=com.pridarix.babience", started(activity).getDataString());
    }

    /** 2 s after start the advertising id reaches the dimensions, an event and a cookie. */
    @Test
    public void advertisingIdIsReported() {
        MainActivity activity = launch();
        // The advertising id the app will read, fetched the same way so the expected values match.
        String adid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // Passes the 2 s delay before the id is reported; the hit itself is then sent off the main
        // thread, hence the wait.
        idle(2000);
        waitFor(() -> ShadowLog.getLogsForTag("GoogleAnalytics").size() > 0);
        Map<String, String> dimensions = Map.of("&cd18", "T", "&cd192", "생활건강", "&cd193", "베비언스", "&cd195", "App", "&cd200", adid);
        dimensions.forEach((key, value) -> assertEquals(value, LGDataManager.shared().getTracker().get(key)));
        String hit = ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg;
        assertTrue(hit, hit.contains("&ea=ADID_data") && hit.contains("&el=" + adid) && hit.contains("&cd200=" + adid));
        // The id is also set as a cookie on the shop's domain.
        assertEquals("DC_IDFA_ADID=" + adid, CookieManager.getInstance().getCookie(".shop.example"));
    }

    /** A listed su file finishes the activity. */
    @Test
    public void rootedDeviceFinishes() throws Exception {
        // The path is created on the real filesystem of the machine running the test, so it needs
        // write access there; the finally block removes it.
        File su = new File("/system/xbin/su");
        su.getParentFile().mkdirs();
        assertTrue(su.createNewFile());
        try {
            // An explicit intent is enough; the root check ends the activity during its start.
            assertTrue(launch(new Intent(app, MainActivity.class)).isFinishing());
        } finally {
            for (File f = su; f.delete(); f = f.getParentFile()) { } // su, then its folders while empty
        }
    }

    /** A push's gcmData opens the push redirect page. */
    @Test
    public void pushDataOpensRedirect() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("gcmData", "/m/event.jsp?no=7");
        // The push path goes after url= as given, without encoding, and this page's query has no
        // uuid.
        assertEquals(DOMAIN + "/app/pushRedirect.jsp?" + deviceSetting("") + "&auto=&first=Y&hashKey=" + hashKey()
                + "&url=/m/event.jsp?no=7", lastUrl(launch(intent)));
    }

    /** A deep link with url loads it on the domain; without url, only the intro page. */
    @Test
    public void deepLinkLoadsPage() {
        // The url value is decoded and the other parameters appended:
        // url=%2Fproduct%2Fdetail.jsp%3Fno%3D5 and from=sms give
        // /product/detail.jsp?no=5&from=sms, prefixed with DOMAIN.
        Uri link = Uri.parse("babience://open?url=%2Fproduct%2Fdetail.jsp%3Fno%3D5&from=sms");
        assertEquals(DOMAIN + "/product/detail.jsp?no=5&from=sms", lastUrl(launch(new Intent(Intent.ACTION_VIEW, link))));
        String url = lastUrl(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("babience://open?from=sms"))));
        assertTrue(url, url.startsWith(DOMAIN + "/app/intro.jsp?"));
    }

    /** The index page asks for push consent once; the answer is stored, shown and registered. */
    @Test
    public void pushConsent() {
        MainActivity activity = launch();
        // Waiting for the start's registration first means the second one counted below is the
        // consent's.
        waitFor(() -> server.registrations.size() == 1);
        // Reaching the index page with no stored push_yn raises the consent dialog.
        client(activity).shouldOverrideUrlLoading(webView(activity), DOMAIN + "/index.jsp");
        AlertDialog consent = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.gcm_message), shadowOf(consent).getMessage());
        // The answer is stored as soon as the button is clicked, before the result dialog is
        // dismissed.
        assertEquals("Y", prefs().getString("push_yn", ""));
        AlertDialog result = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(result).getMessage().toString().startsWith("광고성 알림(PUSH) 수신에 동의하였습니다."));
        waitFor(() -> server.registrations.size() == 2);
        // The consent triggers a new registration that carries push_yn=Y.
        assertEquals("Y", server.registrations.get(1).get("push_yn"));

        client(activity).shouldOverrideUrlLoading(webView(activity), DOMAIN + "/index.jsp");
        // With an answer stored, the index page asks nothing: the latest dialog is still the
        // result dialog.
        assertEquals(result, ShadowAlertDialog.getLatestAlertDialog());

        // Removing the stored answer makes the next index visit ask again.
        prefs().edit().remove("push_yn").commit();
        client(activity).shouldOverrideUrlLoading(webView(activity), DOMAIN + "/index.jsp");
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("N", prefs().getString("push_yn", ""));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("미동의"));
    }

    /** Bridge pages are reloaded with the device setting and uuid. */
    @Test
    public void bridgePageGetsDeviceQuery() {
        MainActivity activity = launch();
        // True means the client handled the URL and reloaded it itself, with the device query and
        // an empty uuid added.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), DOMAIN + "/app/set.jsp"));
        assertEquals(DOMAIN + "/app/set.jsp?" + deviceSetting("") + "&uuid=", lastUrl(activity));
    }

    /** A jscall for first stores first=N for the next start; a body that is not JSON is ignored. */
    @Test
    public void jscallFirst() {
        MainActivity activity = launch();
        // A body that is not JSON is dropped without storing anything.
        client(activity).shouldOverrideUrlLoading(webView(activity), "jscall://{not json}");
        assertFalse(prefs().contains("first"));
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "jscall://{\"functionname\":\"first\"}"));
        // The stored first flag shows in the next start URL as first=N.
        assertTrue(lastUrl(launch()).contains("&first=N&"));
    }

    /** The app scheme loads its url; target=web opens the browser; tel, sms and mailto open their apps. */
    @Test
    public void appSchemeAndHyperlinks() {
        MainActivity activity = launch();
        WebViewClient client = client(activity);
        WebView view = webView(activity);
        // An absolute url is loaded as it is.
        assertTrue(client.shouldOverrideUrlLoading(view, "babience://open?url=https%3A%2F%2Fwww.shop.example%2Fm%2Fevent.jsp"));
        assertEquals("https://www.shop.example/m/event.jsp", lastUrl(activity));
        // A relative url gets DOMAIN in front, and the remaining parameters form its query:
        // %2Fevent.jsp with no=2 gives DOMAIN/event.jsp?no=2.
        assertTrue(client.shouldOverrideUrlLoading(view, "babience://open?url=%2Fevent.jsp&no=2"));
        assertEquals(DOMAIN + "/event.jsp?no=2", lastUrl(activity));

        // target=web sends the page to an outside browser with that parameter removed:
        // ?target=web&no=3 becomes ?no=3.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.shop.example/m/notice.jsp?target=web&no=3"));
        assertEquals("https://www.shop.example/m/notice.jsp?no=3", started(activity).getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0801234567"));
        // tel: opens the dialer rather than calling.
        assertEquals(Intent.ACTION_DIAL, started(activity).getAction());
        // The body is decoded as UTF-8 with '+' as a space and becomes the share text of an
        // ACTION_SEND.
        assertTrue(client.shouldOverrideUrlLoading(view, "sms://?body=%EC%95%88%EB%85%95+shop"));
        Intent sms = started(activity);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("안녕 shop", sms.getStringExtra(Intent.EXTRA_TEXT));
        // Without a body the SMS link still starts a send.
        assertTrue(client.shouldOverrideUrlLoading(view, "sms://"));
        assertEquals(Intent.ACTION_SEND, started(activity).getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@shop.example"));
        assertEquals("mailto:help@shop.example", started(activity).getDataString());
    }

    /** KakaoPay and payment schemes open their app when installed, else its store page. */
    @Test
    public void paymentApps() {
        MainActivity activity = launch();
        WebViewClient client = client(activity);
        WebView view = webView(activity);
        // Activity checks are off here, so the pay link's own intent is recorded as started
        // whether or not an app could take it.
        assertTrue(client.shouldOverrideUrlLoading(view, "kakaotalk://kakaopay/submit?txn_id=T1"));
        assertEquals("kakaotalk://kakaopay/submit?txn_id=T1", started(activity).getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=7"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", started(activity).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "paypin://pay"));
        // Only the start is compared, so anything appended after the package name is allowed.
        assertTrue(started(activity).getDataString().startsWith("market://details?id=com.skp.android.paypin"));
        assertTrue(client.shouldOverrideUrlLoading(view, "smartxpay-transfer://pay"));
        assertEquals("market://details?id=kr.co.uplus.ecredit", started(activity).getDataString());

        android.content.pm.PackageInfo isp = new android.content.pm.PackageInfo();
        isp.packageName = "kvp.jjy.MispAndroid320";
        // Once the package is installed, the same link is parsed as an intent URI and started with
        // the browsable category.
        shadowOf(app.getPackageManager()).installPackage(isp);
        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=7"));
        Intent ispIntent = started(activity);
        assertEquals("ispmobile://TID=7", ispIntent.getDataString());
        assertTrue(ispIntent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // With activity checks on, starting an intent nothing resolves fails, so only the store
        // entry registered below can start.
        shadowOf(app).checkActivities(true); // KakaoTalk missing: only its store page resolves
        Intent kakaoStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(kakaoStore, new android.content.pm.ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(view, "kakaotalk://kakaopay/submit?txn_id=T2"));
        assertEquals(kakaoStore.getDataString(), started(activity).getDataString());
    }

    /** Web links load in the WebView, an .apk link downloads once, intent: links open the app or the store. */
    @Test
    public void webApkAndIntentLinks() throws Exception {
        MainActivity activity = launch();
        WebViewClient client = client(activity);
        WebView view = webView(activity);
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.shop.example/m/best.jsp"));
        assertEquals("https://www.shop.example/m/best.jsp", lastUrl(activity));

        // The APK comes from a local page server serving three bytes.
        String apkServer = serve(new byte[] {1, 2, 3});
        File sdcard = new File("sdcard");
        sdcard.mkdir();
        Files.write(new File(sdcard, "v3mobile.apk").toPath(), new byte[] {9}); // left by an earlier download
        try {
            assertTrue(client.shouldOverrideUrlLoading(view, apkServer + "/v3.apk"));
            // The toast marks the end of the download, which runs off the main thread.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(List.of("/v3.apk"), served);
            // After the download, an install intent for the saved file is started.
            assertEquals("application/vnd.android.package-archive", started(activity).getType());
            // The earlier file is replaced by the new download, not kept beside it.
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(sdcard, "v3mobile.apk").toPath()));
        } finally {
            // sdcard is relative to the working directory, so both the file and the folder are
            // removed here.
            new File(sdcard, "v3mobile.apk").delete();
            sdcard.delete();
        }

        String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        assertTrue(client.shouldOverrideUrlLoading(view, scan));
        // The target package is not installed, so the link opens a store search for that package
        // name.
        assertEquals("market://search?q=pname:com.example.scanner", started(activity).getDataString());
        Intent resolved = Intent.parseUri(scan, Intent.URI_INTENT_SCHEME);
        // Registering a resolve result for the parsed intent makes it look installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(resolved, new android.content.pm.ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(view, scan));
        assertNull(started(activity)); // started through startActivityIfNeeded, not the store

    }

    /** A pop-up window opens over the main WebView, routes its links and closes. */
    @Test
    public void popUpWindow() {
        MainActivity activity = launch();
        WebView main = webView(activity);
        WebChromeClient chrome = shadowOf(main).getWebChromeClient();
        // The transport in message.obj is what onCreateWindow fills with the new WebView, as the
        // framework expects.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = main.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(main, false, true, message));
        // The pop-up is added as the main WebView's first child.
        WebView popUp = (WebView) main.getChildAt(0);
        WebViewClient popUpClient = shadowOf(popUp).getWebViewClient();

        String review = DOMAIN + "/m/mypage/board/reviewForm.jsp?no=1";
        assertTrue(popUpClient.shouldOverrideUrlLoading(popUp, review));
        // lastUrl reads the main WebView, so the review form is loaded there, not in the pop-up.
        assertEquals(review, lastUrl(activity));
        assertTrue(popUpClient.shouldOverrideUrlLoading(popUp, "https://partner.example/info"));
        // A page outside the shop opens in an outside app.
        assertEquals("https://partner.example/info", started(activity).getDataString());
        String payLink = "intent://pay#Intent;scheme=shoppay;package=com.example.pay;end";
        assertTrue(popUpClient.shouldOverrideUrlLoading(popUp, payLink));
        // The pop-up's client sends an intent link with no matching app to the store's details
        // page for its package, not to a search.
        assertEquals("market://details?id=com.example.pay", started(activity).getDataString());
        android.content.pm.ResolveInfo payApp = new android.content.pm.ResolveInfo();
        payApp.activityInfo = new android.content.pm.ActivityInfo();
        payApp.activityInfo.packageName = "com.example.pay";
        payApp.activityInfo.name = "com.example.pay.Main";
        // A launcher entry for the package makes the app count as present.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.pay"), payApp);
        assertTrue(popUpClient.shouldOverrideUrlLoading(popUp, payLink));
        assertEquals("shoppay://pay", started(activity).getDataString());

        shadowOf(popUp).getWebChromeClient().onCloseWindow(popUp);
        // Closing the window removes the pop-up from the main WebView.
        assertEquals(0, main.getChildCount());
    }

    /** Alert and confirm dialogs carry the app name; their buttons answer the page. */
    @Test
    public void javaScriptDialogs() {
        MainActivity activity = launch();
        WebView view = webView(activity);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // One-element arrays let the lambda record the answer, since captured locals must stay
        // final.
        boolean[] answered = new boolean[1];
        boolean[] confirmed = new boolean[1];
        JsResult.ResultReceiver receiver = r -> {
            answered[0] = true;
            confirmed[0] = r.getResult();
        };

        // Returning true means the app shows its own dialog instead of the WebView's, titled with
        // the app's name.
        assertTrue(chrome.onJsAlert(view, "", "품절입니다", new JsResult(receiver)));
        AlertDialog alert = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("베비언스", shadowOf(alert).getTitle());
        assertTrue(answered[0] && confirmed[0]);

        JsResult cancelled = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(view, "", "삭제할까요?", cancelled));
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // The negative button cancels the result, which the JsResult shadow records.
        assertTrue(shadowOf(cancelled).wasCancelled());
        // Resetting both flags shows that the next positive answer is a new, confirmed one.
        answered[0] = confirmed[0] = false;
        assertTrue(chrome.onJsConfirm(view, "", "삭제할까요?", new JsResult(receiver)));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answered[0] && confirmed[0]);
    }

    /** On a certificate error, 계속하기 proceeds and 취소 cancels. */
    @Test
    public void certificateError() {
        MainActivity activity = launch();
        StringBuilder answers = new StringBuilder();
        // The handler records each call, so the final string shows the order of the two answers.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel");
            }
        };
        // No SslError is given; the dialog appears all the same.
        client(activity).onReceivedSslError(webView(activity), handler, null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        client(activity).onReceivedSslError(webView(activity), handler, null);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("proceed cancel", answers.toString());
    }

    /** The JavaScript bridge stores push consent, user id and device info, and closes the app. */
    @Test
    public void javaScriptBridge() throws Exception {
        MainActivity activity = launch();
        // A lower-case y is stored as Y.
        bridge(activity, "setGCMEnabled", "y");
        bridge(activity, "setAppUserID", "shopper7");
        bridge(activity, "setDeviceInfo", "auto", "Y");
        assertEquals("Y", prefs().getString("push_yn", ""));
        assertEquals("shopper7", prefs().getString("user_id", ""));
        // getDeviceInfo returns what setDeviceInfo stored under the same key.
        assertEquals("Y", bridge(activity, "getDeviceInfo", "auto"));
        bridge(activity, "appFinish");
        // appFinish shows a toast, then finishes the activity.
        assertEquals("잘못된 접근으로 앱을 종료시킵니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The device's MediaStore: one image, at the path a test gives. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * the provider is queried.
         */
        static String imagePath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Without the DATA column, FileUriUtil's column lookup gives -1 and the path is null.
            if (uri.getLastPathSegment().equals("3")) { // a gallery that gives no file path column
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME});
                cursor.addRow(new Object[] {3, "photo.jpg"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Only id 1 has a row; id 2 returns an empty cursor, so moveToFirst fails and no path
            // comes back.
            if (uri.getLastPathSegment().equals("1")) {
                cursor.addRow(new Object[] {imagePath});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The photo upload asks for storage, picks an image and hands it to the page scaled as JPEG. */
    @Test
    public void photoUpload() throws Exception {
        MainActivity activity = launch();
        // Without the storage permission, the first call only requests it.
        bridge(activity, "openFileChoose");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Once a rationale is due, the call shows an explanation dialog; its positive button opens
        // this app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        bridge(activity, "openFileChoose");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:com.pridarix.babience", started(activity).getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge(activity, "openFileChoose");
        // With the permission granted, the call starts an image pick for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The apostrophe checks that the name is escaped inside the JavaScript string, as the
        // prefix below expects.
        File image = new File(app.getCacheDir(), "photo's.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Expected output from the 1000 px source: an image 500 px wide.
            Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreProvider.imagePath = image.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        String prefix = "javascript:sendFileData('photo\\'s.jpg', 'data:image/jpeg;base64,";
        String sent = lastUrl(activity);
        assertTrue(sent, sent.startsWith(prefix) && sent.endsWith("');"));
        // The Base64 text sits between the prefix and the closing "');", which is three
        // characters.
        byte[] jpeg = Base64.getDecoder().decode(sent.substring(prefix.length(), sent.length() - 3));
        // The decoded JPEG is 500 px wide, down from 1000.
        assertEquals(500, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        Files.write(image.toPath(), "no image".getBytes());
        // With invalid data disallowed, decoding the text file gives null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the platform's decoder: null for it
        for (String noPath : new String[] {"2", "3", "1"}) { // no row; a row without the file path column; no image
            ShadowToast.reset();
            bridge(activity, "openFileChoose");
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + noPath)));
            assertEquals("파일 정보를 가져올 수 없습니다.", ShadowToast.getTextOfLatestToast());
            // An unchanged last URL shows no sendFileData call was made.
            assertEquals(sent, lastUrl(activity));
        }
    }

    /** Back loads the index after an order, goes back in history, and closes the app on a second press. */
    @Test
    public void backKey() {
        MainActivity activity = launch();
        WebView view = webView(activity);
        view.loadUrl(DOMAIN + "/m/order/orderComplete.jsp?no=9");
        // Back on an order-complete page loads the index rather than going back to the order
        // steps.
        activity.onBackPressed();
        assertEquals(DOMAIN + "/index.jsp", lastUrl(activity));

        view.loadUrl(DOMAIN + "/item.jsp");
        // When history allows it, back calls goBack once.
        shadowOf(view).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        view.loadUrl(DOMAIN + "/index.jsp");
        // On the index page back does not use history; the first press only shows the close toast.
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("한번 더"));
        assertFalse(activity.isFinishing());
        // The second press comes well within 2 s of the first, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
