// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import android.util.Log;

public final class Logger {

    public static void debug(String tag, String message) {
        // Always logs, unlike Capacitor, whose config can turn logging off.
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
