package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

    /**
     * A strategy for extracting version information from some instance.
     */
    public interface a_2<T> {

        /**
         * Given an instance of {@link T}, compute the version string for that instance.
         */
        String a(T t);
    }

    /**
     * Creates a component which registers the given {@code version} string
     * under the given {@code library} name.
     */
    public static com.google.firebase.components.d_2<?> a(String library, String version) {
        return com.google.firebase.components.d_2.g(
                f.a(library, version), f.class);
    }

    /**
     * Creates a component which extracts the version string of the provided
     * library from the {@link Context} and registers it.
     */
    public static com.google.firebase.components.d_2<?> b(String library, a_2<Context> extractor) {
        return com.google.firebase.components.d_2.h(f.class).b(q.h(Context.class))
                .e(g.b(library, extractor))
                .c();
    }
}
