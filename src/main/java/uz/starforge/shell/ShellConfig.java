package uz.starforge.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.getcapacitor.CapConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The app's prefs: the centres' hosts, lower case, and the address open() parks. */
final class ShellConfig {

    private ShellConfig() {}

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("starforge", Context.MODE_PRIVATE);
    }

    static boolean isCentreHost(Context context, String host) {
        return centres(context).contains(host.toLowerCase(Locale.ROOT));
    }

    /** Takes the parked address, making its host a centre's; null when none is parked. */
    static String takePending(Context context) {
        String url = prefs(context).getString("sf.pending", null);
        if (url != null) {
            // getStringSet's own set must not be changed
            Set<String> centres = new HashSet<>(centres(context));
            centres.add(Uri.parse(url).getHost().toLowerCase(Locale.ROOT));
            prefs(context).edit().remove("sf.pending").putStringSet("sf.centres", centres).commit();
        }
        return url;
    }

    /** The bridge is built to cover the centres' hosts. */
    static CapConfig config(Context context) {
        return new CapConfig.Builder(context)
                .setAllowNavigation(centres(context).toArray(new String[0]))
                .create();
    }

    private static Set<String> centres(Context context) {
        return prefs(context).getStringSet("sf.centres", Collections.emptySet());
    }
}
