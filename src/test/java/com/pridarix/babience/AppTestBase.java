/*
 * Base for tests that drive the app under Robolectric. Before each test it clears logs, gives the
 * device a fixed ANDROID_ID and one signing certificate, and starts the shop server at version
 * 1.0; after each test it stops that server and any page server. The helpers reach the parts a
 * test checks: launch builds MainActivity and waits for its start-up network work, webView, client
 * and lastUrl read the WebView's shadow, and started reads the next launched intent. waitFor lets
 * background threads and the main looper make progress.
 */
package com.pridarix.babience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import shop.ShopServer;

/** A device with an ANDROID_ID and a signing certificate, and the shop's stand-in server up. */
public abstract class AppTestBase {
    /**
     * Sixteen hex digits; expected start URLs and registrations repeat this value.
     */
    static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /**
     * MainActivityTest hashes these bytes to predict the hashKey parameter.
     */
    static final byte[] CERTIFICATE = "test signing certificate".getBytes();
    /**
     * The prefix of the app's pages; expected URLs are built from it.
     */
    static final String DOMAIN = "http://dev.shop.example/m";

    protected Application app;
    protected ShopServer server;
    /** Paths requested from the page that {@link #serve} serves. */
    protected final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private HttpServer pageServer;

    @Before
    public void setUpDevice() throws Exception {
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        // The ID and certificate are set before any launch, since the start URL and hash key read
        // them.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(CERTIFICATE)};
        // Version 1.0 matches the app's own, so by default no update dialog appears.
        server = ShopServer.start("1.0");
    }

    @After
    public void stopServer() {
        server.stop();
        if (pageServer != null) {
            pageServer.stop(0);
        }
    }

    /** Serves body at any path on a port of this machine, in place of an earlier page; returns the server's address. */
    protected String serve(byte[] body) throws IOException {
        // At most one page server runs; a new body replaces the earlier server.
        if (pageServer != null) {
            pageServer.stop(0);
        }
        // Port 0 lets the system pick a free port on the loopback address.
        pageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pageServer.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().toString());
            // The exact length is declared, so the client reads precisely body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pageServer.start();
        return "http://127.0.0.1:" + pageServer.getAddress().getPort();
    }

    protected MainActivity launch(Intent intent) {
        ShadowLog.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // until the update check has answered and any registration has been sent
        waitFor(() -> logged("체크") && (!logged("PUSH-KEY-VALUES") || logged("postRequest")));
        return activity;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("CPLogger").stream().anyMatch(log -> log.msg.contains(text));
    }

    protected MainActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.myWebView);
    }

    protected static WebViewClient client(MainActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    protected static String lastUrl(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    protected static AlertDialog clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main looper, such as a follow-up dialog or
        // a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads run and the main looper idle until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, about 5 s. If the condition never holds, the method simply
        // returns, and the caller's assertions report the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling delivers what background threads posted to the main looper, such as handler
            // messages, between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
