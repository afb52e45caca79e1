/*
 * Thin wrapper over Android log levels; every call ends in log, which does nothing unless the app
 * config has debug on and otherwise forwards to the configured log sink.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import app.core.App2;

public class Logger {
    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable t) {
        if (!App2.getInstance().getConfig().isDebug()) {
            return;
        }
        if (t != null) {
            // The stack trace follows the message on a new line.
            msg += '\n' + Log.getStackTraceString(t);
        }
        // For example, "Http" becomes "P2P.Http", and a null or empty tag becomes "P2P".
        tag = TextUtils.isEmpty(tag) ? "P2P" : "P2P." + tag;
        App2.getInstance().getConfig().getLogSink().write(level, tag, msg);
    }
}
