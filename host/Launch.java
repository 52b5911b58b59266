// The start: launches the app in its host, Robolectric, as Android's launcher would (the manifest's
// Application, then the launcher activity), on a device with an ANDROID_ID and a signing
// certificate, with the stand-in shop server up; lets the intro and advertising-id delays pass and
// prints what the app did. Run: mvn -q test-compile exec:exec (README).

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridarix.babience.MainActivity;
import com.pridarix.babience.R;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import shop.ShopServer;

/**
 * JUnit test class, so Robolectric's runner sets up the app's manifest, resources and Android
 * classes; main below starts it from the command line.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // runClasses prints nothing itself, so failures are printed as traces below.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when the test passed, so a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The app's Log calls go to standard output alongside the lines printed below.
        ShadowLog.stream = System.out;
        // The latest version the server reports comes from the shop.latest property and defaults
        // to 1.0.
        ShopServer server = ShopServer.start(System.getProperty("shop.latest", "1.0"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A UUID without dashes is 32 hex digits; the first 16 give an ID of the usual
            // ANDROID_ID length, new on each run.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            // One certificate is installed so the app's hash key code finds signatures[0].
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature("device signing certificate".getBytes())};

            // The launcher intent makes the start match a tap on the home-screen icon.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // Forty rounds of 100 ms: real sleeps let the app's background threads and the server
            // work, while the looper's clock moves 4 s in total, past the 3 s intro and the 2 s
            // advertising-id delay.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            WebView webView = activity.findViewById(R.id.myWebView);
            System.out.println("== WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("== intro visible: " + (activity.findViewById(R.id.intro).getVisibility() == android.view.View.VISIBLE));
            // Null when no dialog was ever shown, so the message is printed only for one still on
            // screen.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("== dialog: " + (message == null ? "" : message.getText()));
            }
            // The advertising-id cookie, if one was set during those 4 s.
            System.out.println("== cookies for .shop.example: " + CookieManager.getInstance().getCookie(".shop.example"));
            System.out.println("== shop server: version checks " + server.versionChecks + ", registrations " + server.registrations);
        } finally {
            // Stopped in finally, so the server goes away even when the launch throws.
            server.stop();
        }
    }
}
