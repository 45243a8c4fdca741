/*
 * Starts MainActivity under Robolectric, sends one call to the StarforgeShell plugin through its
 * bridge, runs what the call posted to the main looper, and prints whichever answer the call got.
 */
package uz.starforge.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: calls StarforgeShell's -Dmethod with -Doptions as a page does, and prints the answer. */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String method = System.getProperty("method", "info");
        // Options must be a JSON object, or JSONException fails the run; with no -Doptions an
        // empty one is sent.
        PluginCall call = new PluginCall(new JSObject(System.getProperty("options", "{}")));
        activity.getBridge().callPluginMethod("StarforgeShell", method, call);
        // Without this, an answer posted through executeOnMainThread would not be in the call yet,
        // and "resolved: null" would print.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call.getError() != null
                ? "rejected: " + call.getError()
                : "resolved: " + call.getResult());
    }
}
