/*
 * Implements f by asking the g provider two boolean questions with a single timestamp and
 * combining the answers into an f.a_2 code. d_2.b registers it as a component that needs Context
 * and the set of e_2, built through b_2. The constructor wraps g.a(context) in Lazy, so that call
 * runs on the first get and not at construction.
 */
package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f {

    private final Executor d;

    private Provider<g> b;

    /** A set of registered HeartBeat Providers. */
    private final Set<e_2> c;

    private static final ThreadFactory a = c_2.a();

    /**
     * @param context : firebase application context
     * @param providers : Set of Heart Beat Providers for FirebaseApp.
     */
    d_2(Context context, Set<e_2> providers) {
        // The executor keeps no core threads and at most one thread, so queued tasks run one at a
        // time on a thread from c_2 that ends after 30 idle seconds.
        this(
                new Lazy<>(() -> g.a(context)),
                providers,
                new ThreadPoolExecutor(
                        0 /* core thread pool size */,
                        1/* max thread pool size */,
                        30L /* keep alive time */,
                        TimeUnit.SECONDS /* keep alive time units */,
                        new LinkedBlockingQueue<>() /* used work queue */,
                        a));
    }

    d_2(
            Provider<g> controllerProvider,
            Set<e_2> providers,
            Executor executor) {
        this.b = controllerProvider;
        this.c = providers;
        this.d = executor;
    }

    public static Component<f> b() {
        return Component.builder(f.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(e_2.class))
                .factory(b_2.b())
                .build();
    }

    @Override
    public f.a_2 a(String heartBeatTag) {
        // Both queries share one timestamp. For example, d returning true and c returning false
        // yields SDK; both true yields COMBINED; both false yields NONE.
        long now = System.currentTimeMillis();
        boolean isSdkHeartBeat =
                b.get().d(heartBeatTag, now);
        boolean isGlobalHeartBeat = b.get().c(now);

        if (isSdkHeartBeat && isGlobalHeartBeat) {
            return f.a_2.COMBINED;
        } else if (isGlobalHeartBeat) {
            return f.a_2.GLOBAL;
        } else if (isSdkHeartBeat) {
            return f.a_2.SDK;
        } else {
            return f.a_2.NONE;
        }
    }
}
