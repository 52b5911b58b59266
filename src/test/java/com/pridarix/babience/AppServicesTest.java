/*
 * Covers app services beside the main screen: the push token and notification service, the
 * manifest's package receiver, the install-referrer report and the store-page version check. The
 * tests watch logs and the main looper. logs(tag) gathers what the app logged under a tag, waitFor
 * polls until background work has logged or toasted, and checkMarket points
 * MarketVersionCheckerThread at a page served from this machine, so each version case is a fixed
 * HTML snippet.
 */
package com.pridarix.babience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.messaging.RemoteMessage;
import com.pridarix.fcm.FirebaseMessagingService;
import com.pridarix.mimeria.util.AppChecker;
import com.pridarix.mimeria.util.MarketVersionCheckerThread;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest extends AppTestBase {

    /**
     * Only the message texts, in logging order, for tags such as CPLogger and GoogleAnalytics.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** A new push token is stored as uuid; the next start sends it and registers nothing. */
    @Test
    public void newTokenIsUsedAtNextStart() throws Exception {
        // The service is created through Robolectric so onNewToken runs with a real context and
        // can store the token before the launch reads it.
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-42");
        String url = lastUrl(launch());
        assertTrue(url, url.contains("/app/intro.jsp?uuid=token-42&"));
        // 300 ms gives a registration thread, had one started, time to reach the server before its
        // list is checked.
        Thread.sleep(300);
        assertTrue(server.registrations.isEmpty());
    }

    /**
     * Title and message are URL-encoded as EUC-KR, the form the service expects; the assertions
     * compare against the decoded text.
     */
    static RemoteMessage push(String title, String message, String image) throws Exception {
        Bundle data = new Bundle();
        data.putString("from", "shop");
        data.putString("title", URLEncoder.encode(title, "EUC-KR"));
        data.putString("message", URLEncoder.encode(message, "EUC-KR"));
        data.putString("link_url", "/m/event.jsp?no=3");
        if (image != null) {
            data.putString("image", image);
        }
        return new RemoteMessage(data);
    }

    /** A push message posts a notification that opens MainActivity with its link. */
    @Test
    public void pushMessagePostsNotification() throws Exception {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first message's notification is posted under this id.
        int id = FirebaseMessagingService.kNOTIFICATION_ID;
        service.onMessageReceived(push("봄 세일", "오늘만 특가 상품을 만나보세요, 지금 바로 확인!", null));

        Notification notification = shadowOf(manager).getNotification(id);
        // The channel id is the app's name.
        assertEquals("베비언스", notification.getChannelId());
        assertEquals("봄 세일", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘만 특가 상품을 만나보세요, 지금 바로 확인!", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/m/event.jsp?no=3", open.getStringExtra("gcmData"));

        // An empty title falls back to the app's name. This message also carries an image URL.
        service.onMessageReceived(push("", "새 상품", "http://dev.shop.example/none.jpg"));
        // Each message takes the next id, so the second one is found at id + 1.
        Notification second = shadowOf(manager).getNotification(id + 1);
        assertEquals("베비언스", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("새 상품", second.extras.getString(Notification.EXTRA_TEXT));

        service.onMessageReceived(push("봄 세일", "k", null));
        // After the third message, still only two notifications are showing.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    /** The manifest's package receiver takes added and removed packages and logs them. */
    @Test
    public void packageEventsAreLogged() throws Exception {
        // Robolectric registers manifest receivers without their data filter, so deliver as the system resolves them.
        for (Intent event : List.of(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")))) {
            // Resolving through the package manager applies the manifest's filter as the system
            // would, so each action must match exactly one receiver.
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(event, 0);
            assertEquals(1, receivers.size());
            ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getConstructor().newInstance()).onReceive(app, event);
        }
        List<String> logs = logs("CPLogger");
        assertTrue(logs.contains("[devuser] Package ADDED : com.example.game"));
        assertTrue(logs.contains("[devuser] Package REMOVED : com.example.old"));
    }

    /** Without a referrer the flag stays N; with one, the next start sends its screen views once. */
    @Test
    public void installReferrerIsReportedOnce() {
        android.content.SharedPreferences flags = app.getSharedPreferences("gaDataCheckPref", Context.MODE_PRIVATE);
        // Idling runs the Application's referrer lookup. With no referrer set, the flag stays at
        // its default N.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", flags.getString("InstallReferrer", "N"));

        // The referrer is URL-encoded once: %3D is '=' and %26 is '&', giving
        // gclid=G7&utm_source=news&utm_medium=mail&utm_campaign=spring.
        InstallReferrerClient.setReferrerForTest("gclid%3DG7%26utm_source%3Dnews%26utm_medium%3Dmail%26utm_campaign%3Dspring");
        try {
            // Calling onCreate again reruns the Application's start-up, this time with a referrer
            // available.
            app.onCreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Y", flags.getString("InstallReferrer", "N"));
            // The screen views go out from a background worker, so the test waits for both.
            waitFor(() -> logs("GoogleAnalytics").size() == 2);
        } finally {
            // Reset in finally so later tests see no referrer even when an assertion fails.
            InstallReferrerClient.setReferrerForTest(null);
        }
        List<String> hits = logs("GoogleAnalytics");
        assertEquals(2, hits.size());
        for (String hit : hits) {
            assertTrue(hit, hit.contains("&dl=http://www.shop.example/PlayInstallReferrer,") && hit.contains("&t=pageview"));
        }
        assertTrue(hits.stream().anyMatch(hit -> hit.contains("&gclid=G7")));
        // The utm fields travel as the analytics campaign fields: source in cs, medium in cm and
        // name in cn. The click id goes on the other hit.
        assertTrue(hits.stream().anyMatch(hit -> hit.contains("&cs=news") && hit.contains("&cm=mail") && hit.contains("&cn=spring")));
    }

    /**
     * Serves page as the store page, runs one update check and returns the latest dialog, which is
     * null while none has been shown in this test.
     */
    AlertDialog checkMarket(MainActivity activity, String page) throws Exception {
        MarketVersionCheckerThread.MARKET_URL = serve(page.getBytes("utf-8")) + "/details?id=";
        // Clearing logs first makes the wait below end on this check's own log line or toast, not
        // on an earlier one.
        ShadowLog.clear();
        new AppChecker(activity).checkAppUpdate("com.pridarix.babience");
        waitFor(() -> !logs("CPLogger").isEmpty() || ShadowToast.getLatestToast() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A higher market version offers the market; an equal one nothing; a page without one toasts. */
    @Test
    public void marketVersionCheck() throws Exception {
        MainActivity activity = launch();
        assertNull(checkMarket(activity, "<div itemprop=\"softwareVersion\"> 1.0 </div>"));
        // The checker requests the page path with the package name appended.
        assertEquals("/details?id=com.pridarix.babience", served.get(0));
        // A lower store version (0.9.9 against 1.0) offers nothing either.
        assertNull(checkMarket(activity, "<div itemprop=\"softwareVersion\"> 0.9.9 </div>"));

        checkMarket(activity, "<div itemprop=\"softwareVersion\"> 1.1 </div>");
        // The positive button of the offer opens the store entry for the app.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.pridarix.babience", started(activity).getDataString());

        checkMarket(activity, "<html>no version</html>");
        // With no version in the page the checker answers with what=1, and its text is shown as a
        // toast.
        assertEquals("마켓 페이지에서 버전 정보를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }
}
