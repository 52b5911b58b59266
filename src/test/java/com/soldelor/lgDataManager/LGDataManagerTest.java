/*
 * Robolectric tests that drive the LGDataManager singleton through setup, event and screen hits,
 * global settings, permission flags, web cookies, DMP URLs and the resume and pause lifecycle.
 * Each test starts from freshSdk, and most then call init to build a Configuration and register a
 * callback that records into callbacks. Results are read from ShadowLog per service tag
 * ("GoogleAnalytics", "TreasureData", "Adobe"), from CookieManager, from the WebView shadow and
 * from callbacks. Hits run on TaskExecutor's executor, so a test calls drain before reading their
 * logs.
 */
package com.soldelor.lgDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.analytics.AnalyticsTracker;
import app.analytics.MobileSession;
import app.analytics.TaskExecutor;
import app.analytics.TreasureDataClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LGDataManagerTest {

    Application app;
    /**
     * JUnit makes a new instance per test, so this starts empty in each test; freshSdk does not
     * clear it, so a test that calls init twice clears it by hand.
     */
    final List<String> callbacks = new ArrayList<>();

    @Before
    public void freshSdk() {
        // Nulling the static instances makes the next shared() or getInstance() build a new
        // object, so no state carries over from another test or from the first half of the same
        // test.
        app = RuntimeEnvironment.getApplication();
        LGDataManager.instance = null;
        AnalyticsTracker.instance = null;
        AnalyticsTracker.tracker = null;
        TreasureDataClient.instance = null;
        MobileSession.instance = null;
        // Clearing here means index 0 of a tag's logs is the first line logged after the reset,
        // which includes lines logged during init.
        ShadowLog.clear();
    }

    /**
     * With allServices false only the GA id is set, which initSdkSetsUpServices shows leaves TD
     * and Adobe disabled.
     */
    LGDataManager init(boolean allServices) {
        Configuration configuration = new Configuration();
        configuration.setApp(app);
        configuration.setCtx(app);
        configuration.setGoogleAnalytics("UA-100-1");
        if (allServices) {
            configuration.setTreasureDataCDP("td-key", "shop_db", "app_events", "https://td.shop.example/");
            configuration.setAdobeDMP("adobe-app-1");
        }
        LGDataManager manager = LGDataManager.shared();
        manager.initSDK(configuration);
        // TD permission defaults to false (see permissionsAndFlags), yet the tests after init
        // expect TD hits, so this grant is what lets them through.
        manager.setPermission(true);
        manager.setCallBack(new LGDataManager.LGDataManagerCallBack() {
            @Override
            public void onSetWebConfig() {
                callbacks.add("webConfig");
            }

            @Override
            public void onDMPUrlGet(String url) {
                callbacks.add(url);
            }
        });
        return manager;
    }

    /** Runs what the SDK queued, and what those tasks queued in turn. */
    static void drain() throws Exception {
        // Each get() blocks until the empty task has run; three rounds give tasks queued by
        // earlier tasks, and the tasks those queue, a turn.
        for (int i = 0; i < 3; i++) {
            TaskExecutor.getInstance().executor.submit(() -> { }).get();
        }
    }

    static List<String> logs(String tag) {
        // Only message text is kept, in logged order, so tests can index or compare whole lines.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts) {
            // The failure message names both the full text and the missing part.
            assertTrue(text + " lacks " + part, text.contains(part));
        }
    }

    static Map<String, String> event(String category) {
        Map<String, String> event = new HashMap<>();
        // A null category leaves the key out; sendEventLogReachesServices shows such an event
        // produces no GA log.
        if (category != null) {
            event.put(EventKey.CATEGORY, category);
        }
        event.put(EventKey.ACTION, "add_cart");
        event.put(EventKey.LABEL, "diaper");
        event.put(EventKey.VALUE, "3");
        // Dimension 3 shows up as &cd3 in GA and as dimension3 in TD; metric "2" shows up in GA as
        // &cm2=2.0.
        event.put(Dimension.stringKey(3), "member");
        event.put(Metric.stringKey(2), "2");
        return event;
    }

    /** Each service with an id or key is set up and enabled; with only a GA id, only GA. */
    @Test
    public void initSdkSetsUpServices() {
        LGDataManager manager = init(true);
        assertTrue(manager.settings.gaEnabled && manager.settings.tdEnabled && manager.settings.adobeEnabled);
        assertEquals("UA-100-1", manager.getTracker().get("&tid"));
        // The endpoint passed to setTreasureDataCDP is what the TreasureData shared instance
        // reports.
        assertEquals("TreasureData{https://td.shop.example/}", TreasureData.sharedInstance().toString());
        assertTrue(MobileSession.getInstance().initialized);
        // Exactly one Adobe line is expected, naming the configured app id.
        assertEquals(List.of("configured adobe-app-1"), logs("Adobe"));

        freshSdk();
        manager = init(false);
        assertTrue(manager.settings.gaEnabled);
        assertFalse(manager.settings.tdEnabled || manager.settings.adobeEnabled);
    }

    /** An event reaches GA, Treasure Data (uploaded) and Adobe, each by flag and permission. */
    @Test
    public void sendEventLogReachesServices() throws Exception {
        LGDataManager manager = init(true);
        // Values put into these shared maps are expected on the TD and Adobe hits as
        // app_name=shop.
        TreasureDataClient.getInstance().commonData.put("app_name", "shop");
        MobileSession.getInstance().data.put("app_name", "shop");
        manager.sendEventLog(event("cart"));
        drain();
        assertEquals(1, logs("GoogleAnalytics").size());
        assertHas(logs("GoogleAnalytics").get(0), "&t=event", "&ec=cart", "&ea=add_cart", "&el=diaper", "&ev=3", "&cd3=member",
                "&cm2=2.0", "&tid=UA-100-1", "&cid=");
        assertEquals(1, logs("TreasureData").size());
        assertHas(logs("TreasureData").get(0), "shop_db.app_events", "app_event_category=cart", "dimension3=member", "app_name=shop");
        // Index 1 because index 0 is the "configured adobe-app-1" line logged during init.
        assertHas(logs("Adobe").get(1), "signal", "app_event_category=cart", "app_name=shop");

        ShadowLog.clear();
        // GA stays permitted; TD and DMP are revoked.
        manager.setPermission(false, BitFlag.TD | BitFlag.DMP);
        manager.sendEventLog(event(null));
        // The first send lacks a category, so GA gets nothing, and this one targets only TD and
        // DMP, both revoked, so all three logs stay empty.
        manager.sendEventLog(event("cart"), BitFlag.TD | BitFlag.DMP);
        drain();
        assertTrue(logs("GoogleAnalytics").isEmpty() && logs("TreasureData").isEmpty() && logs("Adobe").isEmpty());
    }

    static Map<Integer, String> screen(String location) {
        Map<Integer, String> screen = new HashMap<>();
        if (location != null) {
            screen.put(AttributeKey.Location.rawValue, location);
        }
        screen.put(AttributeKey.Title.rawValue, "Item");
        screen.put(Dimension.intKey(5), "sale");
        screen.put(Metric.intKey(4), "12");
        return screen;
    }

    /** A screen view with a location reaches GA, Treasure Data and Adobe; without one, GA gets none. */
    @Test
    public void sendScreenViewReachesServices() throws Exception {
        LGDataManager manager = init(true);
        // Without a location GA logs no pageview, while TD still records it with the title.
        manager.sendScreenView(screen(null));
        drain();
        assertTrue(logs("GoogleAnalytics").isEmpty());
        assertHas(logs("TreasureData").get(0), "app_page_title=Item", "app_hit_type=pageview");

        ShadowLog.clear();
        manager.sendScreenView(screen("https://www.shop.example/m/item.jsp"));
        drain();
        assertHas(logs("GoogleAnalytics").get(0), "&t=pageview", "&dl=https://www.shop.example/m/item.jsp", "&dt=Item", "&cd5=sale", "&cm4=12");
        assertHas(logs("TreasureData").get(0), "app_document_url=https://www.shop.example/m/item.jsp", "dimension5=sale", "metric4=12",
                "app_hit_type=pageview");
        assertHas(logs("Adobe").get(0), "signal", "app_document_url=https://www.shop.example/m/item.jsp", "app_hit_type=pageview");
    }

    /** Global dimensions, metrics, screen config and user id ride on later hits of every service. */
    @Test
    public void globalSettingsRideOnLaterHits() throws Exception {
        LGDataManager manager = init(true);
        manager.setGlobalCustomDimension(new HashMap<>(Map.of(7, "vip")));
        manager.setGlobalCustomMetric(new HashMap<>(Map.of(4, 9)));
        manager.setGlobalScreenConfig(new HashMap<>(Map.of(AttributeKey.Location, "https://www.shop.example/m/home", AttributeKey.Title, "Home")));
        manager.setUserId("shopper7");
        // The hit carries no location or title, so &dl and &dt below can only come from the global
        // screen config.
        manager.sendScreenView(new HashMap<>(Map.of(Dimension.intKey(1), "a")));
        drain();
        assertHas(logs("GoogleAnalytics").get(0), "&t=pageview", "&cd7=vip", "&cm4=9", "&dl=https://www.shop.example/m/home", "&dt=Home", "&uid=shopper7");
        for (Map<String, ?> data : List.of(TreasureDataClient.getInstance().commonData, MobileSession.getInstance().data)) {
            // Both shared maps hold exactly the five global entries, with the metric as the string
            // "9"; the hit's own dimension 1 does not enter them.
            assertEquals(Map.of("dimension7", "vip", "metric4", "9", "app_document_url", "https://www.shop.example/m/home",
                    "app_page_title", "Home", "uid", "shopper7"), data);
        }
    }

    /** Permissions are set per flag and read DMP first; enableFlags only switches on. */
    @Test
    public void permissionsAndFlags() {
        // No init here, so these are the defaults: GA and DMP allowed, TD not.
        LGDataManager manager = LGDataManager.shared();
        assertTrue(manager.getPermission(BitFlag.GA) && manager.getPermission(BitFlag.DMP));
        assertFalse(manager.getPermission(BitFlag.TD));
        manager.setPermission(false, BitFlag.GA | BitFlag.DMP);
        manager.setPermission(true, BitFlag.TD);
        // A mask is not read as all-of: ALL is false with DMP denied, while TD|GA is true though
        // GA is denied, and 0 is false.
        assertFalse(manager.getPermission(BitFlag.ALL));
        assertTrue(manager.getPermission(BitFlag.TD | BitFlag.GA));
        assertFalse(manager.getPermission(0));

        // The DMP flag maps to adobeEnabled; enableFlags(0) turns nothing off, and TD, not named,
        // stays off.
        manager.enableFlags(BitFlag.GA | BitFlag.DMP);
        manager.enableFlags(0);
        assertTrue(manager.settings.gaEnabled && manager.settings.adobeEnabled);
        assertFalse(manager.settings.tdEnabled);
    }

    /** The web config sets the GA client id cookie, and with TD the uuid and advertising id cookies. */
    @Test
    public void webConfigSetsCookies() throws Exception {
        String url = "https://www.shop.example";
        LGDataManager manager = init(false);
        manager.setWebConfig(url, "_ga_app");
        // With GA only there is a single cookie, so the whole cookie string equals name=client id,
        // and the callback has fired without draining.
        assertEquals("_ga_app=" + manager.getTracker().get("&cid"), CookieManager.getInstance().getCookie(url));
        assertEquals(List.of("webConfig"), callbacks);

        freshSdk();
        callbacks.clear();
        manager = init(true);
        manager.setWebConfig(url, "_ga_app");
        // The TD cookies are checked only after queued work has run.
        drain();
        String cookies = CookieManager.getInstance().getCookie(url);
        assertHas(cookies, "_ga_app=" + manager.getTracker().get("&cid"), "td_uuid_cookie=" + manager.getUUID(),
                "td_maid_cookie=" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
        assertEquals(List.of("webConfig"), callbacks);
    }

    /** With DMP the URL carries the visitor info before it loads or reaches the callback; else it loads plain. */
    @Test
    public void dmpUrls() {
        // The WebView is placed in a started activity so its loads are recorded by the shadow.
        Activity activity = Robolectric.setupActivity(Activity.class);
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        String url = "https://www.shop.example/m/index.jsp";

        init(false).loadUrlWithDMP(url, webView);
        // Idling the main looper runs any load posted to it before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        freshSdk();
        LGDataManager manager = init(true);
        manager.loadUrlWithDMP(url, webView);
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // adobe_mc=MCMID%3D is the URL-encoded "MCMID="; the length check requires more than 20
        // characters after the base URL, so a value follows.
        assertTrue(loaded, loaded.startsWith(url + "?adobe_mc=MCMID%3D") && loaded.length() > url.length() + 20);
        manager.getUrlWithDMP(url);
        // The list holds only the loaded URL, so loadUrlWithDMP did not call onDMPUrlGet, and
        // getUrlWithDMP delivered the same URL that was loaded.
        assertEquals(List.of(loaded), callbacks);
    }

    /** Resume starts Adobe's lifecycle with the advertising id and TD's session; pause ends both and uploads. */
    @Test
    public void resumeAndPause() throws Exception {
        LGDataManager manager = init(true);
        manager.onResume();
        drain();
        assertEquals(List.of("startSession"), logs("TreasureData"));
        assertTrue(logs("Adobe").containsAll(List.of("advertisingIdentifier " + AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), "lifecycleStart")));

        ShadowLog.clear();
        // Queues one TD event so that pause has something to upload.
        TreasureData.sharedInstance().addEventWithCallback("shop_db", "app_events", new HashMap<>(Map.of("k", "v")), new TDCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorCode, Exception e) {
            }
        });
        manager.onPause();
        drain();
        assertEquals("endSession", logs("TreasureData").get(0));
        // The upload line follows endSession and names the endpoint, database, table and the
        // queued record.
        assertHas(logs("TreasureData").get(1), "upload to https://td.shop.example/ shop_db.app_events {k=v}");
        assertEquals(List.of("lifecyclePause"), logs("Adobe"));
    }
}
