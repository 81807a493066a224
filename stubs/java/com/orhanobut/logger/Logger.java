// Stand-in for the Logger library (com.orhanobut.logger 1.x): Logger, formatted log lines over
// android.util.Log, silent when the level is NONE.
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {

    private static Settings settings = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        settings = new Settings();
        settings.tag = tag;
        return settings;
    }

    public static void d(String message, Object... args) {
        if (settings.logLevel != LogLevel.NONE) {
            Log.d(settings.tag, format(message, args));
        }
    }

    public static void e(String message, Object... args) {
        if (settings.logLevel != LogLevel.NONE) {
            Log.e(settings.tag, format(message, args));
        }
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
