/*
 * Limits heartbeats to once a day per tag: a(Context) gives one shared instance over a private
 * SharedPreferences file, d checks and records a tag's time, and c does the same for the global
 * tag.
 */
package com.google.firebase.l;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the time of the last heartbeat of each tag, and of the global heartbeat, in SharedPreferences.
 */
class g {

    private static final String a = "FirebaseAppHeartBeat";

    private static final String b = "fire-global";

    private static final long c = 24 * 60 * 60 * 1000L;

    private static g d;

    private final SharedPreferences e;

    g(SharedPreferences preferences) {
        this.e = preferences;
    }

    static synchronized g a(Context context) {
        if (d == null) {
            d = new g(context.getSharedPreferences(a, Context.MODE_PRIVATE));
        }
        return d;
    }

    /**
     * @return true, and records {@code millis}, when {@code heartBeatTag} had no heartbeat in the day before.
     */
    synchronized boolean d(String heartBeatTag, long millis) {
        // A tag is due when it was never stored or when at least c has passed. With a last time of
        // 0, millis c-1 gives false and millis c gives true; a false call leaves the stored time
        // unchanged.
        if (e.contains(heartBeatTag) && millis - e.getLong(heartBeatTag, -1) < c) {
            return false;
        }
        e.edit().putLong(heartBeatTag, millis).apply();
        return true;
    }

    /**
     * @return the same as {@link #d} for the global heartbeat.
     */
    synchronized boolean c(long millis) {
        return d(b, millis);
    }
}
