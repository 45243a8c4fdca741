// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Holds just the bridge; context and activity both come from it.
 */
public class Plugin {

    Bridge bridge;

    public void load() {}

    public Boolean shouldOverrideLoad(Uri url) {
        return null;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }
}
