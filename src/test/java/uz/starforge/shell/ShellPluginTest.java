/*
 * Drives MainActivity as Robolectric starts it, then calls StarforgeShell methods through the
 * bridge with the JSON options a page would send, and checks each answer and its effects on the
 * WebView, notification manager, started activities, window and log. start() builds a fresh
 * activity before every test. call() runs a method and then drains the main looper, while send()
 * leaves posted work queued so that two calls can meet one pending recreate. Two shadows record
 * what reaches the print manager and the recents-screenshot switch so that it can be read back.
 */
package uz.starforge.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The app as Android starts it, called through its bridge as a page calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShellPluginTest.PrintRecorder.class, ShellPluginTest.PrivacyRecorder.class})
public class ShellPluginTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so MainActivity.onCreate
        // has built the bridge and loaded its first page before each test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startLoadsTheAppPageAndMakesTheChannels() {
        assertEquals("https://localhost/", shadowOf(webView()).getLastLoadedUrl());
        NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
        assertEquals("Messages", manager.getNotificationChannel("sf.message").getName());
        assertEquals("Reminders", manager.getNotificationChannel("sf.reminder").getName());
    }

    @Test
    public void infoAnswersFromTheManifestAndThePhone() {
        // optString gives "" and optLong 0 for a missing key, so a missing field fails as a
        // mismatch rather than as an exception.
        JSObject info = call("info", "{}").getResult();
        assertEquals("android", info.optString("platform"));
        assertEquals("uz.starforge.shell", info.optString("appId"));
        assertEquals("1.0", info.optString("version"));
        assertEquals(1, info.optLong("build"));
    }

    @Test
    public void openRestartsOnceForANewCentreThenLoadsItCovered() {
        // An http address is expected to be refused with code bad_url.
        assertEquals("bad_url", call("open", "{\"url\":\"http://centre.example/a\"}").getError().optString("code"));
        // send() does not drain the main looper, so the recreate asked for here has not run when
        // the second call arrives.
        PluginCall restart = send("open", "{\"url\":\"https://centre.example/a\"}");
        // a second call before the recreate does not restart again
        PluginCall again = send("open", "{\"url\":\"https://centre.example/a\"}");
        // Draining runs both answers and the recreate; MainActivity.onCreate then takes the parked
        // address, adds centre.example to the centres and builds a bridge whose allowNavigation
        // holds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restart.getResult().optBoolean("restarting"));
        assertFalse(again.getResult().optBoolean("restarting"));

        assertEquals("https://centre.example/a", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(ShellBridge.covers(controller.get().getBridge(), "centre.example"));
        assertFalse(followLink("https://centre.example/b"));
        // Centres are stored lower case, so Centre.example counts as the same centre and no
        // restart is expected; the URL is loaded with its case kept.
        assertFalse(call("open", "{\"url\":\"https://Centre.example/c\"}").getResult().optBoolean("restarting"));
        assertEquals("https://Centre.example/c", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void printHandsThePageToThePrintManager() {
        // PrintRecorder catches the job name, which is expected to be the title option.
        assertNotNull(call("print", "{\"title\":\"Invoice\"}").getResult());
        assertEquals("Invoice", PrintRecorder.title);
    }

    @Test
    public void showNotificationPostsOnItsKindsChannelUnlessOff() {
        call("showNotification", "{\"kind\":\"reminder\",\"title\":\"Lesson\",\"body\":\"At five\"}");
        NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
        // The manager holds nothing before this call, so get(0) is the reminder.
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("sf.reminder", reminder.getChannelId());
        assertEquals("Lesson", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("At five", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_starforge, reminder.getSmallIcon().getResId());
        assertEquals(controller.get().getColor(R.color.sf_clay), reminder.color);
        // getSavedIntent reads the intent wrapped in the PendingIntent, which should open
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Channels.kindOf maps anything but reminder to message, so an unknown kind lands on
        // sf.message.
        call("showNotification", "{\"kind\":\"party\"}");
        assertTrue(shadowOf(manager).getAllNotifications().stream()
                .anyMatch(posted -> posted.getChannelId().equals("sf.message")));
        // With notifications switched off, the call is expected to reject with code disabled
        // instead of posting.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals("disabled", call("showNotification", "{}").getError().optString("code"));
    }

    @Test
    public void openSettingsOpensNotificationsOrTheDetailsPage() {
        // With no what option the notification settings of this package are expected; what=app
        // asks for the app details page, addressed by a package: URI.
        call("openSettings", "{}");
        Intent notifications = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("uz.starforge.shell", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        call("openSettings", "{\"what\":\"app\"}");
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:uz.starforge.shell", details.getDataString());
    }

    @Test
    public void setThemeColoursWindowAndPageAndLogsANonColour() {
        call("setTheme", "{\"background\":\"#112233\"}");
        // #112233 has no alpha part, so it parses as opaque, 0xFF112233; both the WebView and the
        // window background should carry it.
        assertEquals(0xFF112233, shadowOf(webView()).getBackgroundColor());
        ColorDrawable window = (ColorDrawable) controller.get().getWindow().getDecorView().getBackground();
        assertEquals(0xFF112233, window.getColor());

        // A string that is not a colour still resolves; only a warning is logged under the
        // plugin's tag.
        assertNotNull(call("setTheme", "{\"background\":\"clay\"}").getResult());
        assertTrue(ShadowLog.getLogsForTag("StarforgeShell").stream()
                .anyMatch(log -> log.msg.equals("Not a colour: clay")));
    }

    @Test
    public void setPrivacyHidesTheAppFromRecents() {
        // Shadow.extract returns the PrivacyRecorder attached to this activity, so its screenshots
        // field shows what setPrivacy passed.
        PrivacyRecorder activity = Shadow.extract(controller.get());
        call("setPrivacy", "{\"hidden\":true}");
        // hidden=true should turn recents screenshots off; null would mean the method was never
        // reached.
        assertEquals(Boolean.FALSE, activity.screenshots);
    }

    @Test
    public void linksStayInsideForTheBridgeHostAndOpenOutsideOtherwise() {
        // Host comparison ignores case, and both links return false without starting any activity,
        // so the next started activity is null.
        assertFalse(followLink("https://LOCALHOST/page"));
        assertFalse(followLink("mailto:desk@centre.example"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // true means the link was handled outside the WebView, here by an ACTION_VIEW intent for
        // it.
        assertTrue(followLink("https://elsewhere.example/"));
        Intent outside = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/", outside.getDataString());
    }

    /** Calls as a page does, without running what the call posts to the main thread. */
    private PluginCall send(String method, String options) {
        try {
            PluginCall call = new PluginCall(new JSObject(options));
            controller.get().getBridge().callPluginMethod("StarforgeShell", method, call);
            return call;
        } catch (JSONException e) {
            // Bad JSON in a test's own options surfaces as a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private PluginCall call(String method, String options) {
        PluginCall call = send(method, options);
        // Answers posted through executeOnMainThread only reach the call once the main looper runs
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    private WebView webView() {
        return controller.get().getBridge().getWebView();
    }

    private boolean followLink(String url) {
        // Goes through the WebViewClient the bridge installed; true means the WebView will not
        // load the URL itself.
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    /** Robolectric has no print service. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        static String title;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Static, since the shadow belongs to the PrintManager and not the test; it holds the
            // last job name.
            title = printJobName;
            return null;
        }
    }

    /** Keeps the last setRecentsScreenshotEnabled. */
    @Implements(Activity.class)
    public static class PrivacyRecorder extends ShadowActivity {
        /**
         * Null until setRecentsScreenshotEnabled is called, so that no call can be told apart from
         * false.
         */
        Boolean screenshots;

        /**
         * Applies only from API 33, where Activity has this method.
         */
        @Implementation(minSdk = 33)
        protected void setRecentsScreenshotEnabled(boolean enabled) {
            screenshots = enabled;
        }
    }
}
