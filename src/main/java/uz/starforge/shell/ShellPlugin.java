package uz.starforge.shell;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.webkit.WebViewCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * StarforgeShell, the Android half.
 *
 *   - info: the app's version, build, device and WebView details, and whether
 *           push and notifications are available.
 *   - open: a centre's https address. A host the bridge does not cover yet gets
 *           the activity recreated once, with the address parked in the prefs;
 *           otherwise the address is loaded in the WebView.
 *   - print: prints the live page.
 *
 * shouldOverrideLoad keeps the bridge host and the centre's hosts inside the
 * WebView and sends other http(s) links outside.
 */
@CapacitorPlugin(name = "StarforgeShell")
public class ShellPlugin extends Plugin {

    /**
     * Hosts the activity has already been recreated for. Each host is tried once,
     * so a page that keeps offering it cannot drop the phone into a loop.
     */
    private static final Set<String> RESTARTED_FOR = new HashSet<>();

    /** seeded from the clock so ids are less likely to repeat between process lives */
    private static final AtomicInteger NOTICE_IDS =
            new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    @Override
    public void load() {
        Channels.ensure(getContext());
    }

    /**
     * The bridge host and the centre's own hosts stay in the WebView. Every other
     * http(s) link goes to whatever the phone opens it with.
     */
    @Override
    public Boolean shouldOverrideLoad(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Returning null leaves the decision to Capacitor. false keeps the load in the WebView,
        // and true means it was handled here.
        if (host == null || (!"https".equals(scheme) && !"http".equals(scheme))) {
            return null; // not a web link, leave Capacitor to it
        }
        // Hosts are compared without case because a link may write the host in any case.
        if (host.equalsIgnoreCase(getBridge().getHost())) {
            return false;
        }
        if (ShellConfig.isCentreHost(getContext(), host)) {
            return false;
        }
        openOutside(uri);
        return true;
    }

