/*
 * Stand-in for the mediasoup client library (io.github.crow_misia:libmediasoup-android, whose
 * native code runs on devices only): initialize keeps the log handler, which the stand-in's device
 * and transports report to.
 */
package io.github.crow_misia.mediasoup;

import android.content.Context;
import android.util.Log;

public class MediasoupClient {
    public interface LogHandler {
        void log(int priority, String message, Throwable t, String tag, Object[] args);
    }

    private static LogHandler logHandler;

    public static void initialize(Context context, LogHandler handler) {
        logHandler = handler;
        log("initialize() | %s", context.getPackageName());
    }

    static void log(String message, Object... args) {
        LogHandler handler = logHandler;
        if (handler != null) {
            handler.log(Log.DEBUG, message, null, "mediasoup", args);
        }
    }
}
