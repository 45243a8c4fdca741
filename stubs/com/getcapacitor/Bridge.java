// Stand-in for Capacitor's Android runtime, with a plain host that makes the plugins, runs a
// page's calls and asks the plugins about links.
package com.getcapacitor;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    private final Activity activity;
    private final WebView webView;
    private final CapConfig config;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses, CapConfig config) {
        this.activity = activity;
        this.webView = new WebView(activity);
        this.config = config;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugin.load();
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        for (Plugin plugin : plugins.values()) {
                            Boolean decided = plugin.shouldOverrideLoad(Uri.parse(url));
                            if (decided != null) {
                                return decided;
                            }
                        }
                        // With no plugin deciding, the link stays in the WebView; Capacitor would
                        // open a link outside its host and allowNavigation in another app.
                        return false;
                    }
                });
        webView.loadUrl("https://" + getHost() + "/");
    }

    /** Runs the @PluginMethod methodName of the plugin named pluginName, as a page's call does. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (method.isAnnotationPresent(PluginMethod.class)) {
                // Runs at once on the caller's thread; Capacitor runs plugin methods on its own
                // background thread.
                method.invoke(plugin, call);
                return;
            }
        } catch (NoSuchMethodException notThere) {
            // rejected below
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        call.reject(pluginName + "." + methodName + " is not implemented", "UNIMPLEMENTED");
    }

    /** The app's own host. */
    public String getHost() {
        // Fixed here; Capacitor takes the host from its config.
        return "localhost";
    }

    public WebView getWebView() {
        return webView;
    }

    public CapConfig getConfig() {
        return config;
    }

    public Activity getActivity() {
        return activity;
    }

    public void executeOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
