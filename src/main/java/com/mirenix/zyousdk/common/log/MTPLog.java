/*
 * A lazily created logger that passes messages to android.util.Log under one tag at info, debug or
 * error level. Each message object is turned into text with String.valueOf, so null prints as
 * "null".
 */
package com.mirenix.zyousdk.common.log;

import android.util.Log;

/**
 * The SDK's logger: every line goes to logcat under one tag.
 */
public class MTPLog {
    private static final String TAG = "ZYouSDK";
    private static MTPLog _log;

    /**
     * Not synchronized, so two threads calling first at the same time can each create an instance.
     */
    public static MTPLog getInstance() {
        if (_log == null)
            _log = new MTPLog();
        return _log;
    }

    public void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public void e(Object msg) {
        // A Throwable goes in as the third argument, so logcat prints its stack trace under an
        // empty message.
        if (msg instanceof Throwable)
            Log.e(TAG, "", (Throwable) msg);
        else
            Log.e(TAG, String.valueOf(msg));
    }
}
