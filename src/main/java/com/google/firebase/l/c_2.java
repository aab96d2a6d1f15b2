/*
 * Names every thread "heartbeat-information-executor"; the single shared instance is handed out by
 * a().
 */
package com.google.firebase.l;

import java.util.concurrent.ThreadFactory;

final class c_2 implements ThreadFactory {

    /** Single shared instance. */
    private static final c_2 a = new c_2();

    private c_2() {

    }

    public static ThreadFactory a() {
        return a;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }
}
