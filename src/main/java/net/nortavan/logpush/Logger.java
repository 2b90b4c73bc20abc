package net.nortavan.logpush;

import android.util.Log;

/**
 * The library's log: lib for its own traces, user for what the app's developer must see. Each
 * writes to android.util.Log under its prefix and the caller's tag.
 */
final class Logger {
    static final Logger lib = new Logger("LogPush/lib/");
    static final Logger user = new Logger("LogPush/lib/");

    private final String prefix;

    /**
     * The constructor is private, so lib and user are the only two loggers.
     */
    private Logger(String prefix) {
        this.prefix = prefix;
    }

    void v(String tag, String msg) {
        Log.v(prefix + tag, msg);
    }

    void d(String tag, String msg) {
        Log.d(prefix + tag, msg);
    }

    void d(String tag, String msg, Throwable tr) {
        Log.d(prefix + tag, msg, tr);
    }

    void i(String tag, String msg, Throwable tr) {
        Log.i(prefix + tag, msg, tr);
    }

    void w(String tag, String msg) {
        Log.w(prefix + tag, msg);
    }

    void e(String tag, String msg) {
        Log.e(prefix + tag, msg);
    }

    /**
     * The trace is written as the message text. Log.getStackTraceString gives an empty string when
     * the cause chain holds an UnknownHostException.
     */
    void e(String tag, Throwable tr) {
        Log.e(prefix + tag, Log.getStackTraceString(tr));
    }
}
