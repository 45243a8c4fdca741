package uz.starforge.shell;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** One notification channel a kind of notice: "message", the default, and "reminder". */
final class Channels {

    private static final int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    private Channels() {}

    /** An unknown or missing kind is posted as a message. */
    static String kindOf(String kind) {
        return "reminder".equals(kind) ? "reminder" : "message";
    }

    static String channelFor(String kind) {
        return "sf." + kind;
    }

    /** Channels exist from API 26; making one again is harmless. */
    static void ensure(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(channelFor("message"), "Messages", IMPORTANCE));
        manager.createNotificationChannel(new NotificationChannel(channelFor("reminder"), "Reminders", IMPORTANCE));
    }
}