    @PluginMethod
    public void info(PluginCall call) {
        Context context = getContext();
        JSObject result = new JSObject();
        result.put("platform", "android");
        result.put("appId", context.getPackageName());
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result.put("version", packageInfo.versionName);
            // getLongVersionCode includes versionCodeMajor in the upper 32 bits. A major of 0 and
            // a code of 42 give 42.
            result.put("build", PackageInfoCompat.getLongVersionCode(packageInfo));
        } catch (PackageManager.NameNotFoundException ignored) {
            // our own package should always be found, but the fields still get values
            result.put("version", "");
            result.put("build", 0);
        }
        // getIdentifier returns 0 when no google_app_id string resource is packaged, so pushReady
        // only reports that the resource exists.
        result.put(
                "pushReady",
                context.getResources().getIdentifier("google_app_id", "string", context.getPackageName())
                        != 0);
        result.put("notificationsOn", NotificationManagerCompat.from(context).areNotificationsEnabled());
        result.put("os", Build.VERSION.RELEASE);
        result.put("sdk", Build.VERSION.SDK_INT);
        // trim drops the joining space when MANUFACTURER or MODEL is empty.
        result.put("model", (Build.MANUFACTURER + " " + Build.MODEL).trim());
        PackageInfo webView = WebViewCompat.getCurrentWebViewPackage(context);
        result.put("webView", webView != null ? webView.versionName : "");
        call.resolve(result);
    }

    @PluginMethod
    public void open(PluginCall call) {
        final String url = call.getString("url");
        Uri target = url == null ? null : Uri.parse(url);
        // Only https is accepted here, although shouldOverrideLoad also keeps http links to centre
        // hosts in the WebView.
        if (target == null
                || !"https".equals(target.getScheme())
                || target.getHost() == null) {
            call.reject("A centre's address starts with https://", "bad_url");
            return;
        }
        // Lowercased so hosts differing only in case share one entry in RESTARTED_FOR.
        String host = target.getHost().toLowerCase(Locale.ROOT);
        JSObject result = new JSObject();
        // RESTARTED_FOR is static, so it outlives the activity recreated below and is only cleared
        // with the process. After one restart for a host, later opens of that host load in place
        // even if the bridge still does not cover it.
        if (!ShellBridge.covers(getBridge(), host) && !RESTARTED_FOR.contains(host)) {
            RESTARTED_FOR.add(host);
            ShellConfig.prefs(getContext())
                    .edit()
                    .putString("sf.pending", url)
                    .commit();
            result.put("restarting", true);
            call.resolve(result);
            // the call is answered before the activity is recreated
            getBridge().executeOnMainThread(() -> getActivity().recreate());
            return;
        }
        // covered already, or restarted for once: load it in place
        result.put("restarting", false);
        call.resolve(result);
        // The WebView may only be touched on the main thread, so loadUrl is posted there. The call
        // is already resolved by then.
        getBridge()
                .executeOnMainThread(() -> getBridge().getWebView().loadUrl(url));
    }

    /**
     * The PrintDocumentAdapter renders the live WebView, so the printed document is
     * the page itself.
     */
    @PluginMethod
    public void print(PluginCall call) {
        final String title = call.getString("title", "StarForge");
        getBridge()
                .executeOnMainThread(
                        () -> {
                            // The print job is handed to the system and the call resolves at once,
                            // before anything is printed.
                            PrintManager manager =
                                    (PrintManager)
                                            getActivity().getSystemService(Context.PRINT_SERVICE);
                            if (manager == null) {
                                call.reject("Printing is not available on this phone", "unavailable");
                                return;
                            }
                            manager.print(
                                    title,
                                    getBridge().getWebView().createPrintDocumentAdapter(title),
                                    new PrintAttributes.Builder().build());
                            call.resolve();
                        });
    }

    /**
     * Posts a notification right away on the channel for its kind, if notifications
     * are enabled for the app.
     */
    @PluginMethod
    public void showNotification(PluginCall call) {
        Context context = getContext();
        String kind = Channels.kindOf(call.getString("kind", "message"));
        String title = call.getString("title", "StarForge");
        String body = call.getString("body", "");

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            call.reject("Notifications are off for this app", "disabled");
            return;
        }
        Channels.ensure(context);

        // Tapping the notification opens the app.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // All taps share request code 0 and the same launch intent, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent. FLAG_IMMUTABLE is required when targeting API 31 and up. With no
        // launch intent the notification simply has no tap action.
        PendingIntent tap =
                launch == null
                        ? null
                        : PendingIntent.getActivity(
                                context,
                                0,
                                launch,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, Channels.channelFor(kind))
                        .setSmallIcon(R.drawable.ic_stat_starforge)
                        .setColor(ContextCompat.getColor(context, R.color.sf_clay))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setAutoCancel(true)
                        .setContentIntent(tap);
        try {
            // a fresh id each time, so earlier notifications are not replaced
            manager.notify(NOTICE_IDS.incrementAndGet(), builder.build());
            call.resolve();
        } catch (SecurityException permissionRevoked) {
            // the system can still refuse the post after the check above
            call.reject("Notifications are not allowed", "denied");
        }
    }

    /**
     * Opens the app's notification settings, or its details page for anything else.
     */
    @PluginMethod
    public void openSettings(PluginCall call) {
        Context context = getContext();
        String target = call.getString("what", "notifications");
        Intent intent =
                "notifications".equals(target)
                        ? new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                        : new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the start work whether or not getContext is an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            call.resolve();
        } catch (ActivityNotFoundException noSettings) {
            call.reject("Settings could not be opened", "unavailable");
        }
    }

    /**
     * Sets the window and WebView background colour.
     */
    @PluginMethod
    public void setTheme(PluginCall call) {
        final String hex = call.getString("background", "");
        getBridge()
                .executeOnMainThread(
                        () -> {
                            try {
                                // parseColor takes #RRGGBB, #AARRGGBB or a colour name. The
                                // default empty string throws StringIndexOutOfBoundsException, so
                                // a missing background is logged and the call still resolves.
                                int colour = Color.parseColor(hex);
                                getActivity().getWindow().getDecorView().setBackgroundColor(colour);
                                getBridge().getWebView().setBackgroundColor(colour);
                            } catch (IllegalArgumentException | StringIndexOutOfBoundsException notAColour) {
                                // a colour Android will not parse is logged, not rejected
                                Logger.debug("StarforgeShell", "Not a colour: " + hex);
                            }
                            call.resolve();
                        });
    }

    /**
     * Keeps the app out of the recents screenshot on API 33 and up.
     */
    @PluginMethod
    public void setPrivacy(PluginCall call) {
        // Boolean.TRUE.equals turns a null from getBoolean into false.
        final boolean hidden = Boolean.TRUE.equals(call.getBoolean("hidden", false));
        getBridge()
                .executeOnMainThread(
                        () -> {
                            // setRecentsScreenshotEnabled exists from API 33. On older phones
                            // nothing changes, but the call still resolves.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getActivity().setRecentsScreenshotEnabled(!hidden);
                            }
                            call.resolve();
                        });
    }

    /** A link outside the centre's hosts opens where the phone normally opens it. */
    private void openOutside(Uri url) {
        try {
            // NEW_TASK lets the start work whether or not getContext is an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException noBrowser) {
            // nothing can open the link: log it rather than crash
            Logger.warn("StarforgeShell", "Nothing on this phone opens " + url.getScheme() + " links");
        }
    }
}
