package uz.starforge.shell;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** The start: registers the plugin and loads the address open() parked before a recreate. */
public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerPlugin(ShellPlugin.class);
        String pending = ShellConfig.takePending(this);
        // read when super.onCreate builds the bridge
        config = ShellConfig.config(this);
        super.onCreate(savedInstanceState);
        if (pending != null) {
            bridge.getWebView().loadUrl(pending);
        }
    }
}
